import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/** The intro, the forced language choice on a first start, the sound question, the main menu. */
public class StartTest {

    @BeforeClass
    public static void startPhone() throws Exception {
        Phone.start();
    }

    @Test
    public void firstStartChoosesLanguageThenAsksForMusicThenShowsTheMenu() {
        assertNotNull(GameSettings.animImages[5]);
        assertNotNull(SkiJumpCanvas.strokeImage);
        assertTrue(SkiJumpCanvas.choosingLanguage);
        assertTrue(GameController.languageChoiceForced);

        // back does not leave the forced choice
        Phone.press(305);
        assertTrue(SkiJumpCanvas.choosingLanguage);

        Phone.press(301);
        Phone.press(299);
        assertFalse(SkiJumpCanvas.choosingLanguage);
        assertEquals("Play", TextUtil.getText(0, 0));
        assertSame(SkiJumpCanvas.musicQuestionScreen, SkiJumpCanvas.currentMenu);

        Phone.press(299);
        assertEquals(0, SkiJumpCanvas.musicToggle.value);
        assertSame(SkiJumpCanvas.mainMenu, SkiJumpCanvas.currentMenu);
    }
}
