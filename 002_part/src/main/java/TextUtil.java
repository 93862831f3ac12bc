import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The game's texts and their drawing with the phone's system font. Each language is a UTF-8
 * resource in the text-pack tool's text-file format: one text a line, "\n" inside a text starts a
 * new line of it. /languages.txt lists the languages, one "code name" a line.
 */
public final class TextUtil {

    // text id -> its lines
    public static String[][] texts;
    // language -> its name at [0] and its code at [1]
    public static String[][] languages;
    // the language the texts are in
    public static int currentLanguage;

    private static final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

    private static String readResource(Object context, String name) {
        try {
            InputStream in = context.getClass().getResourceAsStream(name);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            int b;
            while ((b = in.read()) != -1)
                bytes.write(b);
            in.close();
            return new String(bytes.toByteArray(), "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    private static void loadLanguages(Object context) {
        String[] lines = split(readResource(context, "/languages.txt"), '\n');
        Vector found = new Vector();
        for (int i = 0; i < lines.length; i++)
            if (lines[i].trim().length() > 0)
                found.addElement(lines[i].trim());
        languages = new String[found.size()][];
        for (int i = 0; i < languages.length; i++) {
            String line = (String) found.elementAt(i);
            int space = line.indexOf(' ');
            languages[i] = new String[] { line.substring(space + 1), line.substring(0, space) };
        }
    }

    public static int languageCount() {
        return languages == null ? 0 : languages.length;
    }

    public static void loadLanguage(Object context, int language) {
        if (languages == null)
            loadLanguages(context);
        String[] lines = split(readResource(context, "/texts_" + languages[language][1] + ".txt"), '\n');
        currentLanguage = language;
        texts = new String[lines.length][];
        for (int i = 0; i < lines.length; i++) {
            String line = lines[i];
            if (line.endsWith("\r"))
                line = line.substring(0, line.length() - 1);
            // the text file writes a new line inside a text as backslash n
            StringBuffer text = new StringBuffer();
            for (int c = 0; c < line.length(); c++) {
                if (line.charAt(c) == '\\' && c + 1 < line.length() && line.charAt(c + 1) == 'n') {
                    text.append('\n');
                    c++;
                } else
                    text.append(line.charAt(c));
            }
            texts[i] = split(text.toString(), '\n');
        }
    }

    public static String getText(int id, int line) {
        return texts[id][line];
    }

    public static String[] split(String text, char separator) {
        Vector parts = new Vector();
        int start = 0;
        for (int i = 0; i <= text.length(); i++)
            if (i == text.length() || text.charAt(i) == separator) {
                parts.addElement(text.substring(start, i));
                start = i + 1;
            }
        String[] result = new String[parts.size()];
        parts.copyInto(result);
        return result;
    }

    public static int fontHeight(int fontId) {
        return font.getHeight();
    }

    // color is accepted as drawString takes it; the width does not depend on it
    public static int stringWidth(String text, int fontId, int color) {
        return font.stringWidth(text);
    }

    // color -1 draws in black; anchor 0 is the top left corner
    public static void drawString(String text, int x, int y, int fontId, int color, Graphics g, int anchor) {
        if ((anchor & (Graphics.LEFT | Graphics.RIGHT | Graphics.HCENTER)) == 0)
            anchor |= Graphics.LEFT;
        g.setFont(font);
        g.setColor(color == -1 ? 0x000000 : color);
        g.drawString(text, x, y, anchor | Graphics.TOP);
    }

    public static void drawText(int id, int line, int x, int y, Graphics g, int anchor) {
        drawString(getText(id, line), x, y, 0, -1, g, anchor);
    }

    // text id at x and, at the right end of a menu label, the prefix and the option's text
    public static void drawTextWithOption(int id, int line, String prefix, int optionId, int optionLine, int x, int y,
            int fontId, int color, Graphics g, int anchor) {
        drawString(getText(id, line), x, y, fontId, color, g, anchor);
        String option = prefix + getText(optionId, optionLine);
        drawString(option, x + MenuItem.labelWidth - 4 - stringWidth(option, fontId, color), y, fontId, color, g, 0);
    }

    public static void drawTextWithSuffix(int id, int line, String suffix, int x, int y, int fontId, int color,
            Graphics g, int anchor) {
        drawString(getText(id, line) + suffix, x, y, fontId, color, g, anchor);
    }

    // the lines of text, each at most width pixels wide; a word wider than that is broken
    static Vector wrap(String text, int width) {
        Vector lines = new Vector();
        String[] paragraphs = split(text, '\n');
        for (int p = 0; p < paragraphs.length; p++) {
            String[] words = split(paragraphs[p], ' ');
            String line = null;
            for (int w = 0; w < words.length; w++) {
                String word = words[w];
                if (line != null && font.stringWidth(line + " " + word) <= width) {
                    line = line + " " + word;
                    continue;
                }
                if (line != null)
                    lines.addElement(line);
                while (word.length() > 1 && font.stringWidth(word) > width) {
                    int cut = word.length() - 1;
                    while (cut > 1 && font.stringWidth(word.substring(0, cut)) > width)
                        cut--;
                    lines.addElement(word.substring(0, cut));
                    word = word.substring(cut);
                }
                line = word;
            }
            lines.addElement(line);
        }
        return lines;
    }

    /**
     * Draws text wrapped to width, from its line firstLine on, scrolled by offset pixels and cut to
     * the height from y; returns the number of wrapped lines.
     */
    public static int drawWrapped(String text, int x, int offset, int firstLine, int y, int width, int height,
            Graphics g, int anchor, int spacing, int fontId, int color) {
        Vector lines = wrap(text, width);
        int clipX = g.getClipX(), clipY = g.getClipY(), clipW = g.getClipWidth(), clipH = g.getClipHeight();
        g.clipRect(0, y, 128, height);
        for (int i = firstLine; i < lines.size(); i++)
            drawString((String) lines.elementAt(i), x, y + offset + (i - firstLine) * (font.getHeight() + spacing),
                    fontId, color, g, anchor);
        g.setClip(clipX, clipY, clipW, clipH);
        return lines.size();
    }
}
