import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import org.junit.BeforeClass;
import org.junit.Test;

/** G2 moving through the menus, G7 options, G8 help, G9 about, G12 settings kept. */
public class MenuTest {

    @BeforeClass
    public static void startPhone() throws Exception {
        Phone.start();
        Phone.toMainMenu();
    }

    private static void back() {
        Phone.press(305);
    }

    @Test
    public void menusMoveWrapRoundAndGoBack() {
        MenuScreen main = SkiJumpCanvas.mainMenu;
        assertSame(main, SkiJumpCanvas.currentMenu);
        main.select(0);
        Phone.press(301);
        assertSame(SkiJumpCanvas.rankingItem, main.getSelected());
        Phone.press(300);
        Phone.press(300);
        // up from the first item wraps round to the last one, scrolled into view
        assertSame(SkiJumpCanvas.backItem, main.getSelected());
        assertTrue(SkiJumpCanvas.backItem.position >= 0);
        assertEquals(-1, SkiJumpCanvas.startItem.position);
        Phone.press(301);
        assertSame(SkiJumpCanvas.startItem, main.getSelected());
        assertTrue(SkiJumpCanvas.startItem.position >= 0);

        Phone.press(299);
        assertSame(SkiJumpCanvas.gameMenu, SkiJumpCanvas.currentMenu);
        Phone.press(299);
        assertSame(SkiJumpCanvas.resultMenu, SkiJumpCanvas.currentMenu);
        back();
        assertSame(SkiJumpCanvas.gameMenu, SkiJumpCanvas.currentMenu);
        back();
        assertSame(main, SkiJumpCanvas.currentMenu);

        // back on the main menu goes to its last item, exit
        back();
        assertSame(SkiJumpCanvas.backItem, main.getSelected());
    }

    @Test
    public void helpScreensOpenAndScroll() {
        SkiJumpCanvas.mainMenu.select(0);
        Phone.open(SkiJumpCanvas.trainingItem);
        assertSame(SkiJumpCanvas.settingsMenu, SkiJumpCanvas.currentMenu);
        MenuItem[] topics = { SkiJumpCanvas.musicOnItem, SkiJumpCanvas.soundOnItem, SkiJumpCanvas.vibrateItem };
        OptionMenu[] screens = { SkiJumpCanvas.difficultyScreen, SkiJumpCanvas.soundScreen, SkiJumpCanvas.controlsScreen };
        for (int i = 0; i < 3; i++) {
            Phone.open(topics[i]);
            assertSame(screens[i], SkiJumpCanvas.currentMenu);
            OptionMenu help = screens[i];
            assertTrue(help.lineCount() > 4);
            Phone.press(301);
            assertTrue(help.scrollOffset < 0);
            Phone.press(300);
            assertEquals(0, help.scrollOffset);
            // it does not scroll above its first line
            Phone.press(300);
            assertEquals(0, help.scrollOffset);
            back();
            assertSame(SkiJumpCanvas.settingsMenu, SkiJumpCanvas.currentMenu);
        }
        back();
        Phone.open(SkiJumpCanvas.creditsItem);
        assertSame(SkiJumpCanvas.trainingScreen, SkiJumpCanvas.currentMenu);
        back();
        assertSame(SkiJumpCanvas.mainMenu, SkiJumpCanvas.currentMenu);
    }

    @Test
    public void optionsSwitchMusicAndVibrationChangeLanguageAndResetRecords() throws Exception {
        SkiJumpCanvas.mainMenu.select(0);
        Phone.open(SkiJumpCanvas.practiceItem);
        assertSame(SkiJumpCanvas.statsMenu, SkiJumpCanvas.currentMenu);

        int music = SkiJumpCanvas.musicToggle.value;
        Phone.press(299);
        assertEquals(1 - music, SkiJumpCanvas.musicToggle.value);
        Phone.press(303);
        assertEquals(music, SkiJumpCanvas.musicToggle.value);

        Phone.press(301);
        Phone.press(302);
        assertEquals(1, SkiJumpCanvas.vibrationToggle.value);

        Phone.press(301);
        assertSame(SkiJumpCanvas.moreGamesItem, SkiJumpCanvas.currentMenu.getSelected());
        Phone.press(299);
        assertTrue(SkiJumpCanvas.browsingResults);
        Phone.press(300);
        Phone.press(299);
        assertEquals("Graj", TextUtil.getText(0, 0));
        assertEquals("Skocznia: Wisła", SkiJumpCanvas.hillSelector.label());
        Phone.press(299);
        Phone.press(301);
        Phone.press(299);
        assertEquals("Play", TextUtil.getText(0, 0));
        // backing out of the list keeps the language in use, also for the next start
        Phone.press(299);
        Phone.press(300);
        back();
        GameController.saveSettings();
        assertEquals(1, new DataInputStream(new ByteArrayInputStream(GameController.readSettings())).readInt());

        SkiJumpCanvas.highScoreTable[3][0] = new String[] { "ADAM", "955 710" };
        Phone.press(301);
        Phone.press(299);
        assertSame(SkiJumpCanvas.recordsScreen, SkiJumpCanvas.currentMenu);
        Phone.press(299);
        assertEquals("", SkiJumpCanvas.highScoreTable[3][0][1]);
        assertEquals("---", SkiJumpCanvas.highScoreTable[3][0][0]);
        back();
        assertSame(SkiJumpCanvas.mainMenu, SkiJumpCanvas.currentMenu);
    }

    @Test
    public void settingsAreSavedAndLoadedBack() {
        SkiJumpCanvas.vibrationToggle.value = 1;
        SkiJumpCanvas.rowTexts[2] = "KUBA";
        SkiJumpCanvas.rowValues[2] = 4;
        SkiJumpCanvas.rowChecked[2] = true;
        SkiJumpCanvas.highScoreTable[5][0] = new String[] { "KUBA", "1000 800" };
        SkiJumpCanvas.hillItems[10].unlocked = true;
        GameController.saveSettings();

        SkiJumpCanvas.vibrationToggle.value = 0;
        SkiJumpCanvas.rowTexts[2] = "X";
        SkiJumpCanvas.rowValues[2] = 0;
        SkiJumpCanvas.rowChecked[2] = false;
        SkiJumpCanvas.resetHighScores();
        SkiJumpCanvas.hillItems[10].unlocked = false;

        GameController.loadSettings(GameController.readSettings());
        assertEquals(1, SkiJumpCanvas.vibrationToggle.value);
        assertEquals("KUBA", SkiJumpCanvas.rowTexts[2]);
        assertEquals(4, SkiJumpCanvas.rowValues[2]);
        assertTrue(SkiJumpCanvas.rowChecked[2]);
        assertEquals("1000 800", SkiJumpCanvas.highScoreTable[5][0][1]);
        assertTrue(SkiJumpCanvas.hillItems[10].unlocked);
        assertFalse(SkiJumpCanvas.hillItems[11].unlocked);
    }

    @Test
    public void textsLoadInTheToolsFormatAndWrap() {
        TextUtil.loadLanguage(GameController.context, 1);
        // "\n" inside a text line starts a new line of that text
        assertEquals("Ski Jumping", TextUtil.texts[29][0]);
        assertEquals("version 1.0", TextUtil.texts[29][1]);
        assertEquals("", TextUtil.texts[29][2]);
        assertEquals("More games", TextUtil.getText(142, 0));
        assertArrayEquals(new String[] { "955", "710" }, TextUtil.split("955 710", ' '));
        assertArrayEquals(new String[] { "" }, TextUtil.split("", ' '));
        for (Object line : TextUtil.wrap(TextUtil.getText(31, 0), 110))
            assertTrue(TextUtil.stringWidth((String) line, 0, -1) <= 110);
        assertTrue(TextUtil.wrap(TextUtil.getText(31, 0), 110).size() > 1);
    }
}
