/*
 * Tests menu navigation and wrap-round, the scrolling help screens, the options (music, vibration,
 * language, record reset), saving and loading settings, and the loading and wrapping of texts. The
 * tests share one running game and static menu state, so each sets the selection it needs first.
 * Settings go through GameController.saveSettings and readSettings, and the byte array is read
 * back with loadSettings or a DataInputStream.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import org.junit.BeforeClass;
import org.junit.Test;

/** Moving through the menus, options, help, about, and the settings kept. */
public class MenuTest {

    @BeforeClass
    public static void startPhone() throws Exception {
        Phone.start();
        Phone.toMainMenu();
    }

    /**
     * Key 305 acts as back on every screen these tests visit.
     */
    private static void back() {
        Phone.press(305);
    }

    @Test
    public void menusMoveWrapRoundAndGoBack() {
        MenuScreen main = SkiJumpCanvas.mainMenu;
        assertSame(main, SkiJumpCanvas.currentMenu);
        main.select(0);
        // Down from the first item selects the ranking item, and two presses of up wrap round to
        // exit.
        Phone.press(301);
        assertSame(SkiJumpCanvas.rankingItem, main.getSelected());
        Phone.press(300);
        Phone.press(300);
        // up from the first item wraps round to the last one, scrolled into view
        assertSame(SkiJumpCanvas.exitItem, main.getSelected());
        // A position of -1 marks an item scrolled out of view, and 0 or more marks a shown one. So
        // the start item leaves view when exit is scrolled in, and comes back on the wrap down.
        assertTrue(SkiJumpCanvas.exitItem.position >= 0);
        assertEquals(-1, SkiJumpCanvas.startItem.position);
        Phone.press(301);
        assertSame(SkiJumpCanvas.startItem, main.getSelected());
        assertTrue(SkiJumpCanvas.startItem.position >= 0);

        // Fire twice goes from the main menu to the game menu and then to the single-hill menu,
        // and each back undoes one level.
        Phone.press(299);
        assertSame(SkiJumpCanvas.gameMenu, SkiJumpCanvas.currentMenu);
        Phone.press(299);
        assertSame(SkiJumpCanvas.singleHillMenu, SkiJumpCanvas.currentMenu);
        back();
        assertSame(SkiJumpCanvas.gameMenu, SkiJumpCanvas.currentMenu);
        back();
        assertSame(main, SkiJumpCanvas.currentMenu);

        // back on the main menu goes to its last item, exit
        back();
        assertSame(SkiJumpCanvas.exitItem, main.getSelected());
    }

    @Test
    public void helpScreensOpenAndScroll() {
        SkiJumpCanvas.mainMenu.select(0);
        Phone.open(SkiJumpCanvas.helpItem);
        assertSame(SkiJumpCanvas.helpMenu, SkiJumpCanvas.currentMenu);
        // These arrays run in parallel: each topic item opens the help screen at the same index.
        MenuItem[] topics = { SkiJumpCanvas.rulesItem, SkiJumpCanvas.controlsItem, SkiJumpCanvas.scoringItem };
        OptionMenu[] screens = { SkiJumpCanvas.rulesScreen, SkiJumpCanvas.controlsScreen, SkiJumpCanvas.scoringScreen };
        for (int i = 0; i < 3; i++) {
            Phone.open(topics[i]);
            assertSame(screens[i], SkiJumpCanvas.currentMenu);
            OptionMenu help = screens[i];
            // More than four lines lets the text scroll. Down makes scrollOffset negative, and up
            // stops at 0.
            assertTrue(help.lineCount() > 4);
            Phone.press(301);
            assertTrue(help.scrollOffset < 0);
            Phone.press(300);
            assertEquals(0, help.scrollOffset);
            // it does not scroll above its first line
            Phone.press(300);
            assertEquals(0, help.scrollOffset);
            back();
            assertSame(SkiJumpCanvas.helpMenu, SkiJumpCanvas.currentMenu);
        }
        back();
        Phone.open(SkiJumpCanvas.creditsItem);
        assertSame(SkiJumpCanvas.aboutScreen, SkiJumpCanvas.currentMenu);
        back();
        assertSame(SkiJumpCanvas.mainMenu, SkiJumpCanvas.currentMenu);
    }

    @Test
    public void optionsSwitchMusicAndVibrationChangeLanguageAndResetRecords() throws Exception {
        SkiJumpCanvas.mainMenu.select(0);
        Phone.open(SkiJumpCanvas.optionsItem);
        assertSame(SkiJumpCanvas.optionsMenu, SkiJumpCanvas.currentMenu);

        // Fire flips the music toggle from the value read here, and 303 flips it back.
        int music = SkiJumpCanvas.musicToggle.value;
        Phone.press(299);
        assertEquals(1 - music, SkiJumpCanvas.musicToggle.value);
        Phone.press(303);
        assertEquals(music, SkiJumpCanvas.musicToggle.value);

        // Down to vibration, and 302 sets it to 1.
        Phone.press(301);
        Phone.press(302);
        assertEquals(1, SkiJumpCanvas.vibrationToggle.value);

        Phone.press(301);
        assertSame(SkiJumpCanvas.languageItem, SkiJumpCanvas.currentMenu.getSelected());
        // Fire on language opens the language list. Up then fire picks the language above, whose
        // texts and hill label the asserts check.
        Phone.press(299);
        assertTrue(SkiJumpCanvas.choosingLanguage);
        Phone.press(300);
        Phone.press(299);
        assertEquals("Graj", TextUtil.getText(0, 0));
        assertEquals("Skocznia: Wisła", SkiJumpCanvas.hillSelector.label());
        // Fire reopens the list, and down then fire returns to the language whose first text is
        // "Play".
        Phone.press(299);
        Phone.press(301);
        Phone.press(299);
        assertEquals("Play", TextUtil.getText(0, 0));
        // backing out of the list keeps the language in use, also for the next start
        Phone.press(299);
        Phone.press(300);
        back();
        // The first int of the saved settings is 1, the language in use, the same index
        // loadLanguage takes below.
        GameController.saveSettings();
        assertEquals(1, new DataInputStream(new ByteArrayInputStream(GameController.readSettings())).readInt());

        // Fills one record so the reset has something to clear. Confirming turns the entry into
        // "---" with an empty score.
        SkiJumpCanvas.highScoreTable[3][0] = new String[] { "ADAM", "955 710" };
        Phone.press(301);
        Phone.press(299);
        assertSame(SkiJumpCanvas.resetRecordsScreen, SkiJumpCanvas.currentMenu);
        Phone.press(299);
        assertEquals("", SkiJumpCanvas.highScoreTable[3][0][1]);
        assertEquals("---", SkiJumpCanvas.highScoreTable[3][0][0]);
        back();
        assertSame(SkiJumpCanvas.mainMenu, SkiJumpCanvas.currentMenu);
    }

    @Test
    public void settingsAreSavedAndLoadedBack() {
        // Each value is saved, then changed or reset, and then loaded back. The test checks the
        // saved values return, and hill 11, never unlocked, stays locked.
        SkiJumpCanvas.vibrationToggle.value = 1;
        SkiJumpCanvas.jumperNames[2] = "KUBA";
        SkiJumpCanvas.suitColours[2] = 4;
        SkiJumpCanvas.jumperActive[2] = true;
        SkiJumpCanvas.highScoreTable[5][0] = new String[] { "KUBA", "1000 800" };
        SkiJumpCanvas.hillItems[10].unlocked = true;
        GameController.saveSettings();

        SkiJumpCanvas.vibrationToggle.value = 0;
        SkiJumpCanvas.jumperNames[2] = "X";
        SkiJumpCanvas.suitColours[2] = 0;
        SkiJumpCanvas.jumperActive[2] = false;
        SkiJumpCanvas.resetHighScores();
        SkiJumpCanvas.hillItems[10].unlocked = false;

        GameController.loadSettings(GameController.readSettings());
        assertEquals(1, SkiJumpCanvas.vibrationToggle.value);
        assertEquals("KUBA", SkiJumpCanvas.jumperNames[2]);
        assertEquals(4, SkiJumpCanvas.suitColours[2]);
        assertTrue(SkiJumpCanvas.jumperActive[2]);
        assertEquals("1000 800", SkiJumpCanvas.highScoreTable[5][0][1]);
        assertTrue(SkiJumpCanvas.hillItems[10].unlocked);
        assertFalse(SkiJumpCanvas.hillItems[11].unlocked);
    }

    @Test
    public void textsLoadInTheToolsFormatAndWrap() {
        // Language 1 is the one whose texts are checked here.
        TextUtil.loadLanguage(GameController.context, 1);
        // "\n" inside a text line starts a new line of that text
        assertEquals("Ski Jumping", TextUtil.texts[29][0]);
        assertEquals("version 1.0", TextUtil.texts[29][1]);
        assertEquals("", TextUtil.texts[29][2]);
        assertEquals("More games", TextUtil.getText(142, 0));
        // split on an empty string gives one empty element, not an empty array.
        assertArrayEquals(new String[] { "955", "710" }, TextUtil.split("955 710", ' '));
        assertArrayEquals(new String[] { "" }, TextUtil.split("", ' '));
        // Text 31 wrapped to 110 pixels needs more than one line, and every line fits.
        for (Object line : TextUtil.wrap(TextUtil.getText(31, 0), 110))
            assertTrue(TextUtil.stringWidth((String) line, 0, -1) <= 110);
        assertTrue(TextUtil.wrap(TextUtil.getText(31, 0), 110).size() > 1);
    }
}
