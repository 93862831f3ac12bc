/*
 * Fills in every kind of project field: a graphic alphabet with a special sign, a second alphabet,
 * an included PL entry with its settings, one PL text's settings, and the menu bar's phone name
 * and comment. It then saves the project, starts a new one and opens the saved file. Each field is
 * compared after the reload.
 */
import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/** A saved project opens again with everything it held. */
public class ProjectFileTest {

    @Test
    public void saveAndOpenKeepEveryField() throws Exception {
        Tool.open();
        Alphabet alphabet = Tool.alphabet(0);
        byte[] image = Files.readAllBytes(Tool.png(12, 7).toPath());
        alphabet.imageFile = image;
        alphabet.specialsImageFile = new byte[] { 4, 5 };
        alphabet.signs.setText("AB ");
        alphabet.offsets.setText("0 5 10 12");
        alphabet.fontHeight.setText("8");
        // The special sign's x and specOffsetEnd are set directly on the component and then added
        // to the panel, so the save has to pick them up from the panel's children.
        SpecialSign sign = new SpecialSign("\u0105", alphabet, 8);
        sign.x = 3;
        sign.specOffsetEnd = 6;
        alphabet.specialsPanel.add(sign);
        Tool.menu("Dodaj alfabet na koniec");
        Tool.menu("Dodaj wersję językową", Tool.type("pl", "OK"));
        LangsTab langs = (LangsTab) Tabbed.tabbed.getComponentAt(1);
        // PL is the second language entry, and pressing its button includes it in the export; EN's
        // button is never pressed.
        Tool.press(Tool.findButton(langs.getLangsAt(1), "PL"));
        langs.getLangsAt(1).text.setText("Polski");
        langs.getLangsAt(1).options.setSelectedIndex(2);
        langs.getLangsAt(1).wrapText.setText("30");
        Text text = Tool.lang(1).getTextAt(4);
        text.text.setText("za\u017c\u00f3\u0142\u0107");
        text.wrapText.setText("40");
        text.systemTextWidth.setText("6");
        text.letterSpacing.setText("2");
        text.options.setSelectedIndex(0);
        Tool.lang(1).allAsString.setSelected(true);
        Tool.menuBar.phoneName.setText("s40");
        Tool.menuBar.comment.setText("zima");

        File project = Tool.temp(".fbp");
        Tool.menu("Zachowaj jako", Tool.file(project));
        // Starting a new project first makes sure that the values checked below come from the
        // file, not from the old window state.
        Tool.menu("Stwórz nowy");
        Tool.menu("Otwórz", Tool.file(project));

        assertEquals("s40", Tool.menuBar.phoneName.getText());
        assertEquals("zima", Tool.menuBar.comment.getText());
        assertEquals(2, Tabbed.tabbed.getAlphabetTab().getAlphabetCount());
        alphabet = Tool.alphabet(0);
        assertArrayEquals(image, alphabet.imageFile);
        assertArrayEquals(new byte[] { 4, 5 }, alphabet.specialsImageFile);
        assertEquals("AB ", alphabet.signs.getText());
        assertEquals("0 5 10 12", alphabet.offsets.getText());
        assertEquals("8", alphabet.fontHeight.getText());
        sign = (SpecialSign) alphabet.specialsPanel.getComponent(0);
        assertEquals("\u0105", sign.getName());
        assertEquals(3, sign.x);
        assertEquals(6, sign.specOffsetEnd);

        // Tab 2 is EN, so PL's tab comes back at index 3.
        assertEquals("PL", Tabbed.tabbed.getTitleAt(3));
        langs = (LangsTab) Tabbed.tabbed.getComponentAt(1);
        assertTrue(langs.getLangsAt(1).includeLang());
        assertFalse(langs.getLangsAt(0).includeLang());
        assertEquals("Polski", langs.getLangsAt(1).text.getText());
        assertEquals(2, langs.getLangsAt(1).options.getSelectedIndex());
        assertEquals(30, langs.getLangsAt(1).getTextWidth());
        text = Tool.lang(1).getTextAt(4);
        assertEquals("za\u017c\u00f3\u0142\u0107", text.text.getText());
        assertEquals("40", text.wrapText.getText());
        // The stored "40" is read back both as text and as the number getTextWidth returns.
        assertEquals(40, text.getTextWidth());
        assertEquals("6", text.systemTextWidth.getText());
        assertEquals("2", text.letterSpacing.getText());
        assertEquals(0, text.options.getSelectedIndex());
        assertTrue(Tool.lang(1).allAsString.isSelected());
        // Three options are the system font plus one for each of the two alphabets, as the export
        // test's list "systemowa", "grafika 1"... shows.
        assertEquals(3, Text.textOptions.size());
    }
}
