/*
 * Covers the text-pack tool's jobs one test at a time through the window, using Tool to click
 * menus and answer dialogs and ResourcesBin to read exports. Every test starts from a new project
 * in the one shared window. Helpers fill a small alphabet, include a language in the export, and
 * reach private buttons by reflection. The tests cover saving, opening, exporting, the command
 * line, texts, languages, alphabets, search, the image and offset editors, special signs, and
 * quitting.
 */
import static org.junit.Assert.*;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;

import javax.swing.JButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Before;
import org.junit.Test;

/** One test for each job of the text-pack tool but undo, which UndoTest covers. */
public class ToolJobsTest {

    /**
     * The window stays open across tests, and each test begins with a new project and an empty
     * answer queue.
     */
    @Before
    public void newProject() throws Exception {
        Tool.open();
    }

    /**
     * Reads the named private field by reflection, so the field name has to match the class's
     * declaration.
     */
    static JButton button(Object owner, String field) throws Exception {
        java.lang.reflect.Field f = owner.getClass().getDeclaredField(field);
        f.setAccessible(true);
        return (JButton) f.get(owner);
    }

    // an alphabet of A and B, 5 pixels each, and a space of 2, with its image; texts use it
    static void fillAlphabet() throws Exception {
        // The PNG is 12 wide, which is the last offset: A spans 0..5, B spans 5..10 and space
        // spans 10..12.
        Alphabet alphabet = Tool.alphabet(0);
        Tool.press(button(alphabet, "image"), Tool.file(Tool.png(12, 7)));
        alphabet.signs.setText("AB ");
        alphabet.offsets.setText("0 5 10 12");
    }

    // the language's button in Języki, which includes it in the export
    static void include(int language) throws Exception {
        Langs langs = ((LangsTab) Tabbed.tabbed.getComponentAt(1)).getLangsAt(language);
        Tool.press(Tool.findButton(langs, langs.getIdJezyka()));
    }

    @Test
    public void windowStarts() {
        // The three tabs are the two permanent ones plus EN at index 2, and a new language starts
        // with 15 texts.
        assertTrue(BPFontCreator.frame.isShowing());
        assertEquals("Kreator tworzenia paczek z tekstami do MIDlet\u00f3w - nowy", BPFontCreator.frame.getTitle());
        assertEquals(3, Tabbed.tabbed.getTabCount());
        assertEquals("EN", Tabbed.tabbed.getTitleAt(2));
        assertEquals(15, Tool.lang(0).getTextCount());
    }

    @Test
    public void saveThenOpenOrExportFromTheCommandLine() throws Exception {
        fillAlphabet();
        Tool.lang(0).getTextAt(0).text.setText("ABBA");
        Tool.menuBar.projectName.setText("skoki");
        File project = Tool.temp(".fbp");
        Tool.menu("Zachowaj jako", Tool.file(project));
        assertTrue(project.length() > 0);
        Tool.lang(0).getTextAt(0).text.setText("BA");
        // After "Zachowaj jako", a plain save goes to the same file without asking.
        Tool.menu("Zachowaj");
        long saved = project.length();

        File out = Tool.temp(".bin");
        // A separate JVM gets the project and output paths on the command line. It has to exit
        // with 0 after writing a non-empty file, and it loads the classes from target/classes.
        Process export = new ProcessBuilder("java", "-cp", "target/classes", "BPFontCreator", project.getPath(), out.getPath())
                .inheritIO().start();
        assertEquals(0, export.waitFor());
        assertTrue(out.length() > 0);

        // Passing a project path to main opens that project in the window, and the title then
        // carries the project's name.
        SwingUtilities.invokeAndWait(() -> BPFontCreator.main(new String[] { project.getPath() }));
        Tool.menuBar = (MenuBar) BPFontCreator.frame.getJMenuBar();
        assertEquals("Kreator tworzenia paczek z tekstami do MIDlet\u00f3w - skoki", BPFontCreator.frame.getTitle());
        assertEquals("BA", Tool.lang(0).getTextAt(0).text.getText());
        // Opening the project leaves the file exactly as the last save wrote it.
        assertEquals(saved, project.length());
    }

    @Test
    public void newProjectStartsAgain() throws Exception {
        File project = Tool.temp(".fbp"), out = Tool.temp(".bin");
        Tool.menu("Zachowaj jako", Tool.file(project));
        Tool.menu("Generuj nowy plik binarny", Tool.file(out));
        Tool.menu("Dodaj alfabet na koniec");
        Tool.menu("Dodaj tekst na koniec");
        Tool.menu("Stwórz nowy");
        // the new project's files are asked for again; the old ones stay
        File newProject = Tool.temp(".fbp"), newOut = Tool.temp(".bin");
        // After "Stwórz nowy", both the save and the export ask for a file again.
        Tool.menu("Zachowaj", Tool.file(newProject));
        Tool.menu("Generuj plik binarny", Tool.file(newOut));
        assertTrue(newProject.exists() && newOut.exists());
        // The new project is the same size as the first one, so the added alphabet and text went
        // away with the old project.
        assertEquals(newProject.length(), project.length());
        assertEquals(newOut.length(), out.length());
        assertEquals(1, Tabbed.tabbed.getAlphabetTab().getAlphabetCount());
        assertEquals(15, Tool.lang(0).getTextCount());
        // Two options remain, the system font and the one alphabet.
        assertEquals(2, Tool.lang(0).getTextAt(0).options.getItemCount());
        assertEquals(2, ((LangsTab) Tabbed.tabbed.getComponentAt(1)).getLangsAt(0).options.getItemCount());
    }

    @Test
    public void openAProjectAndRefuseAnotherVersion() throws Exception {
        File project = Tool.temp(".fbp");
        Tool.lang(0).getTextAt(2).text.setText("zapisany");
        Tool.menu("Zachowaj jako", Tool.file(project));
        Tool.menu("Stwórz nowy");
        Tool.menu("Otwórz", Tool.file(project));
        assertEquals("zapisany", Tool.lang(0).getTextAt(2).text.getText());

        File old = Tool.temp(".fbp");
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(old))) {
            // The file holds only a float, 4 bytes, which the tool refuses as a project of another
            // version.
            out.writeFloat(2.0f);
        }
        Tool.menu("Otwórz", Tool.file(old));
        assertTrue(Tool.shown.contains("Niezgodność wersjii: Wersja tego projektu nie jest zgodna z wersją programu"));
        // The refused open leaves the loaded texts in place.
        assertEquals("zapisany", Tool.lang(0).getTextAt(2).text.getText());
        // the refused file is left alone by the next save
        Tool.menu("Zachowaj");
        assertEquals(4, old.length());
    }

    @Test
    public void aSaveThatFailsSaysSo() throws Exception {
        // A text of 70000 characters makes the save fail, and the failure has to come up in a
        // dialog.
        char[] longText = new char[70000];
        Arrays.fill(longText, 'a');
        Tool.lang(0).getTextAt(0).text.setText(new String(longText));
        Tool.menu("Zachowaj jako", Tool.file(Tool.temp(".fbp")));
        assertTrue(Tool.shown.stream().anyMatch(s -> s.startsWith("Błąd podczas zapisywania: Nie udało się zapisać projektu")));
    }

    @Test
    public void exportTheBinaryPackAndReportBadData() throws Exception {
        fillAlphabet();
        File out = Tool.temp(".bin");
        Tool.menu("Generuj nowy plik binarny", Tool.file(out));
        assertTrue(out.length() > 0);
        out.delete();
        // The second export reuses the file chosen before, without a dialog, and writes the
        // deleted file again.
        Tool.menu("Generuj plik binarny");
        assertTrue(out.exists());

        // Three signs need four offsets, so three offsets make the export report alphabet 1.
        Tool.alphabet(0).offsets.setText("0 5 10");
        Tool.menu("Generuj plik binarny");
        assertTrue(Tool.shown.contains("Błędny format offsetów: Liczba offsetów w alfabecie 1"));

        Tool.alphabet(0).offsets.setText("0 5 10 12");
        include(0);
        // Once EN is included, its text is exported and C is missing from the alphabet.
        Tool.lang(0).getTextAt(0).text.setText("ABC");
        Tool.menu("Generuj plik binarny");
        assertTrue(Tool.shown.stream().anyMatch(s -> s.startsWith("Błąd offsetu: java.lang.IllegalArgumentException: nie znaleziono w alfabecie litery C")));

        // a file that can't be written
        Tabbed.tabbed.outputFile = out.getParentFile();
        Tool.menu("Generuj plik binarny");
        assertTrue(Tool.shown.stream().anyMatch(s -> s.startsWith("Błąd eksportu: java.io.FileNotFoundException")));
    }

    @Test
    public void exportAndImportALanguagesTexts() throws Exception {
        Tool.lang(0).getTextAt(0).text.setText("pierwszy");
        Tool.lang(0).getTextAt(14).text.setText("ostatni");
        File txt = Tool.temp(".txt");
        // Each text becomes one line of the file, so 15 texts give 15 lines.
        Tool.menu("Eksportuj do pliku tekstowego", Tool.file(txt));
        java.util.List<String> lines = Files.readAllLines(txt.toPath());
        assertEquals(15, lines.size());
        assertEquals("pierwszy", lines.get(0));
        assertEquals("ostatni", lines.get(14));

        Tool.menu("Dodaj wersję językową", Tool.type("pl", "OK"));
        // The 16 lines are imported into the language chosen at index 1, PL. The 16th line adds a
        // text to every language, so EN grows to 16 while keeping its own first text.
        Files.write(txt.toPath(), Arrays.asList("jeden", "dwa", "", "", "", "", "", "", "", "", "", "", "", "", "", "szesnasty"));
        Tool.menu("Importuj z pliku tekstowego", Tool.file(txt), Tool.choose(1, "OK"));
        assertEquals("jeden", Tool.lang(1).getTextAt(0).text.getText());
        assertEquals("szesnasty", Tool.lang(1).getTextAt(15).text.getText());
        assertEquals(16, Tool.lang(0).getTextCount());
        assertEquals("pierwszy", Tool.lang(0).getTextAt(0).text.getText());
    }

    @Test
    public void writeTheAlphabetImageBack() throws Exception {
        fillAlphabet();
        File png = Tool.temp(".png");
        Tool.menu("Odzyskaj plik z czcionka graficzna", Tool.file(png));
        // The recovered file holds exactly the stored image bytes.
        assertArrayEquals(Tool.alphabet(0).imageFile, Files.readAllBytes(png.toPath()));
    }

    @Test
    public void propertiesNameTheTitle() throws Exception {
        // The answer sets the name while the dialog is open and then closes it, and the title
        // follows the name.
        Tool.menu("Właściwości", dialog -> {
            Tool.menuBar.projectName.setText("zima");
            Tool.click("Zamknij").accept(dialog);
        });
        assertEquals("Kreator tworzenia paczek z tekstami do MIDlet\u00f3w - zima", BPFontCreator.frame.getTitle());
    }

    @Test
    public void addAndRemoveLanguages() throws Exception {
        Tool.lang(0).getTextAt(1).text.setText("hello");
        Tool.menu("Dodaj wersję językową", Tool.type("", "OK"));
        // An empty language name is refused with an error dialog.
        assertTrue(Tool.shown.contains("Błąd : Nie podano nazwy języka!"));
        Tool.menu("Dodaj wersję językową", Tool.type("pl", "OK"));
        Tool.lang(1).getTextAt(1).text.setText("witaj");
        // Choosing 1 in the second dialog makes DE start with PL's texts, so text 1 is "witaj".
        // The tabs are then two permanent ones plus EN, PL and DE, five in all.
        Tool.menu("Dodaj wersję językową", Tool.type("de", "OK"), Tool.choose(1, "OK"));
        assertEquals(5, Tabbed.tabbed.getTabCount());
        assertEquals("DE", Tabbed.tabbed.getTitleAt(4));
        assertEquals("witaj", Tool.lang(2).getTextAt(1).text.getText());

        // Removing choice 0 takes EN away, and PL moves to tab 2.
        Tool.menu("Usuń wersję językową", Tool.choose(0, "OK"));
        assertEquals("PL", Tabbed.tabbed.getTitleAt(2));
        LangsTab langs = (LangsTab) Tabbed.tabbed.getComponentAt(1);
        // After EN is gone the entries are PL and DE. The "-" on entry 1, confirmed with OK,
        // removes DE.
        Tool.press(Tool.findButton(langs.getLangsAt(1), "-"), Tool.click("OK"));
        assertEquals(3, Tabbed.tabbed.getTabCount());
        assertEquals(1, langs.getLangCount());
        // the last language stays, by the menu or its "-" button
        Tool.menu("Usuń wersję językową", Tool.choose(0, "OK"));
        Tool.press(Tool.findButton(langs.getLangsAt(0), "-"), Tool.click("OK"));
        assertEquals(3, Tabbed.tabbed.getTabCount());
        assertEquals(1, langs.getLangCount());
    }

    @Test
    public void addInsertAndRemoveTexts() throws Exception {
        // A text added at the end goes to every language, so PL also has 16.
        Tool.menu("Dodaj wersję językową", Tool.type("pl", "OK"));
        Tool.lang(0).getTextAt(3).text.setText("trzy");
        Tool.menu("Dodaj tekst na koniec");
        assertEquals(16, Tool.lang(1).getTextCount());
        // Inserting at 3 gives an empty text there in EN and moves "trzy" to 4.
        Tool.menu("Dodaj tekst w miejsce...", Tool.choose(3, "OK"));
        assertEquals(17, Tool.lang(0).getTextCount());
        assertEquals("", Tool.lang(0).getTextAt(3).text.getText());
        assertEquals("trzy", Tool.lang(0).getTextAt(4).text.getText());
        // The "-" on one of PL's texts removes that position from every language, so "trzy" is
        // back at 3 in EN.
        Tool.press(Tool.findButton(Tool.lang(1).getTextAt(3), "-"), Tool.click("OK"));
        assertEquals("trzy", Tool.lang(0).getTextAt(3).text.getText());
        assertEquals(16, Tool.lang(1).getTextCount());
        Tool.menu("Usuń tekst", Tool.choose(3, "OK"));
        assertEquals("", Tool.lang(0).getTextAt(3).text.getText());
        assertEquals(15, Tool.lang(1).getTextCount());
    }

    @Test
    public void addInsertAndRemoveAlphabets() throws Exception {
        // EN's text 0 selects option 1, the first alphabet.
        Tool.lang(0).getTextAt(0).options.setSelectedIndex(1);
        Tool.menu("Dodaj alfabet na koniec");
        Tool.menu("Dodaj alfabet w miejsce...", Tool.choose(0, "OK"));
        AlphabetTab tab = Tabbed.tabbed.getAlphabetTab();
        // Two added alphabets make 3, and the options are the system font plus one per alphabet, 4
        // in all.
        assertEquals(3, tab.getAlphabetCount());
        assertEquals(Arrays.asList("systemowa", "grafika 1", "grafika 2", "grafika 3"), Text.textOptions);
        // the text's alphabet moved to the second place
        assertEquals(2, Tool.lang(0).getTextAt(0).options.getSelectedIndex());

        // With the first alphabet removed, the one now second has id 1. The text's selection drops
        // back to 1, and both option lists shrink to 3.
        Tool.press(Tool.findButton(tab.getAlphabetAt(0), "Usun alfabet"));
        assertEquals(2, tab.getAlphabetCount());
        assertEquals(1, tab.getAlphabetAt(1).id);
        assertEquals(3, Text.textOptions.size());
        assertEquals(3, Langs.textOptions.size());
        assertEquals(1, Tool.lang(0).getTextAt(0).options.getSelectedIndex());
        // This removal needs two answers: the choice, then an OK to confirm.
        Tool.menu("Usuń alfabet", Tool.choose(1, "OK"), Tool.click("OK"));
        assertEquals(1, tab.getAlphabetCount());
        assertEquals(2, Text.textOptions.size());
    }

    @Test
    public void languageEntriesFollowTheirAlphabet() throws Exception {
        Langs entry = ((LangsTab) Tabbed.tabbed.getComponentAt(1)).getLangsAt(0);
        Tool.menu("Dodaj alfabet na koniec");
        // The entry selects option 2, the second alphabet.
        entry.options.setSelectedIndex(2);
        Tool.menu("Dodaj alfabet w miejsce...", Tool.choose(0, "OK"));
        // Inserting an alphabet at 0 moves the entry's selection from 2 to 3.
        assertEquals(3, entry.options.getSelectedIndex());
        Tool.menu("Usuń alfabet", Tool.choose(2, "OK"), Tool.click("OK"));
        assertEquals("grafika 2", entry.options.getSelectedItem());
    }

    @Test
    public void searchAndReplace() throws Exception {
        Tool.menu("Dodaj wersję językową", Tool.type("pl", "OK"));
        Tool.lang(1).getTextAt(2).text.setText("kot");
        // Tab 2 is EN, and the search and replace below act on that tab's texts only.
        SwingUtilities.invokeAndWait(() -> Tabbed.tabbed.setSelectedIndex(2));
        Tool.lang(0).getTextAt(2).text.setText("ala ma kota");
        Tool.lang(0).getTextAt(5).text.setText("kot i kot");
        Tool.menu("Szukaj tekstu", Tool.type("kot", "Zamknij"));
        // In "ala ma kota", "kot" starts after the 7 characters of "ala ma ", and it sits in text
        // 2.
        assertTrue(Tool.shown.contains("Szukanie: Tekst znajduje się w linijce 2 na pozycji 7"));
        Tool.menu("Zamień tekst", dialog -> {
            JTextField search = Tool.find(dialog, JTextField.class);
            search.setText("kot");
            ((JTextField) search.getParent().getComponent(3)).setText("pies");
            Tool.click("Zamknij").accept(dialog);
        });
        // Each EN text has its first "kot" replaced, so "kot i kot" keeps its second one, and PL's
        // "kot" is untouched.
        assertEquals("ala ma piesa", Tool.lang(0).getTextAt(2).text.getText());
        assertEquals("pies i kot", Tool.lang(0).getTextAt(5).text.getText());
        assertEquals("kot", Tool.lang(1).getTextAt(2).text.getText());
    }

    @Test
    public void aboutBox() throws Exception {
        Tool.menu("O programie");
        assertTrue(Tool.shown.get(0).startsWith("O programie: Kombajn tekstów dla MIDletów"));
    }

    @Test
    public void imagesAndTheOffsetEditor() throws Exception {
        Alphabet alphabet = Tool.alphabet(0);
        File image = Tool.png(40, 14);
        Tool.press(button(alphabet, "image"), Tool.file(image));
        assertArrayEquals(Files.readAllBytes(image.toPath()), alphabet.imageFile);
        // A 12 by 4 PNG is loaded as the specials image, and the remove button then empties it to
        // zero length.
        Tool.press(button(alphabet, "specialsImage"), Tool.file(Tool.png(12, 4)));
        assertTrue(alphabet.specialsImageFile.length > 0);
        Tool.press(button(alphabet, "remSpecialsImage"));
        assertEquals(0, alphabet.specialsImageFile.length);

        alphabet.signs.setText("AB");
        // Starting offsets are A at 0..5 and B at 5..9.
        alphabet.offsets.setText("0 5 9");
        alphabet.fontHeight.setText("7");
        Tool.press(alphabet.editOffsets, dialog -> {
            OffsetEditor editor = Tool.find(dialog, OffsetEditor.class);
            Tool.findButton(editor, "Zoom In").doClick();
            Tool.findButton(editor, "W dół").doClick();
            Tool.findButton(editor, "B").doClick();
            try {
                JButton imageButton = button(editor, "image");
                // zoom 4, second line: a click 16 + 4 * 3 pixels in is column 3 of that line
                editor.mouseClicked(new java.awt.event.MouseEvent(imageButton, 0, 0, 0, 16 + 4 * 3, 2, 1, false));
                Tool.findButton(editor, "A").doClick();
                // dragged past the image's left edge: column 0 of the second line
                editor.mouseDragged(new java.awt.event.MouseEvent(imageButton, 0, 0, 0, -30, 2, 1, false));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            Tool.click("OK").accept(dialog);
        });
        // The second line starts at 40, so column 3 sets B to 43 and column 0 sets A to 40. The
        // end offset 9 is untouched, and the field is written with a trailing space.
        assertEquals("40 43 9 ", alphabet.offsets.getText());
    }

    @Test
    public void specialSigns() throws Exception {
        Alphabet alphabet = Tool.alphabet(0);
        Tool.press(button(alphabet, "image"), Tool.file(Tool.png(20, 7)));
        Tool.press(button(alphabet, "specialsImage"), Tool.file(Tool.png(12, 4)));
        alphabet.signs.setText("AB");
        alphabet.offsets.setText("0 5 10");
        JButton add = button(alphabet, "addSpecial");
        // An empty sign is refused, and nothing is added to the panel.
        Tool.press(add, Tool.type("", "OK"));
        assertTrue(Tool.shown.contains("Błąd : Nie podano znaku!"));
        assertEquals(0, alphabet.specialsPanel.getComponentCount());
        Tool.press(add, Tool.type("\u0105", "OK"));
        SpecialSign sign = (SpecialSign) alphabet.specialsPanel.getComponent(0);

        String[] endAfterCancel = new String[1];
        // Dialogs take the answers in the order they appear. The sign dialog comes first, then the
        // first base choice, which is cancelled, then the second base choice, which picks 1 for B
        // at 5..10, and last the picker that "..." opens.
        Tool.press(button(sign, "sign"), dialog -> {
            // a cancelled base choice leaves the base offsets alone
            Tool.findButton(dialog, "Pobierz ofsety podstawy").doClick();
            endAfterCancel[0] = sign.bOffsetEnd.getText();
            Tool.findButton(dialog, "Pobierz ofsety podstawy").doClick();
            Tool.findButton(dialog, "...").doClick();
            Tool.findButton(dialog, "+").doClick();
            sign.yField.setText("-2");
            Tool.click("OK").accept(dialog);
        }, Tool.click("Anuluj"), Tool.choose(1, "OK"), dialog -> {
            SpecialSignGetOffset picker = Tool.find(dialog, SpecialSignGetOffset.class);
            // The picker clicks at 16 + 3 × 2 and, after END, at 16 + 3 × 6. They set the special
            // sign's start to 2 and its end to 6.
            picker.mouseClicked(new java.awt.event.MouseEvent(picker, 0, 0, 0, 16 + 3 * 2, 1, 1, false));
            Tool.findButton(picker, "END").doClick();
            picker.mouseClicked(new java.awt.event.MouseEvent(picker, 0, 0, 0, 16 + 3 * 6, 1, 1, false));
            Tool.click("OK").accept(dialog);
        });
        assertEquals(5, sign.baseOffsetStart);
        assertEquals(10, sign.baseOffsetEnd);
        assertEquals(2, sign.specOffsetStart);
        assertEquals(6, sign.specOffsetEnd);
        assertEquals(-2, sign.y);
        assertEquals("10", endAfterCancel[0]);

        Tool.press(button(sign, "delete"));
        assertEquals(0, alphabet.specialsPanel.getComponentCount());
    }

    @Test
    public void languagesAndTextSettingsReachTheExport() throws Exception {
        fillAlphabet();
        Tool.menu("Dodaj wersję językową", Tool.type("pl", "OK"));
        include(1);
        assertTrue(((LangsTab) Tabbed.tabbed.getComponentAt(1)).getLangsAt(1).includeLang());
        Text text = Tool.lang(1).getTextAt(0);
        text.text.setText("AB BA AB");
        // The graphic text wraps at 25 with 1 pixel of spacing, and the system text below wraps at
        // 30.
        text.wrapText.setText("25");
        text.letterSpacing.setText("1");
        Text system = Tool.lang(1).getTextAt(1);
        system.options.setSelectedIndex(0);
        system.text.setText("ala ma kota");
        system.systemTextWidth.setText("4");
        system.wrapText.setText("30");

        File out = Tool.temp(".bin");
        Tool.menu("Generuj nowy plik binarny", Tool.file(out));
        ResourcesBin pack = new ResourcesBin(out);
        assertEquals(1, pack.languages.size());
        ResourcesBin.Language pl = pack.languages.get(0);
        assertEquals("PL", pl.title);
        // All 15 texts are exported, not only the two edited here.
        assertEquals(15, pl.texts.size());
        // "AB BA AB" with 1 pixel after each letter is 42 wide: "AB BA" and "AB" within 25
        assertEquals(2, pl.texts.get(0).options);
        assertEquals(1, pl.texts.get(0).letterSpacing);
        assertEquals(2, pl.texts.get(0).glyphs.size());
        assertArrayEquals(new byte[] { 0, 1 }, pl.texts.get(0).glyphs.get(1));
        // At 4 per character, "ala ma" is 24 and fits in 30. With " kota" the line would be 44, so
        // "kota" wraps. Option index 0 is written as kind 1.
        assertEquals(1, pl.texts.get(1).options);
        assertEquals(Arrays.asList("ala ma", "kota"), pl.texts.get(1).lines);
    }

    @Test
    public void aWidthOfMoreDigitsThanItsFieldIsRefused() throws Exception {
        Text text = Tool.lang(0).getTextAt(0);
        text.wrapText.setText("1234");
        // as the field commits when it loses focus
        try {
            text.wrapText.commitEdit();
            fail("committed");
        } catch (java.text.ParseException e) {
            // The refused value leaves the text's width at 0.
            assertEquals(0, text.getTextWidth());
        }
    }

    @Test
    public void quitAsksToExportThenToSave() throws Exception {
        fillAlphabet();
        File project = Tool.temp(".fbp");
        File out = Tool.temp(".bin");
        Tool.menu("Zachowaj jako", Tool.file(project));
        // With the project file gone and an output set, quitting has to write both again.
        project.delete();
        Tabbed.tabbed.outputFile = out;
        // Two OK answers are queued, the first for the export question and the second for the save
        // question.
        Tool.answer(Tool.click("OK"));
        Tool.answer(Tool.click("OK"));
        SecurityManager before = System.getSecurityManager();
        // This manager turns exit into an exception that invokeAndWait passes on wrapped, and it
        // lets every other permission through, restoring the old manager included.
        System.setSecurityManager(new SecurityManager() {
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }

            public void checkPermission(java.security.Permission permission) {
            }
        });
        try {
            Tool.menu("Zakończ");
            fail("no exit");
        } catch (java.lang.reflect.InvocationTargetException e) {
            assertEquals("exit 0", e.getCause().getMessage());
        } finally {
            System.setSecurityManager(before);
        }
        assertTrue(out.length() > 0);
        assertTrue(project.length() > 0);
        assertFalse(BPFontCreator.frame.isShowing());
        // The window is opened only once for all tests, so it is shown again for the tests that
        // follow.
        SwingUtilities.invokeAndWait(() -> BPFontCreator.frame.setVisible(true));
    }
}
