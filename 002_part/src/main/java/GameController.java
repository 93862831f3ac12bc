/*
 * Runs the game loop on its own thread. On each 50 ms tick it updates the current screen and
 * paints it into a 128x116 off-screen image under the object's lock, then asks for a repaint that
 * centres the image on a black canvas. Key presses become codes and reach the current screen under
 * the same lock, so input never runs during an update or a paint. The constructor reads the saved
 * record first: its language int goes to TextUtil before the screens are built, and the rest goes
 * into SkiJumpCanvas's static fields. saveSettings writes fields in the order that loadSettings
 * reads them back.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * The phone's canvas and the game loop: it maps the phone's keys to 299 fire, 300 up, 301 down,
 * 302 left, 303 right, 304 left soft key, 305 right soft key and 306 clear, updates the shown
 * screen, paints it into the 128x116 game area, and keeps the settings in a record store.
 */
public class GameController extends Canvas implements Runnable {

    /**
     * The loop sleeps this long after each tick without subtracting the time spent, so a tick
     * lasts at least 50 ms.
     */
    static final int TICK_MILLIS = 50;
    /**
     * Name of the record store that holds the settings; a different name would leave earlier saves
     * unread.
     */
    static final String STORE = "SkiJumpSettings";

    // what resources are read through
    public static Object context;
    // 0 the menus; 1 browsing the promotions, 2 a promotion shown before exiting, 3 the more
    // games address
    public static int screenMode = 0;
    public static boolean languageChoiceForced = false;
    public static boolean openLinkRequested = false;
    public static String pendingLink;
    public static Image logoImage;

    // promotions from the JAD (Promo-<n>-Text, Promo-<n>-Link): a stand-in for the ad service
    public boolean hasPromos;
    public int promoIndex = 0;
    public int promoCount = 0;
    /**
     * Only Promo-1 to Promo-3 are read, since preparePromos loops over this array's length.
     */
    public String[] promoTexts = new String[3];
    public String[] promoLinks = new String[3];

    public GameScreen gameScreen;
    SkiJumpCanvas menu;
    BaseCanvas current;

    private MIDlet midlet;
    /**
     * Screens draw only into this image; paint just copies it to the canvas.
     */
    private Image buffer;
    private Graphics bufferGraphics;
    boolean running;

    public GameController(MIDlet midlet) {
        this.midlet = midlet;
        setFullScreenMode(true);
        // Set before TextUtil.loadLanguage, which is passed this context.
        context = this;
        buffer = Image.createImage(128, 116);
        bufferGraphics = buffer.getGraphics();
        try {
            logoImage = Image.createImage("/logo.png");
        } catch (Exception e) {
            // A blank 1x1 image takes the logo's place, so drawIntro can still draw it and measure
            // its height.
            logoImage = Image.createImage(1, 1);
        }
        hasPromos = midlet.getAppProperty("Promo-1-Text") != null;

        byte[] settings = readSettings();
        int language = 0;
        try {
            // When no record exists, settings is null and wrapping it throws; the exception is
            // caught and the language stays 0.
            language = new DataInputStream(new ByteArrayInputStream(settings)).readInt();
        } catch (Exception e) {
        }
        TextUtil.loadLanguage(context, language);
        gameScreen = new GameScreen();
        menu = new SkiJumpCanvas(this);
        SkiJumpCanvas.languageCursor = language;
        // Runs only when a record was read. The language int it starts with is skipped there
        // because it was already used above.
        if (settings != null)
            loadSettings(settings);

        SkiJumpCanvas.loadStrokeImage();
        SkiJumpCanvas.introFrame = 0;
        SkiJumpCanvas.introActive = true;
        // On a first run with no saved record and more than one language, the menu opens on the
        // language choice.
        if (settings == null && TextUtil.languageCount() > 1) {
            SkiJumpCanvas.choosingLanguage = true;
            languageChoiceForced = true;
            SkiJumpCanvas.resetScrollOffsets();
        }
        current = menu;
    }

    public void start() {
        running = true;
        new Thread(this).start();
    }

    public void run() {
        while (running) {
            try {
                // keyPressed and keyRepeated are synchronized on this same object, so a key is
                // never handled halfway through an update or a paint.
                synchronized (this) {
                    current.update();
                    // Undoes any translation a screen left behind: after translate(10, 5),
                    // getTranslateX and getTranslateY give 10 and 5, and translating by their
                    // negatives puts the origin back at 0, 0. The clip then limits drawing to the
                    // game area.
                    bufferGraphics.translate(-bufferGraphics.getTranslateX(), -bufferGraphics.getTranslateY());
                    bufferGraphics.setClip(0, 0, 128, 116);
                    current.paint(bufferGraphics);
                }
                repaint();
            } catch (Throwable e) {
                e.printStackTrace();
            }
            try {
                Thread.sleep(TICK_MILLIS);
            } catch (InterruptedException e) {
            }
        }
    }

    protected void paint(Graphics g) {
        g.setColor(0x000000);
        g.fillRect(0, 0, getWidth(), getHeight());
        // On a 176x208 screen the image's top left corner lands at (24, 46).
        g.drawImage(buffer, getWidth() / 2, getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
    }

    int mapKey(int keyCode) {
        // The soft keys and clear arrive as raw codes -6, -7 and -8, checked before getGameAction.
        // Any other key without a game action gives 0 but still reaches the screen with its raw
        // code.
        if (keyCode == -6)
            return 304;
        if (keyCode == -7)
            return 305;
        if (keyCode == -8)
            return 306;
        try {
            switch (getGameAction(keyCode)) {
            case FIRE:
                return 299;
            case UP:
                return 300;
            case DOWN:
                return 301;
            case LEFT:
                return 302;
            case RIGHT:
                return 303;
            }
        } catch (IllegalArgumentException e) {
        }
        return 0;
    }

    protected synchronized void keyPressed(int keyCode) {
        // Keys are dropped while the intro plays.
        if (!SkiJumpCanvas.introActive)
            current.handleKey(mapKey(keyCode), keyCode);
    }

    protected synchronized void keyRepeated(int keyCode) {
        if (!SkiJumpCanvas.introActive)
            current.handleKeyRepeat(mapKey(keyCode));
    }

    public void show(BaseCanvas screen) {
        // The old screen hears onHide before the switch, and the new one hears onShow after it.
        current.onHide();
        current = screen;
        screen.onShow();
    }

    // opens the promotion's link when one was asked for, then ends the MIDlet
    public void exit() {
        // The loop stops and the settings are saved before the MIDlet ends. A failed
        // platformRequest is ignored, so notifyDestroyed is still reached.
        running = false;
        saveSettings();
        FoofaMidlet.stopSound();
        if (openLinkRequested)
            try {
                midlet.platformRequest(pendingLink);
            } catch (Exception e) {
            }
        midlet.notifyDestroyed();
    }

    // the logo, with a bar below it that fills as the intro's frames pass
    public static void drawIntro(Graphics g, int frame, int frames, int x, int y) {
        g.drawImage(logoImage, x, y, Graphics.TOP | Graphics.HCENTER);
        int top = y + logoImage.getHeight() + 4;
        g.setColor(0xFFFFFF);
        g.drawRect(x - 40, top, 80, 4);
        // The bar fills in proportion to the frame: frame 10 of 40 gives 80 * 10 / 40 = 20 pixels,
        // and Math.min holds it at 80 once frame passes frames.
        g.fillRect(x - 40, top, 80 * Math.min(frame, frames) / frames, 4);
    }

    public void preparePromos() {
        // promoCount counts the texts found, while each text stays at its own index.
        promoCount = 0;
        for (int i = 0; i < promoTexts.length; i++) {
            promoTexts[i] = midlet.getAppProperty("Promo-" + (i + 1) + "-Text");
            promoLinks[i] = midlet.getAppProperty("Promo-" + (i + 1) + "-Link");
            if (promoTexts[i] != null)
                promoCount++;
        }
    }

    static byte[] readSettings() {
        try {
            // Passing false means a missing store throws instead of being created, so the first
            // run gets null.
            RecordStore store = RecordStore.openRecordStore(STORE, false);
            byte[] data = store.getRecord(1);
            store.closeRecordStore();
            return data;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Record 1 of the store: language, music and vibration values, then per jumper (8) name,
     * suit colour and active flag, the 14 hills' top fives (name, result) and hills 10-13 unlocked.
     */
    public static void saveSettings() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            // This order must match loadSettings field for field; any change to one must be made
            // in the other.
            out.writeInt(TextUtil.currentLanguage);
            out.writeInt(SkiJumpCanvas.musicToggle.value);
            out.writeInt(SkiJumpCanvas.vibrationToggle.value);
            for (int i = 0; i < 8; i++) {
                out.writeUTF(SkiJumpCanvas.jumperNames[i]);
                out.writeInt(SkiJumpCanvas.suitColours[i]);
                out.writeBoolean(SkiJumpCanvas.jumperActive[i]);
            }
            for (int h = 0; h < 14; h++)
                for (int j = 0; j < 5; j++) {
                    out.writeUTF(SkiJumpCanvas.highScoreTable[h][j][0]);
                    out.writeUTF(SkiJumpCanvas.highScoreTable[h][j][1]);
                }
            for (int h = 10; h < 14; h++)
                out.writeBoolean(SkiJumpCanvas.hillItems[h].unlocked);
            byte[] data = bytes.toByteArray();
            RecordStore store = RecordStore.openRecordStore(STORE, true);
            // The first save adds record 1; every later save overwrites it.
            if (store.getNumRecords() == 0)
                store.addRecord(data, 0, data.length);
            else
                store.setRecord(1, data, 0, data.length);
            store.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static void loadSettings(byte[] data) {
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
            // The language int is skipped; the constructor has already read it.
            in.readInt();
            SkiJumpCanvas.musicToggle.value = in.readInt();
            SkiJumpCanvas.vibrationToggle.value = in.readInt();
            for (int i = 0; i < 8; i++) {
                SkiJumpCanvas.jumperNames[i] = in.readUTF();
                SkiJumpCanvas.suitColours[i] = in.readInt();
                SkiJumpCanvas.jumperActive[i] = in.readBoolean();
            }
            for (int h = 0; h < 14; h++)
                for (int j = 0; j < 5; j++) {
                    SkiJumpCanvas.highScoreTable[h][j][0] = in.readUTF();
                    SkiJumpCanvas.highScoreTable[h][j][1] = in.readUTF();
                }
            for (int h = 10; h < 14; h++)
                SkiJumpCanvas.hillItems[h].unlocked = in.readBoolean();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
