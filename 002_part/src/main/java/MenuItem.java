import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One row of a MenuScreen: the row sprite with its text. A label wider than the row scrolls
 * while the row is selected; a locked hill shows the lock sprite.
 */
public class MenuItem {

    // room for the label inside a row, and the buffer it is drawn in
    public static int labelWidth;
    public static Image labelBuffer;
    public static Graphics labelGraphics;
    // top of the text inside a row
    public static int textOffsetY;
    // pixels the selected label has scrolled
    static int marquee = 0;

    protected int textId;
    public int height;
    // the row's index on screen, -1 while it is not wholly visible
    public int position = 0;
    public boolean unlocked = true;

    public MenuItem(int textId, int spacing, int height) {
        this.textId = textId;
        this.height = height;
    }

    protected String label() {
        if (this == SkiJumpCanvas.hillSelector)
            return TextUtil.getText(textId, 0) + " " + TextUtil.getText(34 + SkiJumpCanvas.selectedHill, 0);
        return TextUtil.getText(textId, 0);
    }

    protected boolean locked() {
        if (this == SkiJumpCanvas.hillSelector)
            return !SkiJumpCanvas.hillItems[SkiJumpCanvas.selectedHill].unlocked;
        return !unlocked;
    }

    public void paint(Graphics g, boolean selected) {
        Image row = SkiJumpCanvas.sprites.images[selected ? 7 : 6];
        g.drawImage(row, 0, 0, Graphics.TOP | Graphics.LEFT);
        paintLabel(g, selected);
        if (locked()) {
            Image lock = SkiJumpCanvas.sprites.images[4];
            g.drawImage(lock, row.getWidth() - 2, height >> 1, Graphics.VCENTER | Graphics.RIGHT);
        }
    }

    protected void paintLabel(Graphics g, boolean selected) {
        String text = label();
        int overflow = TextUtil.stringWidth(text, 0, -1) - labelBuffer.getWidth();
        int shift = 0;
        if (selected && overflow > 0)
            shift = marquee % (overflow + 20) > overflow ? overflow : marquee % (overflow + 20);
        labelGraphics.drawImage(SkiJumpCanvas.sprites.images[selected ? 7 : 6], -2, 0, Graphics.TOP | Graphics.LEFT);
        TextUtil.drawString(text, -shift, textOffsetY, 0, -1, labelGraphics, Graphics.LEFT);
        g.drawImage(labelBuffer, 2, 0, Graphics.TOP | Graphics.LEFT);
    }
}
