import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The competition: the active jumpers (SkiJumpCanvas.jumperActive 0-7) jump in turn on a hill. A
 * jumper rides the in-run and the fire key takes off; the nearer the take-off edge it was pressed,
 * the longer the jump. Distances are kept in tenths of a metre and points in tenths of a point.
 * Behind the menus it paints the hill alone.
 */
public class GameScreen extends BaseCanvas {

    // K-points of the 14 hills, in metres
    static final int[] K_POINTS = { 60, 70, 75, 80, 85, 90, 95, 100, 105, 110, 120, 125, 185, 200 };
    // hills a tournament runs over, for each choice of its option (texts 112-114)
    static final int[] TOURNAMENT_HILLS = { 3, 5, 10 };
    // ticks of the in-run up to the take-off edge, and past it until the jumper drops off unasked
    static final int EDGE = 40;
    static final int LATE = 10;
    // ticks the distance and points stay on screen
    static final int LANDED_TICKS = 40;

    static final int IDLE = 0, INRUN = 1, FLIGHT = 2, LANDED = 3;

    int state = IDLE;
    int hill;
    boolean tournament;
    int round;
    int roundCount;
    // rows of the active jumpers in jumping order, and who is jumping now
    int[] order = new int[8];
    int jumperCount;
    int jumper;
    int tick;
    int flightTicks;
    // by jumping order: distance in tenths of a metre, points in tenths
    int[] distances = new int[8];
    int[] points = new int[8];
    // a kept tournament's jumps while a single competition runs: order, distances, points and
    // { hill, jumps made }
    int[][] kept;

    // the distance of a take-off at takeoffTick of the in-run; a take-off right at the edge
    // gives the K-point and 10 metres
    public static int distance(int kPoint, int takeoffTick) {
        int error = Math.abs(EDGE - takeoffTick);
        return Math.max(kPoint * 10 + 100 - 25 * error, kPoint * 10 / 3);
    }

    // 60 points at the K-point and 2 for each metre more or less
    public static int points(int kPoint, int distance) {
        return Math.max(0, 600 + 2 * (distance - kPoint * 10));
    }

    public void loadStage(int stage) {
        try {
            GameSettings.backgroundAnim.image = Image.createImage("/hill" + stage + ".png");
        } catch (IOException e) {
            GameSettings.backgroundAnim.image = null;
        }
    }

    // the jumper in suit colour
    public void loadResource(int colour) {
        try {
            GameSettings.animImages[colour] = Image.createImage("/jumper" + colour + ".png");
        } catch (IOException e) {
            GameSettings.animImages[colour] = null;
        }
    }

    // the first jumper's suit is shown once everything is loaded
    public void finishLoading() {
        previewColor(SkiJumpCanvas.suitColours[0]);
    }

    public void previewColor(int colour) {
        GameSettings.jumperAnim.image = GameSettings.animImages[colour];
    }

    // a competition of the active jumpers on SkiJumpCanvas.selectedHill
    public void reset(boolean clearResults, boolean tournamentRound) {
        if (tournament && !tournamentRound && GameSettings.sessionActive) {
            kept = new int[][] { order, distances, points, { hill, jumpsMade() } };
            order = new int[8];
            distances = new int[8];
            points = new int[8];
        }
        tournament = tournamentRound;
        hill = SkiJumpCanvas.selectedHill;
        jumperCount = 0;
        for (int row = 0; row < 8; row++)
            if (SkiJumpCanvas.jumperActive[row])
                order[jumperCount++] = row;
        if (clearResults)
            for (int i = 0; i < 8; i++)
                distances[i] = points[i] = 0;
        jumper = 0;
        if (jumperCount == 0)
            backToMenu();
        else
            startJump();
    }

    // a tournament over hills 0, 1, 2 ... as many as the tournament menu's option says; resume
    // goes on from the hill it had reached
    public void restart(boolean clearResults, boolean resume) {
        if (!resume)
            round = 0;
        kept = null;
        roundCount = TOURNAMENT_HILLS[SkiJumpCanvas.hillCountToggle.value];
        GameSettings.sessionActive = true;
        SkiJumpCanvas.selectedHill = round;
        reset(clearResults, true);
    }

    private void startJump() {
        state = INRUN;
        tick = 0;
        previewColor(SkiJumpCanvas.suitColours[order[jumper]]);
    }

    private void takeOff() {
        distances[jumper] = distance(K_POINTS[hill], tick);
        points[jumper] = points(K_POINTS[hill], distances[jumper]);
        state = FLIGHT;
        flightTicks = distances[jumper] / 40 + 5;
        tick = 0;
    }

    private void land() {
        state = LANDED;
        tick = 0;
        if (SkiJumpCanvas.vibrationToggle.value == 0)
            Display.getDisplay(FoofaMidlet.instance).vibrate(300);
    }

    private void nextJumper() {
        if (++jumper < jumperCount)
            startJump();
        else
            endRound();
    }

    private void endRound() {
        enterResults(jumperCount);
        if (tournament && ++round < roundCount) {
            SkiJumpCanvas.selectedHill = round;
            reset(true, true);
        } else if (tournament)
            endTournament(true);
        else
            backToMenu();
    }

    // ends the tournament; one ended early enters the results of this hill's jumps so far, one
    // completed unlocks the next locked hill
    void endTournament(boolean completed) {
        if (GameSettings.sessionActive) {
            if (completed) {
                for (int i = 10; i < 14; i++)
                    if (!SkiJumpCanvas.hillItems[i].unlocked) {
                        SkiJumpCanvas.hillItems[i].unlocked = true;
                        break;
                    }
            } else if (kept != null) {
                order = kept[0];
                distances = kept[1];
                points = kept[2];
                hill = kept[3][0];
                enterResults(kept[3][1]);
            } else
                enterResults(jumpsMade());
        }
        kept = null;
        GameSettings.sessionActive = false;
        SkiJumpCanvas.playedOnce = 0;
        backToMenu();
    }

    private int jumpsMade() {
        return state == FLIGHT || state == LANDED ? jumper + 1 : jumper;
    }

    // the first count jumpers' results go into the hill's top five, best first
    private void enterResults(int count) {
        String[][] table = SkiJumpCanvas.highScoreTable[hill];
        for (int i = 0; i < count; i++) {
            int place = 0;
            while (place < 5 && table[place][1].length() > 0
                    && Integer.parseInt(TextUtil.split(table[place][1], ' ')[1]) >= points[i])
                place++;
            if (place == 5)
                continue;
            for (int j = 4; j > place; j--)
                table[j] = table[j - 1];
            table[place] = new String[] { SkiJumpCanvas.jumperNames[order[i]], distances[i] + " " + points[i] };
        }
    }

    private void backToMenu() {
        state = IDLE;
        GameController.saveSettings();
        showMenu();
    }

    private void showMenu() {
        SkiJumpCanvas.game.show(SkiJumpCanvas.game.menu);
        SkiJumpCanvas.currentMenu.show();
        SkiJumpCanvas.resetScrollOffsets();
    }

    public void handleKey(int key, int keyCode) {
        if (key == 299 || key == 304) {
            if (state == INRUN)
                takeOff();
            else if (state == LANDED)
                nextJumper();
        } else if (key == 305) {
            // a tournament is kept for later, a single competition is given up
            if (!tournament)
                state = IDLE;
            showMenu();
        }
    }

    public void handleKeyRepeat(int key) {
    }

    public void update() {
        tick++;
        if (state == INRUN && tick >= EDGE + LATE)
            takeOff();
        else if (state == FLIGHT && tick >= flightTicks)
            land();
        else if (state == LANDED && tick >= LANDED_TICKS)
            nextJumper();
    }

    private static String tenths(int value) {
        return value / 10 + "," + value % 10;
    }

    // the landing slope runs from the take-off edge at (48, 56) down to (128, 108)
    private static int slopeY(int x) {
        return 56 + (x - 48) * 52 / 80;
    }

    public void paint(Graphics g) {
        if (GameSettings.backgroundAnim.image != null)
            g.drawImage(GameSettings.backgroundAnim.image, 0, 0, Graphics.TOP | Graphics.LEFT);
        else {
            g.setColor(0x88CCFF);
            g.fillRect(0, 0, 128, 116);
        }
        if (state == IDLE || SkiJumpCanvas.game.current != this)
            return;

        int k = K_POINTS[hill];
        int x, y;
        if (state == INRUN) {
            x = 4 + 44 * tick / EDGE;
            y = 14 + 36 * tick / EDGE;
        } else {
            int landX = Math.min(124, 48 + distances[jumper] * 60 / (k * 10 + 100));
            int t = state == FLIGHT ? tick : flightTicks;
            x = 48 + (landX - 48) * t / flightTicks;
            y = 50 + (slopeY(landX) - 50) * t / flightTicks - 40 * t * (flightTicks - t) / (flightTicks * flightTicks);
        }
        GameSettings.jumperAnim.drawFrame(4, state - 1, x - 8, y - 16, 0, g);

        int line = TextUtil.fontHeight(0);
        TextUtil.drawString(SkiJumpCanvas.jumperNames[order[jumper]], 2, 2, 0, -1, g, Graphics.LEFT);
        TextUtil.drawString(TextUtil.getText(34 + hill, 0) + " K" + k, 126, 2, 0, -1, g, Graphics.RIGHT);
        if (state == LANDED) {
            TextUtil.drawString(TextUtil.getText(10, 0) + " " + tenths(distances[jumper]) + " m", 2, 2 + line, 0, -1, g, 0);
            TextUtil.drawString(TextUtil.getText(11, 0) + " " + tenths(points[jumper]), 2, 2 + 2 * line, 0, -1, g, 0);
        }
    }

    public void onShow() {
    }

    public void onHide() {
    }
}
