import javax.microedition.lcdui.Graphics;

/**
 * A menu row with a choice: its text, and at the right the text of the chosen option; the
 * options are the texts from firstOption on.
 */
public class ToggleItem extends MenuItem {

    public int value = 0;
    int firstOption;
    int optionCount;

    public ToggleItem(int textId, int firstOption, int optionCount, int spacing, int height) {
        super(textId, spacing, height);
        this.firstOption = firstOption;
        this.optionCount = optionCount;
    }

    public void toggle() {
        value = (value + 1) % optionCount;
    }

    protected void paintLabel(Graphics g, boolean selected) {
        TextUtil.drawTextWithOption(textId, 0, "", firstOption + value, 0, 2, textOffsetY, 0, -1, g, Graphics.LEFT);
    }
}
