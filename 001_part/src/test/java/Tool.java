/*
 * Opens the tool's window once and drives it from the test thread by clicking menu items and
 * buttons on the Swing event thread. Modal dialogs would block those clicks, so a Swing timer
 * checks every 20 ms for showing dialogs. It hands each new dialog the next answer from a shared
 * queue, or hides it when the queue is empty. Tests have to queue their answers before the click
 * that opens the dialogs. The answers are consumed first in, first out, in the order the dialogs
 * appear. Helper methods build answers that type, choose, click or pick a file, and they find
 * components by type or by button label.
 */
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.function.Consumer;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * The tool's window as BPFontCreator opens it, driven as a user would: menu items are clicked,
 * and each dialog that comes up gets the next queued answer (closed when none is queued). The
 * dialogs' titles and messages are recorded.
 */
final class Tool {

    /**
     * The test thread adds to this queue and the timer takes from it, so both always lock on the
     * queue itself.
     */
    private static final Deque<Consumer<JDialog>> answers = new ArrayDeque<>();
    static final List<String> shown = java.util.Collections.synchronizedList(new ArrayList<>());

    static MenuBar menuBar;

    // the window, opened once, with a new project
    static void open() throws Exception {
        // Only the first call starts the tool and the timer. Later calls reuse the window and
        // reset it with a new project.
        if (BPFontCreator.frame == null) {
            SwingUtilities.invokeAndWait(() -> BPFontCreator.main(new String[0]));
            new Timer(20, e -> answerDialogs()).start();
        }
        menuBar = (MenuBar) BPFontCreator.frame.getJMenuBar();
        SwingUtilities.invokeAndWait(() -> menuBar.newProject());
        // Answers left over from an earlier test are dropped, so that they cannot answer this
        // test's dialogs.
        synchronized (answers) {
            answers.clear();
        }
        shown.clear();
    }

    /**
     * The timer only ever touches this list, on the event thread. It keeps each showing dialog
     * from being answered twice, and once a dialog hides it is dropped, so a dialog that shows
     * again gets a new answer.
     */
    private static final List<Window> answered = new ArrayList<>();

    // answers run later on the event thread, so that one may open a dialog of its own
    private static void answerDialogs() {
        answered.removeIf(window -> !window.isShowing());
        for (Window window : Window.getWindows())
            if (window instanceof JDialog && window.isShowing() && !answered.contains(window)) {
                JDialog dialog = (JDialog) window;
                answered.add(dialog);
                JOptionPane pane = find(dialog, JOptionPane.class);
                Consumer<JDialog> answer;
                synchronized (answers) {
                    // poll returns null when nothing is queued, and in that case the dialog is
                    // simply hidden below.
                    answer = answers.poll();
                }
                // The record is the title, followed by ": message" when the option pane's message
                // is a string. That gives entries such as "Błąd : Nie podano znaku!".
                shown.add(dialog.getTitle() + (pane != null && pane.getMessage() instanceof String ? ": " + pane.getMessage() : ""));
                SwingUtilities.invokeLater(() -> {
                    try {
                        if (answer != null)
                            answer.accept(dialog);
                        else
                            dialog.setVisible(false);
                    } catch (RuntimeException e) {
                        shown.add("answer failed: " + e);
                        dialog.setVisible(false);
                    }
                });
            }
    }

    static void answer(Consumer<JDialog> answer) {
        synchronized (answers) {
            answers.add(answer);
        }
    }

    // the button of that label (spaces round it aside)
    static Consumer<JDialog> click(String label) {
        return dialog -> findButton(dialog, label).doClick();
    }

    static Consumer<JDialog> type(String text, String label) {
        return dialog -> {
            // This fills the first text field found in the dialog, depth first.
            find(dialog, JTextField.class).setText(text);
            findButton(dialog, label).doClick();
        };
    }

    static Consumer<JDialog> choose(int index, String label) {
        return dialog -> {
            find(dialog, JComboBox.class).setSelectedIndex(index);
            findButton(dialog, label).doClick();
        };
    }

    static Consumer<JDialog> file(File file) {
        return dialog -> {
            JFileChooser chooser = find(dialog, JFileChooser.class);
            chooser.setSelectedFile(file);
            chooser.approveSelection();
        };
    }

    /**
     * The search is depth first and returns the first component of that type, or null when there
     * is none.
     */
    static <T> T find(Container container, Class<T> type) {
        for (Component child : container.getComponents()) {
            if (type.isInstance(child))
                return type.cast(child);
            if (child instanceof Container) {
                T found = find((Container) child, type);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    static AbstractButton findButton(Container container, String label) {
        for (Component child : container.getComponents()) {
            // The label is compared after trimming the button's text, so " OK " matches "OK". The
            // first match depth first wins.
            if (child instanceof AbstractButton && label.equals(((AbstractButton) child).getText().trim()))
                return (AbstractButton) child;
            if (child instanceof Container) {
                AbstractButton found = findButton((Container) child, label);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    // clicks the menu item of that text, answering its dialogs with the answers given
    @SafeVarargs
    static void menu(String text, Consumer<JDialog>... dialogAnswers) throws Exception {
        // invokeAndWait returns only after the item's handler is done, including any modal dialog
        // it shows, so the answers have to be queued before the click.
        for (Consumer<JDialog> answer : dialogAnswers)
            answer(answer);
        for (int m = 0; m < menuBar.getMenuCount(); m++) {
            JMenu menu = menuBar.getMenu(m);
            for (int i = 0; i < menu.getItemCount(); i++) {
                JMenuItem item = menu.getItem(i);
                if (item != null && item.getText().equals(text)) {
                    SwingUtilities.invokeAndWait(item::doClick);
                    return;
                }
            }
        }
        // An unknown menu text fails the test instead of doing nothing.
        throw new AssertionError("no menu item " + text);
    }

    // clicks a button in the window, answering its dialogs with the answers given
    @SafeVarargs
    static void press(AbstractButton button, Consumer<JDialog>... dialogAnswers) throws Exception {
        for (Consumer<JDialog> answer : dialogAnswers)
            answer(answer);
        SwingUtilities.invokeAndWait(button::doClick);
    }

    static Lang lang(int index) {
        // Language tabs come after the permanent tabs, so language 0 is the first tab after them.
        return (Lang) Tabbed.tabbed.getComponentAt(Tabbed.KPermanentTabs + index);
    }

    static Alphabet alphabet(int index) {
        return Tabbed.tabbed.getAlphabetTab().getAlphabetAt(index);
    }

    static File temp(String suffix) throws IOException {
        File file = File.createTempFile("tool", suffix);
        // createTempFile makes the file, and deleting it lets tests check whether the tool wrote
        // it at all.
        file.delete();
        file.deleteOnExit();
        return file;
    }

    // a PNG of width x height
    static File png(int width, int height) throws IOException {
        File file = temp(".png");
        // A new TYPE_INT_RGB image is all black, which is enough for a valid PNG of that size.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }
}
