/*
 * Drives the running game through the Phone helper as a player would, sending keys and polling the
 * shared GameScreen until it reaches a state. The phone starts once for the whole class, and all
 * tests share the static screen, menus, hill tables and jumper flags, so each test sets the
 * jumpers, menu and tables it depends on. takeOffAt and waitLanded tie key presses to the jump,
 * and jumpAndGoOn plays one whole jump taken off at the edge tick.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/** The competition on the game screen, and the tournament. */
public class CompetitionTest {

    static GameScreen screen;

    @BeforeClass
    public static void startPhone() throws Exception {
        Phone.start();
        Phone.toMainMenu();
        screen = Phone.game.gameScreen;
    }

    // fires as the jumper reaches tick of the in-run; returns the tick it took off at
    static int takeOffAt(int tick) {
        // Polls every 2 ms. The state and tick check and the take-off key run while holding
        // Phone.game's monitor, so no other code locking it can advance the tick between them. If
        // the in-run never comes, this loops forever.
        while (true) {
            synchronized (Phone.game) {
                if (screen.state == GameScreen.INRUN && screen.tick >= tick) {
                    int at = screen.tick;
                    screen.handleKey(299, 0);
                    return at;
                }
            }
            Phone.sleep(2);
        }
    }

    static void waitLanded() {
        Phone.waitFor(() -> screen.state == GameScreen.LANDED);
    }

    static void jumpAndGoOn() {
        takeOffAt(GameScreen.EDGE);
        waitLanded();
        Phone.press(299);
    }

    @Test
    public void distanceAndPointsFollowTheTakeOffTiming() {
        // On hill 75, taking off at EDGE gives 850, and one tick early or late gives 825, so each
        // tick off costs 25. Points are 800 at 850 and fall 2 per distance unit near there (750
        // gives 600, 745 gives 590), down to 0 at 250.
        assertEquals(850, GameScreen.distance(75, GameScreen.EDGE));
        assertEquals(825, GameScreen.distance(75, GameScreen.EDGE - 1));
        assertEquals(825, GameScreen.distance(75, GameScreen.EDGE + 1));
        assertEquals(250, GameScreen.distance(75, 0));
        assertEquals(800, GameScreen.points(75, 850));
        assertEquals(600, GameScreen.points(75, 750));
        assertEquals(590, GameScreen.points(75, 745));
        assertEquals(0, GameScreen.points(75, 250));
    }

    @Test
    public void singleHillCompetitionEntersTheTopFive() {
        // Hill 2's table holds rows of name and "distance points". Four rows are seeded, and the
        // fifth row gets D once the new entry pushes the rows down.
        String[][] table = SkiJumpCanvas.highScoreTable[2];
        String[][] before = { { "A", "1000 900" }, { "B", "900 700" }, { "C", "700 500" }, { "D", "650 320" } };
        for (int i = 0; i < 4; i++)
            table[i] = before[i];
        // Only jumpers 0 and 1 take part, which the jumperCount of 2 confirms. Jumper 1 gets suit
        // colour 3, which is checked against animImages[3] when his jump starts.
        for (int row = 0; row < 8; row++)
            SkiJumpCanvas.jumperActive[row] = row < 2;
        SkiJumpCanvas.suitColours[1] = 3;
        SkiJumpCanvas.selectedHill = 2;
        SkiJumpCanvas.currentMenu = SkiJumpCanvas.gameMenu;
        SkiJumpCanvas.currentMenu.select(0);
        Phone.open(SkiJumpCanvas.singleHillItem);
        Phone.press(299);
        assertSame(screen, Phone.game.current);
        assertEquals(2, screen.jumperCount);

        int at = takeOffAt(GameScreen.EDGE);
        waitLanded();
        assertEquals(GameScreen.distance(75, at), screen.distances[0]);
        assertEquals(GameScreen.points(75, screen.distances[0]), screen.points[0]);
        Phone.press(299);

        // the second jumper in his own suit; no key: he drops off late
        assertSame(GameSettings.animImages[3], GameSettings.jumperAnim.image);
        waitLanded();
        assertEquals(GameScreen.distance(75, GameScreen.EDGE + GameScreen.LATE), screen.distances[1]);
        Phone.press(299);

        assertSame(Phone.menu, Phone.game.current);
        assertSame(SkiJumpCanvas.singleHillMenu, SkiJumpCanvas.currentMenu);
        int first = screen.points[0];
        // The entry lands between A's 900 and B's 700 points only when this holds, so table[1] is
        // the new row and B, C and D each move down one.
        assertTrue(first > 700 && first < 900);
        assertSame(before[0], table[0]);
        assertEquals(SkiJumpCanvas.jumperNames[0], table[1][0]);
        assertEquals(screen.distances[0] + " " + first, table[1][1]);
        assertSame(before[1], table[2]);
        assertSame(before[2], table[3]);
        assertSame(before[3], table[4]);
        // Back leaves the single-hill menu before the next test.
        Phone.press(305);
    }

    @Test
    public void tournamentRunsOverItsHillsAndCanBeEndedEarly() {
        for (int row = 0; row < 8; row++)
            SkiJumpCanvas.jumperActive[row] = row == 4;
        SkiJumpCanvas.resetHighScores();
        SkiJumpCanvas.currentMenu = SkiJumpCanvas.gameMenu;
        SkiJumpCanvas.currentMenu.select(0);
        Phone.open(SkiJumpCanvas.tournamentItem);
        assertSame(SkiJumpCanvas.tournamentMenu, SkiJumpCanvas.currentMenu);
        assertSame(SkiJumpCanvas.confirmItem, SkiJumpCanvas.currentMenu.getSelected());
        // With the toggle left at 0, the later full run covers three hills.
        assertEquals(0, SkiJumpCanvas.hillCountToggle.value);
        Phone.press(299);
        assertSame(screen, Phone.game.current);
        assertTrue(GameSettings.sessionActive);
        assertEquals(0, screen.hill);

        jumpAndGoOn();
        assertEquals(1, screen.hill);
        // Hill 0's jump is already in its table before the tournament ends.
        assertFalse(SkiJumpCanvas.highScoreTable[0][0][1].isEmpty());
        takeOffAt(GameScreen.EDGE);
        waitLanded();

        // back keeps the tournament; Play > Tournament then asks whether to end it
        Phone.press(305);
        assertSame(Phone.menu, Phone.game.current);
        assertTrue(GameSettings.sessionActive);
        SkiJumpCanvas.currentMenu = SkiJumpCanvas.gameMenu;
        SkiJumpCanvas.currentMenu.select(1);
        Phone.press(299);
        assertSame(SkiJumpCanvas.endTournamentScreen, SkiJumpCanvas.currentMenu);
        Phone.press(299);
        assertFalse(GameSettings.sessionActive);
        assertSame(Phone.menu, Phone.game.current);
        assertSame(SkiJumpCanvas.endTournamentScreen.parent, SkiJumpCanvas.currentMenu);
        // Ending early enters jumper 4's hill-1 jump, leaves the unjumped hill 2 empty and unlocks
        // nothing.
        assertEquals(SkiJumpCanvas.jumperNames[4], SkiJumpCanvas.highScoreTable[1][0][0]);
        assertEquals("", SkiJumpCanvas.highScoreTable[2][0][1]);
        assertFalse(SkiJumpCanvas.hillItems[10].unlocked);

        // a whole tournament of three hills unlocks the first locked hill
        SkiJumpCanvas.currentMenu = SkiJumpCanvas.gameMenu;
        SkiJumpCanvas.currentMenu.select(1);
        Phone.press(299);
        assertSame(SkiJumpCanvas.tournamentMenu, SkiJumpCanvas.currentMenu);
        Phone.press(299);
        for (int hill = 0; hill < 3; hill++) {
            assertEquals(hill, screen.hill);
            jumpAndGoOn();
        }
        assertSame(Phone.menu, Phone.game.current);
        assertFalse(GameSettings.sessionActive);
        // Only the first locked hill, 10, opens, and hill 11 stays locked.
        assertTrue(SkiJumpCanvas.hillItems[10].unlocked);
        assertFalse(SkiJumpCanvas.hillItems[11].unlocked);
        assertFalse(SkiJumpCanvas.highScoreTable[2][0][1].isEmpty());
    }

    @Test
    public void endingAKeptTournamentEntersItsOwnJumpsNotASingleCompetitions() {
        for (int row = 0; row < 8; row++)
            SkiJumpCanvas.jumperActive[row] = row == 4;
        SkiJumpCanvas.resetHighScores();
        SkiJumpCanvas.currentMenu = SkiJumpCanvas.tournamentMenu;
        SkiJumpCanvas.currentMenu.select(2);
        // Starts a tournament that back keeps after its second jump, then runs a single
        // competition on hill 5 while it is kept.
        Phone.press(299);
        jumpAndGoOn();
        takeOffAt(GameScreen.EDGE);
        waitLanded();
        Phone.press(305);

        SkiJumpCanvas.selectedHill = 5;
        SkiJumpCanvas.currentMenu = SkiJumpCanvas.singleHillMenu;
        SkiJumpCanvas.currentMenu.select(2);
        Phone.press(299);
        jumpAndGoOn();
        SkiJumpCanvas.currentMenu = SkiJumpCanvas.endTournamentScreen;
        Phone.press(299);
        // Hill 5 holds only the single competition's row, so ending the tournament adds its hill-1
        // jump and not the hill-5 one again.
        assertFalse(SkiJumpCanvas.highScoreTable[5][0][1].isEmpty());
        assertEquals("", SkiJumpCanvas.highScoreTable[5][1][1]);
        assertEquals(SkiJumpCanvas.jumperNames[4], SkiJumpCanvas.highScoreTable[1][0][0]);
    }
}
