/*
 * Tests the more-games promotions the game reads from its JAD, and the exit confirmation, by
 * pressing keys through Phone from the main menu and checking GameController's static screenMode,
 * link fields and promotion index. Opening a link and confirming exit both stop the game loop, so
 * assertExited restarts it and both tests run on a live game. Statics carry over between tests, so
 * each test sets currentMenu at its start and puts back the flags and screenMode it changed.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/** More games with the JAD's promotions, and exit with confirmation. */
public class ExitTest {

    @BeforeClass
    public static void startPhone() throws Exception {
        Phone.start();
        Phone.toMainMenu();
    }

    // the game ended: its loop stopped; it is started again for the next test
    private static void assertExited() {
        assertFalse(Phone.game.running);
        // Restarting and settling lets later presses run on a ticking game again.
        Phone.game.start();
        Phone.settle();
    }

    @Test
    public void morePromotionsBrowseReadTheAddressAndOpenALink() {
        GameController game = Phone.game;
        // The JAD used by Phone.start gives two promotions, so the index toggles between 0 and 1.
        assertTrue(game.hasPromos);
        assertEquals(2, game.promoCount);
        SkiJumpCanvas.currentMenu = SkiJumpCanvas.mainMenu;
        SkiJumpCanvas.mainMenu.select(0);
        Phone.open(SkiJumpCanvas.moreGamesItem);
        assertEquals(1, GameController.screenMode);
        // With two promotions each step wraps: from 0, 303 gives 1, 303 again gives 0, and 302
        // gives 1 again.
        int first = game.promoIndex;
        Phone.press(303);
        assertEquals(1 - first, game.promoIndex);
        Phone.press(303);
        assertEquals(first, game.promoIndex);
        Phone.press(302);
        assertEquals(1 - first, game.promoIndex);
        // Makes the index 1 before firing, the promotion the next steps expect to have no link.
        if (game.promoIndex == 0)
            Phone.press(303);

        // a promotion with no link shows the more games address
        Phone.press(299);
        assertEquals(3, GameController.screenMode);
        // the address is broken to the screen's width, none of it cut off
        String address = FoofaMidlet.instance.getAppProperty("MoreGames"), joined = "";
        // Every wrapped line must fit in 120 pixels, and the lines joined with no separator must
        // equal the address, so wrapping drops no character.
        for (Object line : TextUtil.wrap(address, 120)) {
            assertTrue(TextUtil.stringWidth((String) line, 0, -1) <= 120);
            joined += line;
        }
        assertEquals(address, joined);
        // Back from the address returns to the promotion list (mode 1), and back again leaves to
        // the main menu (mode 0).
        Phone.press(305);
        assertEquals(1, GameController.screenMode);
        Phone.press(305);
        assertEquals(0, GameController.screenMode);
        assertSame(SkiJumpCanvas.mainMenu, SkiJumpCanvas.currentMenu);

        Phone.open(SkiJumpCanvas.moreGamesItem);
        Phone.press(303);
        // handleKey is called directly instead of Phone.press, so no settle follows a key that
        // ends the game loop.
        synchronized (game) {
            Phone.menu.handleKey(299, 0);
        }
        assertTrue(GameController.openLinkRequested);
        assertEquals("http://localhost:8765/games/skoki2", GameController.pendingLink);
        assertExited();
        // Resets the statics this test set, so later tests start from the menu state.
        GameController.openLinkRequested = false;
        GameController.screenMode = 0;
    }

    @Test
    public void exitAsksFirstShowsAPromotionAndEnds() {
        SkiJumpCanvas.currentMenu = SkiJumpCanvas.mainMenu;
        Phone.open(SkiJumpCanvas.exitItem);
        // Exit opens a confirmation screen first; back from it returns to the main menu.
        assertSame(SkiJumpCanvas.exitScreen, SkiJumpCanvas.currentMenu);
        Phone.press(305);
        assertSame(SkiJumpCanvas.mainMenu, SkiJumpCanvas.currentMenu);

        Phone.open(SkiJumpCanvas.exitItem);
        Phone.press(299);
        // Yes with promotions shows one of the two promotions (mode 2) before ending.
        assertEquals(2, GameController.screenMode);
        assertTrue(Phone.game.promoIndex == 0 || Phone.game.promoIndex == 1);
        synchronized (Phone.game) {
            Phone.menu.handleKey(305, 0);
        }
        assertExited();
        GameController.screenMode = 0;

        // with no promotions the answer yes ends the game at once
        Phone.game.hasPromos = false;
        Phone.open(SkiJumpCanvas.exitItem);
        synchronized (Phone.game) {
            Phone.menu.handleKey(299, 0);
        }
        assertEquals(0, GameController.screenMode);
        assertExited();
        // Restores the promotions for any test that runs afterwards.
        Phone.game.hasPromos = true;
    }
}
