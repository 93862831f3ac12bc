/*
 * Tests the single-hill competition menu: editing jumper rows, multi-tap name entry, suit colours
 * tied to the jumper animation image, the active flag, locked and unlocked hills, and starting a
 * game. The first test depends on each earlier step, because every press moves on from the state
 * the previous one left. The second test calls SkiJumpCanvas.handleKey directly with digit key
 * codes to check each key's letter cycle, without any game-loop timing.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/** The single-hill competition's menu: jumpers, their names, suits and flags, the hill. */
public class JumpersTest {

    @BeforeClass
    public static void startPhone() throws Exception {
        Phone.start();
        Phone.toMainMenu();
        Phone.open(SkiJumpCanvas.startItem);
        Phone.open(SkiJumpCanvas.singleHillItem);
    }

    @Test
    public void editJumpersChooseHillAndStart() {
        assertSame(SkiJumpCanvas.singleHillMenu, SkiJumpCanvas.currentMenu);
        // The confirm item starts selected, so select(0) moves to the jumpers row before firing.
        assertSame(SkiJumpCanvas.confirmItem, SkiJumpCanvas.currentMenu.getSelected());
        SkiJumpCanvas.currentMenu.select(0);

        // the jumpers' rows: row 1 becomes active
        Phone.press(299);
        assertTrue(SkiJumpCanvas.editingRows);
        // Down moves the edited row from 0 to 1, and 303 switches that row's active flag on.
        Phone.press(301);
        assertEquals(1, Phone.menu.editRow);
        Phone.press(303);
        assertTrue(SkiJumpCanvas.jumperActive[1]);

        // its fields: name, suit colour, active
        Phone.press(299);
        assertTrue(SkiJumpCanvas.editingJumper);
        Phone.press(299);
        assertTrue(SkiJumpCanvas.typingName);
        for (int i = 0; i < 5; i++)
            Phone.press(306);
        // Key codes 53, 56 and 50 are '5', '8' and '2'. Two taps of '5' (JKL) give K, two of '8'
        // (TUV) give U, two of '2' (ABC) give B, and one of '2' gives A, which spells KUBA.
        Phone.type(53, 2);
        Phone.type(56, 2);
        Phone.type(50, 2);
        Phone.type(50, 1);
        // 304 ends name entry but stays in the jumper's fields.
        Phone.press(304);
        assertEquals("KUBA", SkiJumpCanvas.jumperNames[1]);
        assertTrue(SkiJumpCanvas.editingJumper);

        Phone.press(301);
        Phone.press(303);
        // The jumper animation's image follows the suit colour. From colour 1, two presses of 302
        // go to 0 and then wrap round to 5.
        assertEquals(1, SkiJumpCanvas.suitColours[1]);
        assertSame(GameSettings.animImages[1], GameSettings.jumperAnim.image);
        Phone.press(302);
        Phone.press(302);
        assertEquals(5, SkiJumpCanvas.suitColours[1]);
        assertSame(GameSettings.animImages[5], GameSettings.jumperAnim.image);

        Phone.press(301);
        Phone.press(299);
        assertFalse(SkiJumpCanvas.jumperActive[1]);
        Phone.press(305);
        assertTrue(SkiJumpCanvas.editingRows);

        // no active jumper: a message, and the first one is made active
        Phone.press(300);
        Phone.press(302);
        assertFalse(SkiJumpCanvas.jumperActive[0]);
        Phone.press(305);
        // Going back with no active jumper shows a message and switches jumper 0 back on.
        assertSame(SkiJumpCanvas.noActiveJumperScreen, SkiJumpCanvas.currentMenu);
        assertTrue(SkiJumpCanvas.jumperActive[0]);
        Phone.press(299);
        assertSame(SkiJumpCanvas.singleHillMenu, SkiJumpCanvas.currentMenu);

        // hills: a locked one gives its message
        Phone.press(301);
        assertSame(SkiJumpCanvas.hillSelector, SkiJumpCanvas.currentMenu.getSelected());
        // Starting from hill 0, twelve presses of 303 reach hill 12, which is still locked.
        for (int i = 0; i < 12; i++)
            Phone.press(303);
        assertEquals(12, SkiJumpCanvas.selectedHill);
        assertTrue(SkiJumpCanvas.hillSelector.locked());
        Phone.press(301);
        Phone.press(299);
        // Firing on a locked hill opens one of the lockedHillScreens instead of starting.
        assertSame(SkiJumpCanvas.lockedHillScreens[2], SkiJumpCanvas.currentMenu);
        Phone.press(305);
        assertSame(SkiJumpCanvas.singleHillMenu, SkiJumpCanvas.currentMenu);

        SkiJumpCanvas.currentMenu.select(1);
        // Nine presses of 302 take the selected hill from 12 down to 3, which is unlocked.
        for (int i = 0; i < 9; i++)
            Phone.press(302);
        assertEquals(3, SkiJumpCanvas.selectedHill);
        assertFalse(SkiJumpCanvas.hillSelector.locked());
        Phone.press(301);
        Phone.press(299);
        // Down and fire on confirm start the game on hill 3. At this point row 1 has been switched
        // off and row 0 switched back on.
        assertSame(Phone.game.gameScreen, Phone.game.current);
        assertEquals(3, Phone.game.gameScreen.hill);
        assertEquals(1, Phone.game.gameScreen.jumperCount);
    }

    @Test
    public void keysTwoToNineTypeTheirLetters() {
        String[] letters = { "ABC", "DEF", "GHI", "JKL", "MNO", "PQRS", "TUV", "WXYZ" };
        SkiJumpCanvas menu = Phone.menu;
        // Holding the game lock keeps the loop from ticking the letter timer between presses.
        synchronized (Phone.game) {
            // The animating flag is cleared for the loop and put back afterwards.
            boolean wasAnimating = SkiJumpCanvas.animating;
            SkiJumpCanvas.animating = false;
            SkiJumpCanvas.typingName = true;
            for (int key = 0; key < 8; key++)
                // one press more than the key has letters comes back to its first letter
                for (int press = 1; press <= letters[key].length() + 1; press++) {
                    // Resets the name buffer, the current key and the timer, so each case starts
                    // from an empty name.
                    menu.nameChars = "_      ".toCharArray();
                    menu.nameLength = 0;
                    menu.currentKey = -1;
                    menu.letterTimer = 0;
                    for (int i = 0; i < press; i++)
                        menu.handleKey(0, 50 + key);
                    // Example: key 5 is '7' (PQRS). On the fifth press, (5 - 1) % 4 = 0, which
                    // wraps back to 'P'.
                    assertEquals(letters[key].charAt((press - 1) % letters[key].length()), menu.nameChars[0]);
                }
            SkiJumpCanvas.typingName = false;
            SkiJumpCanvas.animating = wasAnimating;
        }
    }
}
