/*
 * Tests FontWriter's static helpers on a small alphabet of A, B and space, with one special sign,
 * and then runs a whole export through the window. The export test drives the window with Tool and
 * reads the written file back with ResourcesBin. The first four tests call FontWriter directly and
 * need no window. The export test fills two alphabets and three languages, includes two of them,
 * exports, and checks each section of the parsed pack.
 */
import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;

/** The export's rules: text conversion, widths, wrapping and the layout of resources.bin. */
public class FontWriterTest {

    /**
     * Each sign ends where the next begins, so A spans 0..5 (5 wide), B spans 5..10 (5 wide) and
     * space spans 10..12 (2 wide).
     */
    static final char[] AB = { 'A', 'B', ' ' };
    static final int[] OFFSETS = { 0, 5, 10, 12 };
    /**
     * The one special sign takes its width from its base span, 0..4, which makes it 4 wide.
     */
    static final char[] SPECIALS = { '\u0105' };
    static final int[] BASE_START = { 0 }, BASE_END = { 4 };

    @Test
    public void convertTextTurnsEscapesIntoCharacters() {
        assertEquals("a\nb", FontWriter.convertText("a\\nb"));
        assertEquals("\u00e9t\u00C9", FontWriter.convertText("\\u00e9t\\u00C9"));
        assertEquals("plain", FontWriter.convertText("plain"));
        // Masking twice gives the input back, so maskText undoes itself; ResourcesBin relies on
        // this to read texts.
        assertEquals("ab", FontWriter.maskText(FontWriter.maskText("ab")));
    }

    @Test
    public void widthsCountLettersSpecialsAndSpacingAndRefuseAMissingLetter() {
        // With spacing 1 after each letter, A is 5+1, the special is 4+1 and B is 5+1, 17 in all.
        assertEquals(6 + 5 + 6, FontWriter.getTextWidth("A\u0105B", AB, SPECIALS, OFFSETS, 1, BASE_START, BASE_END));
        try {
            FontWriter.getTextWidth("AC", AB, SPECIALS, OFFSETS, 0, BASE_START, BASE_END);
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals("nie znaleziono w alfabecie litery C1", e.getMessage());
        }
    }

    @Test
    public void graphicTextWrapsAtWordsAndLines() {
        // At width 22 with no spacing, "AB BA" is 5+5+2+5+5 = 22 and fills the first line, so the
        // next "AB" starts a second line. The newline then forces "Bą" onto a third line.
        byte[][] lines = FontWriter.wrapText("AB BA AB\nB\u0105", AB, SPECIALS, OFFSETS, 0, BASE_START, BASE_END, 22);
        assertEquals(3, lines.length);
        assertArrayEquals(new byte[] { 0, 1, 2, 1, 0 }, lines[0]);
        assertArrayEquals(new byte[] { 0, 1 }, lines[1]);
        // specials are counted from -1 down
        assertArrayEquals(new byte[] { 1, -1 }, lines[2]);
        // A wrap width of 0 turns wrapping off, so the whole text stays on one line.
        assertEquals(1, FontWriter.wrapText("AB BA AB", AB, SPECIALS, OFFSETS, 0, BASE_START, BASE_END, 0).length);
    }

    @Test
    public void systemFontTextWrapsByItsAverageWidth() {
        // At 4 per character, "ala ma" is 6 characters, or 24, which fits in 30. Adding " kota"
        // would take it to 44, so "kota" moves to the next line.
        assertEquals(Arrays.asList("ala ma", "kota"), Arrays.asList(FontWriter.wrapText("ala ma kota", 4, 0, 30)));
        assertEquals(Arrays.asList("ala ma kota"), Arrays.asList(FontWriter.wrapText("ala ma kota", 4, 0, 0)));
        // A newline splits the text even when the wrap width is 0.
        assertEquals(Arrays.asList("ala", "ma kota"), Arrays.asList(FontWriter.wrapText("ala\nma kota", 4, 1, 0)));
    }

    @Test
    public void exportLaysOutHeaderAlphabetsLanguagesAndTexts() throws Exception {
        Tool.open();
        Alphabet first = Tool.alphabet(0);
        // The alphabet image is the bytes of a 12 by 7 PNG, 12 being the last offset.
        first.imageFile = Files.readAllBytes(Tool.png(12, 7).toPath());
        first.specialsImageFile = new byte[] { 1, 2, 3 };
        first.signs.setText("AB ");
        first.offsets.setText("0 5 10 12");
        first.fontHeight.setText("9");
        // The special sign is given in escaped form. Its base ends at 4, and y is -2.
        SpecialSign sign = new SpecialSign("\\u0105", first, 9);
        sign.baseOffsetEnd = 4;
        sign.y = -2;
        first.specialsPanel.add(sign);
        Tool.menu("Dodaj alfabet na koniec");
        Tool.alphabet(1).imageFile = new byte[] { 7 };
        Tool.alphabet(1).signs.setText("C");
        Tool.alphabet(1).offsets.setText("0 3");
        Tool.menu("Dodaj wersję językową", Tool.type("pl", "OK"));
        Tool.menu("Dodaj wersję językową", Tool.type("de", "OK"), Tool.choose(0, "OK"));
        LangsTab langs = (LangsTab) Tabbed.tabbed.getComponentAt(1);
        // Pressing a language entry's button includes that language in the export. Only EN (0) and
        // DE (2) are included here; PL is left out.
        for (int l : new int[] { 0, 2 })
            Tool.press(Tool.findButton(langs.getLangsAt(l), langs.getLangsAt(l).getIdJezyka()));
        langs.getLangsAt(0).text.setText("English");
        langs.getLangsAt(0).options.setSelectedIndex(0);
        // Every one of EN's 15 texts gets A followed by the escaped special sign.
        for (int t = 0; t < 15; t++)
            Tool.lang(0).getTextAt(t).text.setText("A\\u0105");
        // Text 1 switches to option 2, the second alphabet, and gets "CC", which uses that
        // alphabet's only letter.
        Tool.lang(0).getTextAt(1).options.setSelectedIndex(2);
        Tool.lang(0).getTextAt(1).text.setText("CC");
        Tool.lang(2).allAsString.setSelected(true);
        Tool.lang(2).getTextAt(0).text.setText("Hallo");
        Tool.lang(2).getTextAt(0).letterSpacing.setText("2");

        File out = Tool.temp(".bin");
        Tool.menu("Generuj nowy plik binarny", Tool.file(out));
        ResourcesBin pack = new ResourcesBin(out);

        assertEquals(2, pack.alphabets.size());
        ResourcesBin.Alphabet alphabet = pack.alphabets.get(0);
        assertArrayEquals(first.imageFile, alphabet.image);
        assertArrayEquals(new byte[] { 1, 2, 3 }, alphabet.specialsImage);
        assertEquals(9, alphabet.fontHeight);
        assertArrayEquals(new int[] { 0, 5, 10, 12 }, alphabet.offsets);
        assertEquals("AB ", alphabet.signs);
        assertEquals("\u0105", alphabet.specials);
        assertArrayEquals(new int[] { 0, 4, 0, 10, 0, -2 }, alphabet.specialOffsets.get(0));
        // The second alphabet never had a specials image, so a zero-length one is written for it.
        assertEquals(0, pack.alphabets.get(1).specialsImage.length);
        assertEquals("C", pack.alphabets.get(1).signs);

        // The header block lists only the included languages, in order, together with each entry's
        // own text.
        assertEquals(Arrays.asList("EN", "DE"), pack.langIds);
        // The entry's option index 0 is written as kind 1, a string text.
        assertEquals(1, pack.langTexts.get(0).options);
        assertEquals(Arrays.asList("English"), pack.langTexts.get(0).lines);

        assertEquals(2, pack.languages.size());
        ResourcesBin.Language en = pack.languages.get(0);
        assertEquals("EN", en.title);
        assertEquals(2, en.texts.get(0).options);
        // "A" plus the special becomes index 0 followed by -1.
        assertArrayEquals(new byte[] { 0, -1 }, en.texts.get(0).glyphs.get(0));
        assertEquals(3, en.texts.get(1).options);
        // Text 1 uses the second alphabet, where C is index 0.
        assertArrayEquals(new byte[] { 0, 0 }, en.texts.get(1).glyphs.get(0));
        ResourcesBin.Language de = pack.languages.get(1);
        assertEquals("DE", de.title);
        // all as strings: the font as a negative number, the spacing, then the text
        assertEquals(-2, de.texts.get(0).options);
        assertEquals(2, de.texts.get(0).letterSpacing);
        assertEquals("Hallo", String.join("", de.texts.get(0).lines));
    }
}
