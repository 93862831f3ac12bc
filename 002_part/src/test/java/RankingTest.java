/*
 * Tests the rankings screen and sending a hill's best result to the score server. The server is
 * started from ScoreServer.java as a separate Java process on a free port, and its results go to a
 * temporary file. The game reaches it through a Score-Server line added to its JAD. Names run in
 * ascending order, so the sending test comes last, because it destroys the server partway through.
 */
import static org.junit.Assert.*;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;

import javax.microedition.lcdui.Image;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The rankings, and sending a hill's best result to the score server stand-in. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RankingTest {

    static Process server;
    static File results;

    @BeforeClass
    public static void startServerAndPhone() throws Exception {
        // Binding port 0 gets a free port number, and the socket is closed so the server can bind
        // it.
        int port;
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        results = File.createTempFile("scores", ".txt");
        results.deleteOnExit();
        server = new ProcessBuilder("java", "../stubs/ScoreServer.java", "" + port, results.getPath()).inheritIO().start();
        // Waits until a connection succeeds, so the game never sends before the server listens.
        Phone.waitFor(() -> {
            try (Socket socket = new Socket("localhost", port)) {
                return true;
            } catch (Exception e) {
                return false;
            }
        });
        Phone.start("Score-Server: http://localhost:" + port + "/");
        Phone.toMainMenu();
    }

    @AfterClass
    public static void stopServer() {
        server.destroy();
    }

    /**
     * The hill index equals the number of down presses from the first ranking entry.
     */
    static void openRankingOf(int hill) {
        SkiJumpCanvas.currentMenu = SkiJumpCanvas.mainMenu;
        SkiJumpCanvas.mainMenu.select(0);
        Phone.open(SkiJumpCanvas.rankingItem);
        assertSame(SkiJumpCanvas.rankingMenu, SkiJumpCanvas.currentMenu);
        for (int i = 0; i < hill; i++)
            Phone.press(301);
        Phone.press(299);
        assertTrue(SkiJumpCanvas.viewingRanking);
        assertEquals(hill, SkiJumpCanvas.selectedHill);
    }

    // Rankings > the hill > yes to the send question; returns the screen the answer shows
    static MenuScreen send(int hill) {
        openRankingOf(hill);
        Phone.press(299);
        assertSame(SkiJumpCanvas.sendQuestionScreen, SkiJumpCanvas.currentMenu);
        Phone.press(299);
        // The reply arrives asynchronously, so the test waits until the sending screen is
        // replaced.
        Phone.waitFor(() -> SkiJumpCanvas.currentMenu != SkiJumpCanvas.sendingScreen);
        MenuScreen shown = SkiJumpCanvas.currentMenu;
        Phone.settle();
        Phone.press(299);
        assertSame(SkiJumpCanvas.rankingMenu, SkiJumpCanvas.currentMenu);
        return shown;
    }

    @Test
    public void rankingsShowAHillsTopFiveAndScroll() {
        // Fills hill 4 with five rows, from J0 "900 700" to J4 "860 620", enough for down to
        // scroll.
        for (int i = 0; i < 5; i++)
            SkiJumpCanvas.highScoreTable[4][i] = new String[] { "J" + i, (900 - i * 10) + " " + (700 - i * 20) };
        openRankingOf(4);
        Phone.press(301);
        assertTrue(SkiJumpCanvas.scrollY < 0);
        Phone.press(300);
        assertEquals(0, SkiJumpCanvas.scrollY);
        // 302 moves to the previous hill, 3.
        Phone.press(302);
        assertEquals(3, SkiJumpCanvas.selectedHill);
        // a hill with no results paints its empty places
        synchronized (Phone.game) {
            // Paints into a 128x116 off-screen image, so drawing the empty places runs without a
            // display.
            Phone.menu.paint(Image.createImage(128, 116).getGraphics());
        }
        Phone.press(305);
        assertFalse(SkiJumpCanvas.viewingRanking);
    }

    @Test
    public void sendingTheBestResultReachesTheServerWhileItRuns() throws Exception {
        // For the stored score "1023 846", the server records hill 6 with 84.6, the second field
        // taken in tenths.
        SkiJumpCanvas.highScoreTable[6][0] = new String[] { "KUBA", "1023 846" };
        assertSame(SkiJumpCanvas.savedScreen, send(6));
        assertEquals("KUBA 6 84.6", Files.readAllLines(results.toPath()).get(0));

        // Once the server is gone, sending shows the error screen and the pending result starts
        // with "ERR/".
        server.destroy();
        server.waitFor();
        assertSame(SkiJumpCanvas.errorScreen, send(6));
        assertTrue(Phone.menu.pendingResult.startsWith("ERR/"));
    }

    @Test
    public void aMalformedResultOrAnEmptyHillGiveTheErrorScreen() throws Exception {
        // A slash in the name gives the error screen, and after resetHighScores hill 8 has no
        // result to send.
        SkiJumpCanvas.highScoreTable[7][0] = new String[] { "KU/BA", "1023 846" };
        assertSame(SkiJumpCanvas.errorScreen, send(7));
        SkiJumpCanvas.resetHighScores();
        assertSame(SkiJumpCanvas.errorScreen, send(8));
    }
}
