import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A text screen: one text wrapped to wrapWidth in the panel, scrolled a line at a time with up
 * and down; SkiJumpCanvas answers the keys of its questions itself.
 */
public class OptionMenu extends MenuScreen {

    private int textId;
    private int lineHeight;
    private int wrapWidth;
    private Vector lines;

    public OptionMenu(int width, int textId, int lineHeight, int spacing, int wrapWidth, int viewHeight) {
        super(width, viewHeight, spacing);
        this.textId = textId;
        this.lineHeight = lineHeight;
        this.wrapWidth = wrapWidth;
    }

    public int lineCount() {
        if (lines == null)
            lines = TextUtil.wrap(text(), wrapWidth);
        return lines.size();
    }

    private String text() {
        String[] parts = TextUtil.texts[textId];
        String text = parts[0];
        for (int i = 1; i < parts.length; i++)
            text = text + "\n" + parts[i];
        return text;
    }

    // wraps the text again, as the language may have changed, and scrolls to its top
    public void show() {
        lines = TextUtil.wrap(text(), wrapWidth);
        scrollOffset = 0;
        super.show();
    }

    private int textHeight() {
        return lines.size() * (lineHeight + spacing) - spacing;
    }

    // up and down scroll; fire, the left soft key and back return to the parent menu
    public void keyPressed(int key) {
        if (key == 299 || key == 304 || key == 305) {
            SkiJumpCanvas.currentMenu = parent;
            parent.show();
        } else if (key == 301 && textHeight() + scrollOffset > SkiJumpCanvas.panelHeight)
            scrollOffset -= lineHeight + spacing;
        else if (key == 300 && scrollOffset < 0)
            scrollOffset += lineHeight + spacing;
    }

    public void tick() {
    }

    public void paint(Graphics g, int x, int y) {
        if (SkiJumpCanvas.animating)
            return;
        TextUtil.drawWrapped(text(), x + width / 2, scrollOffset, 0, y, wrapWidth, SkiJumpCanvas.panelHeight, g,
                Graphics.HCENTER, spacing, 0, -1);
        SkiJumpCanvas.canScrollUp = textHeight() + scrollOffset > SkiJumpCanvas.panelHeight;
        SkiJumpCanvas.canScrollDown = scrollOffset < 0;
    }
}
