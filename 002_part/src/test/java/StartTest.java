import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/** G1: intro, the forced language choice on a first start, the sound question, the main menu. */
public class StartTest {

    @BeforeClass
    public static void startPhone() throws Exception {
        Phone.start();
    }

    @Test
    public void firstStartChoosesLanguageThenAsksForMusicThenShowsTheMenu() {
        assertNotNull(GameSettings.animImages[5]);
        assertNotNull(SkiJumpCanvas.cursorImage);
        assertTrue(SkiJumpCanvas.browsingResults);
        assertTrue(GameController.languageChoiceForced);

        // back does not leave the forced choice
        Phone.press(305);
        assertTrue(SkiJumpCanvas.browsingResults);

        Phone.press(301);
        Phone.press(299);
        assertFalse(SkiJumpCanvas.browsingResults);
        assertEquals("Play", TextUtil.getText(0, 0));
        assertSame(SkiJumpCanvas.creditsScreen, SkiJumpCanvas.currentMenu);

        Phone.press(299);
        assertEquals(0, SkiJumpCanvas.musicToggle.value);
        assertSame(SkiJumpCanvas.mainMenu, SkiJumpCanvas.currentMenu);
    }
}
