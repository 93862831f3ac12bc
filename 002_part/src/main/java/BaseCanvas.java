import javax.microedition.lcdui.Graphics;

/**
 * A screen that GameController shows on the phone's canvas: it gets the mapped keys (299-306 and
 * the raw key code), a tick of the game loop and the 128x116 game area to paint.
 */
public abstract class BaseCanvas {

    public abstract void handleKey(int key, int keyCode);

    // called when a key is held down and repeats
    public abstract void handleKeyRepeat(int key);

    public abstract void update();

    public abstract void paint(Graphics g);

    public abstract void onShow();

    public abstract void onHide();
}
