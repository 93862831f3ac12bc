import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A list of MenuItems between the title and the footer. Up and down move the selection, wrapping
 * round at either end, and scroll it into view; left and right change a ToggleItem.
 */
public class MenuScreen {

    public Vector items = new Vector();
    public int selectedIndex = 0;
    // pixels the list is moved up (negative) from the panel's top
    public int scrollOffset = 0;
    public MenuScreen parent;

    protected int width;
    protected int height;
    protected int spacing;

    public MenuScreen(int width, int height, int spacing) {
        this.width = width;
        this.height = height;
        this.spacing = spacing;
    }

    public void add(MenuItem item) {
        items.addElement(item);
    }

    public void select(int index) {
        selectedIndex = index;
    }

    public MenuItem getSelected() {
        return (MenuItem) items.elementAt(selectedIndex);
    }

    private int itemTop(int y, int index) {
        int top = y + scrollOffset;
        for (int i = 0; i < index; i++)
            top += ((MenuItem) items.elementAt(i)).height + spacing;
        return top;
    }

    private int windowBottom() {
        return height - SkiJumpCanvas.footerHeight;
    }

    // works out which rows are wholly on screen
    private void layout() {
        int shown = 0;
        for (int i = 0; i < items.size(); i++) {
            MenuItem item = (MenuItem) items.elementAt(i);
            int top = itemTop(SkiJumpCanvas.panelTop, i);
            item.position = top >= SkiJumpCanvas.titleHeight && top + item.height <= windowBottom() ? shown++ : -1;
        }
    }

    // makes this the shown menu: sizes and places the panel and the rows
    public void show() {
        SkiJumpCanvas.updatePanelHeight();
        SkiJumpCanvas.layoutPanel();
        layout();
    }

    public void keyPressed(int key) {
        MenuItem item = getSelected();
        if (key == 300 || key == 301) {
            selectedIndex = (selectedIndex + (key == 300 ? items.size() - 1 : 1)) % items.size();
            int top = itemTop(SkiJumpCanvas.panelTop, selectedIndex);
            if (top < SkiJumpCanvas.titleHeight)
                scrollOffset += SkiJumpCanvas.titleHeight - top;
            else if (top + getSelected().height > windowBottom())
                scrollOffset -= top + getSelected().height - windowBottom();
            MenuItem.marquee = 0;
            layout();
        } else if ((key == 302 || key == 303) && item instanceof ToggleItem) {
            ToggleItem toggle = (ToggleItem) item;
            toggle.value = (toggle.value + (key == 302 ? toggle.optionCount - 1 : 1)) % toggle.optionCount;
        }
    }

    // a held up or down key goes on moving
    public void keyRepeated(int key) {
        if (key == 300 || key == 301)
            keyPressed(key);
    }

    public void tick() {
        MenuItem.marquee++;
    }

    // rows slide in from the left while SkiJumpCanvas.animating
    public void paint(Graphics g, int x, int y) {
        int left = x + (width - SkiJumpCanvas.rowWidth) / 2;
        boolean sliding = false;
        for (int i = 0; i < items.size(); i++) {
            MenuItem item = (MenuItem) items.elementAt(i);
            if (item.position < 0)
                continue;
            int shift = 0;
            if (SkiJumpCanvas.animating) {
                int slot = Math.min(item.position, SkiJumpCanvas.rowOffsets.length - 1);
                shift = SkiJumpCanvas.rowOffsets[slot];
                if (item.position == slot)
                    SkiJumpCanvas.rowOffsets[slot] = Math.min(0, shift + 25);
                sliding |= shift < 0;
            }
            int top = itemTop(y, i);
            g.translate(left + shift, top);
            item.paint(g, i == selectedIndex);
            g.translate(-(left + shift), -top);
        }
        if (!sliding)
            SkiJumpCanvas.animating = false;
    }
}
