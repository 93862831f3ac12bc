/*
 * Parses a resources.bin into plain lists of alphabets, included-language entries and languages so
 * that tests can assert on them. The constructor reads the file front to back in a fixed order.
 * First come a header of per-language end offsets, then each alphabet's two images, then each
 * alphabet's metrics and signs, then the included languages' ids and texts, and then one block per
 * language. After the entry block and after each language block, check compares the read position
 * with the offset the header gave. Any leftover byte fails the read.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads back a resources.bin as FontWriter lays it out, checking the header's offsets on the way.
 */
final class ResourcesBin {

    /**
     * The options field carries the kind of text. A negative kind means the text is kept as
     * strings with a letter spacing, 0 or 1 means string lines, and anything higher means glyph
     * lines with a spacing.
     */
    static final class Text {
        int options;
        int letterSpacing;
        // texts kept as strings (system font or all as strings), unmasked
        List<String> lines = new ArrayList<>();
        // texts in a graphic alphabet: per line the letters' indices, specials negative
        List<byte[]> glyphs = new ArrayList<>();
    }

    static final class Language {
        String title;
        List<Text> texts = new ArrayList<>();
    }

    static final class Alphabet {
        byte[] image, specialsImage;
        int fontHeight;
        int[] offsets;
        String signs = "";
        String specials = "";
        List<int[]> specialOffsets = new ArrayList<>();
    }

    List<Alphabet> alphabets = new ArrayList<>();
    List<String> langIds = new ArrayList<>();
    List<Text> langTexts = new ArrayList<>();
    List<Language> languages = new ArrayList<>();

    private final byte[] bytes;
    private final DataInputStream in;
    /**
     * The header holds the number of bytes in front of the data that the stored offsets are
     * measured from.
     */
    private int header;

    ResourcesBin(File file) throws IOException {
        bytes = Files.readAllBytes(file.toPath());
        in = new DataInputStream(new ByteArrayInputStream(bytes));
        // The header is the language count, the size of the entry block, and one end offset for
        // each language.
        int count = in.readInt();
        int partSize = in.readInt();
        int[] ends = new int[count];
        for (int i = 0; i < count; i++)
            ends[i] = in.readInt();
        // Offsets count from the end of the header, which is two ints plus one int per language.
        // For 2 languages that is 8 + 8 = 16 bytes.
        header = 8 + 4 * count;

        // Every alphabet's images come first. A second pass over the same list then reads each
        // alphabet's metrics in the same order.
        int alphabetCount = in.readInt();
        for (int i = 0; i < alphabetCount; i++) {
            Alphabet alphabet = new Alphabet();
            alphabet.image = new byte[in.readInt()];
            in.readFully(alphabet.image);
            alphabet.specialsImage = new byte[in.readInt()];
            in.readFully(alphabet.specialsImage);
            alphabets.add(alphabet);
        }
        for (Alphabet alphabet : alphabets) {
            alphabet.fontHeight = in.readInt();
            alphabet.offsets = new int[in.readInt()];
            for (int s = 0; s < alphabet.offsets.length; s++)
                alphabet.offsets[s] = in.readInt();
            int signs = in.readInt();
            for (int s = 0; s < signs; s++)
                alphabet.signs += (char) (s ^ in.readChar());
            int specials = in.readInt();
            for (int s = 0; s < specials; s++) {
                alphabet.specials += (char) (s ^ in.readChar());
                // Each special sign carries six ints after its character.
                int[] offsets = new int[6];
                for (int o = 0; o < 6; o++)
                    offsets[o] = in.readInt();
                alphabet.specialOffsets.add(offsets);
            }
        }

        int included = in.readInt();
        for (int i = 0; i < included; i++) {
            langIds.add(in.readUTF());
            langTexts.add(readText());
        }
        // The entry block has to end exactly at partSize, measured from the end of the header.
        check(partSize);
        for (int l = 0; l < count; l++) {
            Language language = new Language();
            language.title = in.readUTF();
            int texts = in.readInt();
            for (int t = 0; t < texts; t++)
                language.texts.add(readText());
            languages.add(language);
            // Each language block has to end at that language's offset from the header.
            check(ends[l]);
        }
        if (in.available() != 0)
            throw new IOException(in.available() + " bytes left over");
    }

    private void check(int offset) throws IOException {
        // The read position is the number of bytes consumed so far minus the header.
        int position = bytes.length - in.available() - header;
        if (position != offset)
            throw new IOException("offset " + offset + " where the data is at " + position);
    }

    private Text readText() throws IOException {
        Text text = new Text();
        text.options = in.readInt();
        int kind = text.options;
        // A negative kind reads the spacing first and is then read as a string text.
        if (kind < 0) {
            text.letterSpacing = in.readInt();
            kind = 0;
        }
        if (kind <= 1) {
            int lines = in.readInt();
            for (int i = 0; i < lines; i++)
                text.lines.add(FontWriter.maskText(in.readUTF()));
        } else {
            text.letterSpacing = in.readInt();
            int lines = in.readInt();
            for (int i = 0; i < lines; i++) {
                byte[] line = new byte[in.readInt()];
                in.readFully(line);
                text.glyphs.add(line);
            }
        }
        return text;
    }
}
