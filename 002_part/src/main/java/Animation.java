import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An image holding a strip of equal square frames side by side, played over a cycle of ticks.
 */
public class Animation {

    public Image image;

    // the tick that follows tick in a cycle of length ticks, starting again at first
    public int nextFrame(int length, int tick, int first) {
        return tick < length ? tick : first;
    }

    public int frameCount() {
        return image.getWidth() / image.getHeight();
    }

    // draws the frame for tick of a cycle of length ticks with its top left corner at x, y
    public void drawFrame(int length, int tick, int x, int y, int transform, Graphics g) {
        if (image == null)
            return;
        int size = image.getHeight();
        int frame = tick * frameCount() / length % frameCount();
        g.drawRegion(image, frame * size, 0, size, size, transform, x, y, Graphics.TOP | Graphics.LEFT);
    }
}
