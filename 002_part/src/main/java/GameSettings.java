import javax.microedition.lcdui.Image;

/**
 * State shared by the menus and the game screen: the hill and jumper animations, the jumper
 * images (one per suit colour), the panel layout and the running tournament.
 */
public final class GameSettings {

    public static Animation jumperAnim = new Animation();
    public static Animation backgroundAnim = new Animation();
    public static Image[] animImages = new Image[6];
    public static int animFrame = 0;

    // the ranking panel's layout: a compact panel of panelHalfHeight each way round its middle,
    // and the shift of the ranking's text
    public static boolean compactPanel = false;
    public static int panelHalfHeight = 0;
    public static int textShiftX = 8;

    // a tournament is under way (kept while the menu is shown)
    public static boolean sessionActive = false;
    // the player asked to end the tournament early
    public static boolean exitPending = false;

    // ends the tournament asked to end: its results so far go to the rankings, the menu comes back
    public static void finish() {
        if (exitPending) {
            exitPending = false;
            SkiJumpCanvas.game.gameScreen.endTournament(false);
        }
    }
}
