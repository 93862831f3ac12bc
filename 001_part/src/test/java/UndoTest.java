/*
 * Each test opens a fresh project, makes edits through the menus, buttons, text documents or key
 * listeners, then chooses Undo one or more times and checks that texts, tabs, language counts,
 * special signs and font choices came back as they were. Steps are taken back newest first, one
 * per Undo. The last tests check the history's limit and that Undo with nothing recorded changes
 * nothing.
 */
import static org.junit.Assert.*;

import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.SwingUtilities;

import org.junit.Before;
import org.junit.Test;

/** Edycja > Undo takes back each recorded step, codes 0-9 of UndoManager. */
public class UndoTest {

    /**
     * Runs before every test, so each one starts from a newly opened project with 15 texts in the
     * first language.
     */
    @Before
    public void newProject() throws Exception {
        Tool.open();
    }

    /**
     * Each call chooses the menu item once, taking back one recorded step.
     */
    static void undo() throws Exception {
        Tool.menu("Undo");
    }

    @Test
    public void alphabetSignsAndOffsets() throws Exception {
        Alphabet alphabet = Tool.alphabet(0);
        // typed a character at a time
        SwingUtilities.invokeAndWait(() -> {
            try {
                // The three inserts run on the event thread and are three separate steps. Undone
                // newest first, the offsets lose "0", then the signs go from "AB" to "A", then to
                // "".
                alphabet.signs.getDocument().insertString(0, "A", null);
                alphabet.signs.getDocument().insertString(1, "B", null);
                alphabet.offsets.getDocument().insertString(0, "0", null);
            } catch (javax.swing.text.BadLocationException e) {
                // The lambda given to invokeAndWait is a Runnable and cannot throw the checked
                // exception, so it is wrapped.
                throw new AssertionError(e);
            }
        });
        undo();
        assertEquals("", alphabet.offsets.getText());
        undo();
        assertEquals("A", alphabet.signs.getText());
        undo();
        assertEquals("", alphabet.signs.getText());
    }

    @Test
    public void removedTextGoesBackToEachLanguage() throws Exception {
        Tool.menu("Dodaj wersję językową", Tool.type("pl", "OK"));
        Tool.menu("Dodaj wersję językową", Tool.type("de", "OK"), Tool.choose(0, "OK"));
        String[] names = { "one", "jeden", "eins" };
        // Every language gets a different text at position 4, so the undo has to restore each
        // language's own content, not copy one.
        for (int l = 0; l < 3; l++)
            Tool.lang(l).getTextAt(4).text.setText(names[l]);
        Tool.menu("Usuń tekst", Tool.choose(4, "OK"));
        // The project starts with 15 texts; after the removal the third language has 14.
        assertEquals(14, Tool.lang(2).getTextCount());
        undo();
        for (int l = 0; l < 3; l++) {
            assertEquals(15, Tool.lang(l).getTextCount());
            assertEquals(names[l], Tool.lang(l).getTextAt(4).text.getText());
            // Besides its content, the restored text keeps its number 4 in every language.
            assertEquals(4, Tool.lang(l).getTextAt(4).numerTextu);
        }
    }

    @Test
    public void removedAndAddedLanguages() throws Exception {
        Tool.menu("Dodaj wersję językową", Tool.type("pl", "OK"));
        Tool.lang(1).getTextAt(0).text.setText("witaj");
        Tool.menu("Usuń wersję językową", Tool.choose(1, "OK"));
        // After the removal three tabs remain; the undo brings the language's tab back at index 3,
        // titled "PL" though "pl" was typed, with its text intact.
        assertEquals(3, Tabbed.tabbed.getTabCount());
        undo();
        assertEquals("PL", Tabbed.tabbed.getTitleAt(3));
        assertEquals("witaj", Tool.lang(1).getTextAt(0).text.getText());
        assertEquals(2, ((LangsTab) Tabbed.tabbed.getComponentAt(1)).getLangCount());

        Tool.menu("Dodaj wersję językową", Tool.type("de", "OK"), Tool.choose(0, "OK"));
        undo();
        // Undoing the added "de" leaves four tabs and two languages, so only the newest step was
        // taken back.
        assertEquals(4, Tabbed.tabbed.getTabCount());
        assertEquals(2, ((LangsTab) Tabbed.tabbed.getComponentAt(1)).getLangCount());
    }

    @Test
    public void addedTextAndTypedText() throws Exception {
        Tool.menu("Dodaj tekst w miejsce...", Tool.choose(2, "OK"));
        // Adding a text at the chosen place raises the count from 15 to 16; the undo brings it
        // back to 15.
        assertEquals(16, Tool.lang(0).getTextCount());
        undo();
        assertEquals(15, Tool.lang(0).getTextCount());

        Text text = Tool.lang(0).getTextAt(3);
        text.text.setText("ab");
        // a key typed reaches the field's listener before the field takes the letter
        KeyEvent typed = new KeyEvent(text.text, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, 'c');
        for (java.awt.event.KeyListener listener : text.text.getKeyListeners())
            listener.keyTyped(typed);
        // The letter is added only after the listeners have seen the key, as a real key press
        // would; undo returns the field to "ab", its text before the key.
        text.text.setText("abc");
        undo();
        assertEquals("ab", text.text.getText());
    }

    @Test
    public void removedSpecialSign() throws Exception {
        Alphabet alphabet = Tool.alphabet(0);
        // The character is typed into the dialog that the addSpecial button opens, adding one
        // special sign.
        Tool.press(ToolJobsTest.button(alphabet, "addSpecial"), Tool.type("\u0119", "OK"));
        SpecialSign sign = (SpecialSign) alphabet.specialsPanel.getComponent(0);
        Tool.press(ToolJobsTest.button(sign, "delete"));
        assertEquals(0, alphabet.specialsPanel.getComponentCount());
        undo();
        // assertSame requires the very same component to come back, not a new one built like it.
        assertSame(sign, alphabet.specialsPanel.getComponent(0));
    }

    @Test
    public void removedAlphabetGivesItsTextsTheirFontBack() throws Exception {
        // Only text 1 uses option 1; every other text uses option 0.
        for (int t = 0; t < 15; t++)
            Tool.lang(0).getTextAt(t).options.setSelectedIndex(t == 1 ? 1 : 0);
        assertEquals("1 /0 ", Tabbed.tabbed.getTextIdsForUndo(0));

        Tool.menu("Dodaj alfabet na koniec");
        Tool.lang(0).getTextAt(2).options.setSelectedIndex(2);
        Tool.lang(0).getTextAt(3).options.setSelectedIndex(2);
        // Removing alphabet 1 moves texts 2 and 3 from option 2 back to option 1; the undo gives
        // both option 2 again, leaves text 1 on option 1 and returns the option list to 3 entries.
        Tool.menu("Usuń alfabet", Tool.choose(1, "OK"), Tool.click("OK"));
        assertEquals(1, Tool.lang(0).getTextAt(2).options.getSelectedIndex());
        undo();
        assertEquals(2, Tabbed.tabbed.getAlphabetTab().getAlphabetCount());
        assertEquals(1, Tool.lang(0).getTextAt(1).options.getSelectedIndex());
        assertEquals(2, Tool.lang(0).getTextAt(2).options.getSelectedIndex());
        assertEquals(2, Tool.lang(0).getTextAt(3).options.getSelectedIndex());
        assertEquals(3, Text.textOptions.size());

        // code 8: the added alphabet goes again
        undo();
        assertEquals(1, Tabbed.tabbed.getAlphabetTab().getAlphabetCount());
        assertEquals(2, Text.textOptions.size());
    }

    @Test
    public void removedAlphabetGivesLanguageEntriesTheirFontBack() throws Exception {
        Tool.menu("Dodaj alfabet na koniec");
        Langs entry = ((LangsTab) Tabbed.tabbed.getComponentAt(1)).getLangsAt(0);
        // The language entry on tab 1 follows the same rule as texts: moved to option 1 by the
        // removal and back to option 2 by the undo.
        entry.options.setSelectedIndex(2);
        Tool.menu("Usuń alfabet", Tool.choose(1, "OK"), Tool.click("OK"));
        assertEquals(1, entry.options.getSelectedIndex());
        undo();
        assertEquals(2, entry.options.getSelectedIndex());
    }

    @Test
    public void languageBroughtBackCanBeRemovedAgain() throws Exception {
        Tool.menu("Dodaj wersję językową", Tool.type("pl", "OK"));
        Tool.menu("Usuń wersję językową", Tool.choose(1, "OK"));
        undo();
        // The restored language must be removable again; the tab count drops back to 3.
        Tool.menu("Usuń wersję językową", Tool.choose(1, "OK"));
        assertEquals(3, Tabbed.tabbed.getTabCount());
    }

    @Test
    public void theOldestStepGoesWholeWhenTheHistoryIsFull() throws Exception {
        Tool.menu("Dodaj wersję językową", Tool.type("pl", "OK"));
        Tool.menu("Usuń wersję językową", Tool.choose(1, "OK"));
        Text text = Tool.lang(0).getTextAt(0);
        KeyEvent typed = new KeyEvent(text.text, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, 'a');
        // 39 typed letters push out the added language, then the removal's two entries together
        for (int i = 0; i < 39; i++) {
            for (java.awt.event.KeyListener listener : text.text.getKeyListeners())
                listener.keyTyped(typed);
            text.text.setText(text.text.getText() + "a");
        }
        // Forty undos, one more than the letters typed, empty the field. The tab count staying at
        // 3 shows that the removal can no longer be taken back.
        for (int i = 0; i < 40; i++)
            undo();
        assertEquals("", text.text.getText());
        assertEquals(3, Tabbed.tabbed.getTabCount());
    }

    @Test
    public void emptyHistoryDoesNothing() throws Exception {
        undo();
        // Undo on an empty history must not show anything in Tool.shown or change the texts.
        assertTrue(Tool.shown.isEmpty());
        assertEquals(15, Tool.lang(0).getTextCount());
    }
}
