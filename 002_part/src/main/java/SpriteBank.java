import javax.microedition.lcdui.Image;

/**
 * The menu sprites, read from the resources path + "sprite<n>.png" for n from first on:
 * 0-3 and 5 soft key labels, 4 lock, 6 and 7 a row and a selected row, 8 and 9 the left and right
 * footer, 10 and 11 the panel's top and bottom, 12-15 the frame's corners, 16-19 its edges,
 * 20 the stroke over a left-out jumper, 21 and 22 the scroll arrows, 23 the title, 24 and 25 the
 * scroll bar's ends.
 */
public class SpriteBank {

    public static final int COUNT = 26;

    public Image[] images;

    public SpriteBank(Object context, String path, int first, Image[] reuse) throws java.io.IOException {
        images = reuse != null ? reuse : new Image[COUNT];
        for (int i = 0; i < COUNT; i++)
            images[i] = Image.createImage("/" + path + "sprite" + (first + i) + ".png");
    }
}
