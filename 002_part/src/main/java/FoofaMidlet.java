import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet the phone starts: it creates GameController and plays the menu music.
 */
public class FoofaMidlet extends MIDlet {

    public static FoofaMidlet instance;

    private static final Random random = new Random();
    private static Player player;

    private GameController controller;

    public FoofaMidlet() {
        instance = this;
    }

    protected void startApp() {
        if (controller == null) {
            controller = new GameController(this);
            controller.start();
        }
        Display.getDisplay(this).setCurrent(controller);
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        stopSound();
    }

    // a number from min up to, but not including, max
    public static int getRandom(int min, int max) {
        return min + (random.nextInt() & 0x7fffffff) % (max - min);
    }

    // plays tune id (the resource /music<id>.wav) over and over until stopSound
    public static void playSound(int id) {
        stopSound();
        try {
            InputStream in = FoofaMidlet.class.getResourceAsStream("/music" + id + ".wav");
            player = Manager.createPlayer(in, "audio/x-wav");
            player.setLoopCount(-1);
            player.start();
        } catch (Exception e) {
            player = null;
        }
    }

    public static void stopSound() {
        if (player != null) {
            try {
                player.stop();
            } catch (Exception e) {
            }
            player.close();
            player = null;
        }
    }
}
