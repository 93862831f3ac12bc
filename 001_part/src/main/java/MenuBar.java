/*
 * Builds the application's menu bar and carries out every menu command: project lifecycle,
 * language tabs, texts, graphical alphabets, text import and export, undo, search and replace, and
 * exit. Each item reports to actionPerformed, which matches the event source against the item
 * fields, runs the command against the shared Tabbed.tabbed container, and then revalidates it.
 * Tabs below KPermanentTabs are fixed; language tabs start at index KPermanentTabs, so every
 * language combo index is shifted by that amount to get a tab index. A project file holds a float
 * version, then the phone name, project name and comment as UTF strings, then Tabbed's own data.
 * saveData writes the version and readData expects it already consumed by openProject, so these
 * three methods must keep the same field order.
 */
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

/**
 * Serves as the listener for every menu and item it creates, and writes and reads the project
 * header through saveData and readData.
 */
class MenuBar extends JMenuBar implements ActionListener, DataIO {

    // number of fixed tabs that precede the language tabs
    final int KPermanentTabs = 2;


    /**
     * Field initializers run in textual order, so fileMenu exists and is already attached to this
     * bar before the four items below are created inside it.
     */
    private JMenu
            fileMenu = createMenu("Projekt", KeyEvent.VK_R, this),
            editMenu,
            helpMenu;
    /**
     * Only the first four items are built here; the rest are built in the constructor, and each
     * menu's item order follows creation order because createMenuItem appends.
     */
    private JMenuItem
            newProject = createMenuItem("Stwórz nowy", "newProject", "Stwórz całkiem nowy projekt", KeyEvent.VK_N, fileMenu),
            openProject = createMenuItem("Otwórz", "openProject", "Otwórz istniejący projekt, aby go edytować", KeyEvent.VK_O, fileMenu),
            saveProject = createMenuItem("Zachowaj", "saveProject", "Zachowaj aktualny projekt, by go można było w przyszłości edytować", KeyEvent.VK_S, fileMenu),
            saveProjectAs = createMenuItem("Zachowaj jako", "saveProjectAs", "Zachowaj aktualny projekt, by go można było w przyszłości edytować", 0, fileMenu),

            exportProject,
            exportProjectAs,
            exportTXT,
            importTXT,
            properties, exitProgram,
            addLang,
            removeLang,
            addText,
            addTextIn,
            removeText,
            addAlphabet,
            addAlphabetIn,
            removeAlphabet,
            about,
            saveAlphabet,
            undo,
            search,
            replace;

    /**
     * These fields hold the project properties: the properties dialog edits them in place,
     * saveData and readData store them, and newProject resets them.
     */
    public JTextField
            phoneName,
            projectName,
            comment;


    /**
     * Target of a plain save; null makes the next save ask for a file. It is set by a successful
     * open or a file chooser and cleared by newProject and by a failed open.
     */
    private File projectFile;


    /**
     * Continues the file menu after the items made by the field initializers, then builds the edit
     * and help menus; createMenu appends each menu to the bar, so they appear in the order built
     * here.
     */
    public MenuBar() {
        fileMenu.addSeparator();
        exportProject = createMenuItem("Generuj plik binarny", "exportProject", "Przetwórz aktualne dane, by wygenerować skompilowany plik z danymi", KeyEvent.VK_P, fileMenu);
        exportProjectAs = createMenuItem("Generuj nowy plik binarny", "exportProjectAs", "Przetwórz aktualne dane, by wygenerować skompilowany plik z danymi", 0, fileMenu);
        fileMenu.addSeparator();
        exportTXT = createMenuItem("Eksportuj do pliku tekstowego", "exportProjectAs", "Wyrzuca teksty z wybranej zakladki do pliku tekstowego", 0, fileMenu);
        importTXT = createMenuItem("Importuj z pliku tekstowego", "exportProjectAs", "Importuje teksty z pliku tekstowego do wybranej zakladki", 0, fileMenu);
        saveAlphabet = createMenuItem("Odzyskaj plik z czcionka graficzna", "exportProjectAs", "Powoduje zapisanie do pliku png obrazka z wybranym alfabetem", 0, fileMenu);
        fileMenu.addSeparator();
        properties = createMenuItem("Właściwości", "properties", "", KeyEvent.VK_W, fileMenu);
        fileMenu.addSeparator();
        // createMenuItem exempts VK_F4 from the Ctrl modifier, so this item's accelerator is the
        // bare F4 key.
        exitProgram = createMenuItem("Zakończ", "exit", "", KeyEvent.VK_F4, fileMenu);

        editMenu = createMenu("Edycja", KeyEvent.VK_E, this);

        addLang = createMenuItem("Dodaj wersję językową", "addLang", "Dodaje nową zakładkę, by można było dodać nowe teksty i ustawienia dla nowego języka", KeyEvent.VK_D, editMenu);
        removeLang = createMenuItem("Usuń wersję językową", "removeLang", "Usuwa istniejącą zakładkę z bieżącego projektu", KeyEvent.VK_U, editMenu);
        editMenu.addSeparator();
        addText = createMenuItem("Dodaj tekst na koniec", "addText", "Dodaje komponent do wszystkich zakładek pozwalający na dodanie nowego tekstu", KeyEvent.VK_T, editMenu);
        addTextIn = createMenuItem("Dodaj tekst w miejsce...", "addTextIn", "Dodaje komponent do wszystkich zakładek pozwalający na dodanie nowego tekstu", KeyEvent.VK_R, editMenu);
        removeText = createMenuItem("Usuń tekst", "removeText", "Usuwa ostatni komponent teksu z w wszystkich zakładek", KeyEvent.VK_K, editMenu);
        editMenu.addSeparator();
        addAlphabet = createMenuItem("Dodaj alfabet na koniec", "addAlphabet", "Dodaje komponent do wszystkich zakładek pozwalający na dodanie nowego graficznego alfabetu", KeyEvent.VK_A, editMenu);
        addAlphabetIn = createMenuItem("Dodaj alfabet w miejsce...", "addAlphabetIn", "Dodaje komponent do wszystkich zakładek pozwalający na dodanie nowego graficznego alfabetu", KeyEvent.VK_Q, editMenu);
        removeAlphabet = createMenuItem("Usuń alfabet", "removeAlphabet", "Usuwa ostatni komponent alfabetu graficznego z w wszystkich zakładek", KeyEvent.VK_L, editMenu);
        editMenu.addSeparator();
        undo = createMenuItem("Undo", "addText", "robi undo i juz", KeyEvent.VK_Z, editMenu);
        search = createMenuItem("Szukaj tekstu", "addAlphabetIn", "Szuka podanego tekstu", KeyEvent.VK_F, editMenu);
        replace = createMenuItem("Zamień tekst", "addAlphabetIn", "Zamienia podany tekst na inny", KeyEvent.VK_B, editMenu);

        helpMenu = createMenu("Pomoc", KeyEvent.VK_P, this);
        // Only VK_F4 is exempt from Ctrl, so this accelerator is Ctrl+F1.
        about = createMenuItem("O programie", "about", "", KeyEvent.VK_F1, helpMenu);


        // These defaults are the same values newProject restores.
        phoneName = new JTextField("series60");
        projectName = new JTextField("nowy");

        comment = new JTextField();

    }


    /**
     * A keyEvent of 0 means no mnemonic. The menu registers this class as its listener; JMenu is a
     * JMenuItem, so the cast in actionPerformed still holds for its events, which match no branch
     * and only revalidate.
     */
    private JMenu createMenu(String text, int keyEvent, JComponent contener) {
        JMenu myMenu = new JMenu(text);
        if (keyEvent != 0)
            myMenu.setMnemonic(keyEvent);
        myMenu.addActionListener(this);
        contener.add(myMenu);
        return myMenu;
    }

    /**
     * The icon comes from JFactory.createImageIcon(imgId). A keyEvent of 0 gives no accelerator;
     * any other key is bound with Ctrl, except VK_F4, which is bound bare. For example, VK_S
     * becomes Ctrl+S.
     */
    private JMenuItem createMenuItem(String text, String imgId, String toolTip, int keyEvent, JMenu contener) {
        JMenuItem myMenuItem = new JMenuItem(text, JFactory.createImageIcon(imgId));
        myMenuItem.setToolTipText(toolTip);
        if (keyEvent != 0)
            myMenuItem.setAccelerator(KeyStroke.getKeyStroke(keyEvent, (keyEvent == KeyEvent.VK_F4) ? 0 : ActionEvent.CTRL_MASK));
        myMenuItem.addActionListener(this);
        contener.add(myMenuItem);
        return myMenuItem;
    }


    /**
     * Lists the titles of the language tabs. With 5 tabs, tabs 2 to 4 fill langIDs[0] to
     * langIDs[2], so combo index i stands for tab i + KPermanentTabs and for entry i in the
     * LangsTab.
     */
    private void removeLang() {
        int tabCount = Tabbed.tabbed.getTabCount();
        // the last language stays
        if (tabCount == KPermanentTabs + 1) return;
        String langIDs[] = new String[tabCount - KPermanentTabs];
        for (int i = KPermanentTabs; i < tabCount; i++)
            langIDs[i - KPermanentTabs] = Tabbed.tabbed.getTitleAt(i);
        JComboBox combo = new JComboBox(langIDs);

        JPanel p = new JPanel(new BorderLayout(2, 2));
        p.add("North", new JLabel("Wybierz język:"));
        p.add("South", combo);
        int decision = JOptionPane.showOptionDialog(BPFontCreator.frame, p, "Usuwanie języka", JOptionPane.YES_NO_OPTION, JOptionPane.INFORMATION_MESSAGE, null, JFactory.OK_VS_CLOSE, JFactory.OK_VS_CLOSE[0]);
        if (decision == JOptionPane.YES_OPTION) {
            // Both undo records are taken before removeTabAt, while the tab's component and title
            // can still be read: first the LangsTab entry, then the tab itself with its title.
            UndoManager.addUndoAction(-1, ((LangsTab) Tabbed.tabbed.getComponent(KPermanentTabs - 1)).getLangsAt(combo.getSelectedIndex()), "");
            UndoManager.addUndoAction(3, Tabbed.tabbed.getComponent(combo.getSelectedIndex() + KPermanentTabs), Tabbed.tabbed.getTitleAt(combo.getSelectedIndex() + KPermanentTabs));
            Tabbed.tabbed.removeTabAt(combo.getSelectedIndex() + KPermanentTabs);
            // The LangsTab is the last fixed tab, at index KPermanentTabs - 1. It is updated by
            // name, using langIDs collected before the tab was removed.
            LangsTab lt = (LangsTab) Tabbed.tabbed.getComponentAt(KPermanentTabs - 1);
            lt.removeLang(langIDs[combo.getSelectedIndex()]);
            // Once only one language tab is left, removal is disabled, which matches the early
            // return at the top.
            if (Tabbed.tabbed.getComponentCount() == KPermanentTabs + 1) removeLang.setEnabled(false);
        }
    }

    /**
     * Asks for a language name. The key listener consumes further typed characters once the field
     * holds three, so typing cannot make the name longer than three characters.
     */
    private void addLang() {
        final JTextField textField = new JTextField() ;
        textField.addKeyListener(new KeyAdapter() {
            @Override
            public void keyTyped(KeyEvent e) {
                if (textField.getText().length() >= 3) {
                    e.consume();
                }
            }
        });
        JPanel p = new JPanel(new BorderLayout(2, 2));
        p.add("North", new JLabel("Podaj pełną nazwę języka:"));
        p.add("South", textField);
        int decision = JOptionPane.showOptionDialog(BPFontCreator.frame, p, "Dodawanie języka", JOptionPane.YES_NO_OPTION, JOptionPane.INFORMATION_MESSAGE, null, JFactory.OK_VS_CLOSE, JFactory.OK_VS_CLOSE[0]);
        if (decision == JOptionPane.YES_OPTION) {
            String langName = textField.getText();
            // An empty name only shows an error, and nothing is added.
            if (langName.length() == 0) {
                JOptionPane.showOptionDialog(BPFontCreator.frame, "Nie podano nazwy języka!", "Błąd ", JOptionPane.YES_NO_OPTION, JOptionPane.INFORMATION_MESSAGE, null, JFactory.CLOSE, JFactory.CLOSE[0]);
            } else {
                // With two or more languages the user picks the tab to pass to addLang as the
                // third argument. With one language, that single tab at KPermanentTabs is passed.
                if (Tabbed.tabbed.getComponentCount() > KPermanentTabs + 1) {
                    chooseCopySourceAndAddLang(textField.getText());
                } else {
                    Tabbed.tabbed.addLang(textField.getText(), false, KPermanentTabs);
                }
                // As soon as a second language exists, removal is enabled again.
                if (Tabbed.tabbed.getComponentCount() > KPermanentTabs + 1) removeLang.setEnabled(true);
            }
        }
    }

    /**
     * Combo index i maps to tab i + KPermanentTabs, as in removeLang. Any answer other than OK
     * adds no language.
     */
    private void chooseCopySourceAndAddLang(String langName) {
        int tabCount = Tabbed.tabbed.getTabCount();
        String langIDs[] = new String[tabCount - KPermanentTabs];
        for (int i = KPermanentTabs; i < tabCount; i++)
            langIDs[i - KPermanentTabs] = Tabbed.tabbed.getTitleAt(i);
        JComboBox combo = new JComboBox(langIDs);

        JPanel p = new JPanel(new BorderLayout(2, 2));
        p.add("North", new JLabel("Wybierz język z ktorego skopiowac teksty:"));
        p.add("South", combo);
        int decision = JOptionPane.showOptionDialog(BPFontCreator.frame, p, "Kopiowanie", JOptionPane.YES_NO_OPTION, JOptionPane.INFORMATION_MESSAGE, null, JFactory.OK_VS_CLOSE, JFactory.OK_VS_CLOSE[0]);
        if (decision == JOptionPane.YES_OPTION) {
            Tabbed.tabbed.addLang(langName, false, combo.getSelectedIndex() + KPermanentTabs);
        }
    }

    /**
     * AlphabetTab.removeAlphabet returns -1 when nothing was removed; in that case nothing changes
     * and no message is shown.
     */
    private void removeAlphabet() {

        int index = Tabbed.tabbed.getAlphabetTab().removeAlphabet();
        if (index != -1) {
            if (Tabbed.tabbed.getAlphabetTab().getAlphabetCount() == 0)
                removeAlphabet.setEnabled(false);
            JOptionPane.showOptionDialog(BPFontCreator.frame, "Tekstom z usuniętym alfabetem został przyporządkowany alfabet\n 'poprzedzający' ten usunięty.", "Usuwanie alfabetu", JOptionPane.YES_NO_OPTION, JOptionPane.INFORMATION_MESSAGE, null, JFactory.OK_VS_CLOSE, JFactory.OK_VS_CLOSE[0]);
        }
    }

    /**
     * Appends at the position equal to the current count, then records undo code 8 with the new
     * alphabet's index. With 3 alphabets it inserts at 3, the count becomes 4, and the undo stores
     * "3".
     */
    private void addAlphabet() {

        Tabbed.tabbed.getAlphabetTab().addAlphabet(Tabbed.tabbed.getAlphabetTab().getAlphabetCount());
        if (Tabbed.tabbed.getAlphabetTab().getAlphabetCount() != 0) removeAlphabet.setEnabled(true);

        UndoManager.addUndoAction(8, null, "" + (Tabbed.tabbed.getAlphabetTab().getAlphabetCount() - 1));

    }

    /**
     * The combo lists "0" to "count-1", and the chosen index is the position the new alphabet is
     * inserted before. With no alphabets the combo is empty and getSelectedIndex returns -1, which
     * is the value passed on.
     */
    private void addAlphabetIn() {

        int alphabetCount = Tabbed.tabbed.getAlphabetTab().getAlphabetCount();
        String alphabetIDs[] = new String[alphabetCount];
        for (int i = 0; i < alphabetCount; i++)
            alphabetIDs[i] = i + "";
        JComboBox combo = new JComboBox(alphabetIDs);

        JPanel p = new JPanel(new BorderLayout(2, 2));
        p.add("North", new JLabel("Wybierz numer alfabetu, przed którym chcesz wstawić nowy alfabet"));
        p.add("South", combo);
        int decision = JOptionPane.showOptionDialog(BPFontCreator.frame, p, "Dodawanie alfabetu", JOptionPane.YES_NO_OPTION, JOptionPane.INFORMATION_MESSAGE, null, JFactory.OK_VS_CANCEL, JFactory.OK_VS_CANCEL[0]);
        if (decision == JOptionPane.YES_OPTION) {
            Tabbed.tabbed.getAlphabetTab().addAlphabetIn(combo.getSelectedIndex());

            // Uses the same undo code 8 as addAlphabet, storing the position the new alphabet now
            // occupies.
            UndoManager.addUndoAction(8, null, "" + combo.getSelectedIndex());

            if (Tabbed.tabbed.getAlphabetTab().getAlphabetCount() != 0) removeAlphabet.setEnabled(true);
        }
    }

    /**
     * The dialog shows the shared fields themselves, so edits remain whichever button closes it.
     * The frame title is then refreshed from the project name.
     */
    public void showProperties() {
        JPanel panel = new JPanel(new GridLayout(3, 2));
        panel.add(new JLabel("Model telefonu: "));
        panel.add(phoneName);
        panel.add(new JLabel("Nazwa projektu: "));
        panel.add(projectName);
        panel.add(new JLabel("Komentarz: "));
        panel.add(comment);
        JOptionPane.showOptionDialog(BPFontCreator.frame, panel, "Właściwości projektu", JOptionPane.YES_NO_OPTION, JOptionPane.INFORMATION_MESSAGE, null, JFactory.CLOSE, JFactory.CLOSE[0]);
        BPFontCreator.frame.setProjectTitle(projectName.getText());
    }

    /**
     * A null file, as returned when the chooser is cancelled, does nothing.
     */
    public void openProject(File file) {
        if (file != null) {
            // The file becomes the save target only once it is read; a refused or unreadable file
            // is never overwritten by the next save.
            try (DataInputStream dis = new DataInputStream(new FileInputStream(file))) {

                // project files start with the version they were written by
                float version = dis.readFloat();
                // The version is compared exactly against BPFontCreator.VERSION, which saveData
                // writes.
                if (version != BPFontCreator.VERSION) {
                    JOptionPane.showOptionDialog(BPFontCreator.frame, "Wersja tego projektu nie jest zgodna z wersją programu", "Niezgodność wersjii", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE, null, JFactory.CLOSE, JFactory.CLOSE[0]);
                } else {
                    // readData starts reading just after the version float that was read above.
                    readData(dis);
                    projectFile = file;
                    BPFontCreator.frame.setProjectTitle(projectName.getText());
                    // Called after the project data has been replaced, as newProject also does.
                    UndoManager.init();
                }
            } catch (Exception e) {
                // a failed read may have replaced part of the project, so the next save asks for
                // a file
                projectFile = null;
                // Exception is caught rather than only IOException, so runtime failures inside
                // readData are also reported here.
                JOptionPane.showOptionDialog(BPFontCreator.frame, "Nie udało się otworzyć projektu\n" + e.toString(), "Błąd podczas otwierania", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE, null, JFactory.CLOSE, JFactory.CLOSE[0]);
            }
        }
    }

    /**
     * Asks for a file when saving as new or when no file is known. The suggested name is
     * projectName_phoneName plus the extension, for example "nowy_series60." followed by
     * PROJECT_FILE_EXTENSION. Cancelling the chooser leaves projectFile null, so nothing is
     * written and the next plain save asks again.
     */
    public void saveProject(boolean asNewFile) {

        if (asNewFile || (projectFile == null))
            projectFile = JFactory.saveFile(projectName.getText() + "_" + phoneName.getText() + "." + BPFontCreator.PROJECT_FILE_EXTENSION, BPFontCreator.PROJECT_FILE_EXTENSION);

        if (projectFile != null) {
            // FileOutputStream overwrites an existing file from the start; try-with-resources
            // closes the stream even when saveData throws.
            try (DataOutputStream dos = new DataOutputStream(new FileOutputStream(projectFile.getAbsolutePath()))) {
                saveData(dos);
            } catch (IOException e) {
                JOptionPane.showOptionDialog(BPFontCreator.frame, "Nie udało się zapisać projektu\n" + e.toString(), "Błąd podczas zapisywania", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE, null, JFactory.CLOSE, JFactory.CLOSE[0]);
            }
        }
    }

    /**
     * Tabs are removed and the static Text and Langs data reset before initTabbs rebuilds the
     * tabs.
     */
    public void newProject() {
        Tabbed.tabbed.removeAll();
        Text.initTexts();
        Langs.initTexts();
        Tabbed.tabbed.initTabbs();

        phoneName.setText("series60");
        projectName.setText("nowy");
        BPFontCreator.frame.setProjectTitle("nowy");
        comment.setText("");
        projectFile = null;
        // Clears both the save target and Tabbed's output file, so both the next save and the next
        // export ask for a file.
        Tabbed.tabbed.outputFile = null;
        UndoManager.init();
    }

    /**
     * The order of the header fields here is the order readData reads them; Tabbed's data always
     * follows the header.
     */
    public void saveData(DataOutputStream dos) throws IOException {

        dos.writeFloat(BPFontCreator.VERSION);
        dos.writeUTF(phoneName.getText());
        dos.writeUTF(projectName.getText());
        dos.writeUTF(comment.getText());
        Tabbed.tabbed.saveData(dos);
    }

    /**
     * Reads in saveData's order but skips the version, because openProject has already read and
     * checked it.
     */
    public void readData(DataInputStream dis) throws IOException {
        phoneName.setText(dis.readUTF());
        projectName.setText(dis.readUTF());
        comment.setText(dis.readUTF());
        Tabbed.tabbed.readData(dis);
    }


    /**
     * The output file is opened, and so created or emptied, before the language is chosen. Closing
     * the language dialog without OK leaves the file empty.
     */
    public void exportujTXT() {
        File plikTXT = JFactory.saveFile(projectName.getText() + "_" + phoneName.getText() + ".txt", "txt");
        if (plikTXT != null) {
            try (BufferedWriter out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(plikTXT.getAbsoluteFile()), "UTF-8"))) {
                int tabCount = Tabbed.tabbed.getTabCount();
                // A choice is offered only when there is more than one language tab; otherwise the
                // single tab at KPermanentTabs is exported.
                if (tabCount > KPermanentTabs + 1) {
                    String langIDs[] = new String[tabCount - KPermanentTabs];
                    for (int i = KPermanentTabs; i < tabCount; i++)
                        langIDs[i - KPermanentTabs] = Tabbed.tabbed.getTitleAt(i);
                    JComboBox combo = new JComboBox(langIDs);
                    JPanel p = new JPanel(new BorderLayout(2, 2));
                    p.add("North", new JLabel("Wybierz język:"));
                    p.add("South", combo);
                    int decision = JOptionPane.showOptionDialog(BPFontCreator.frame, p, "Eksportowanie języka do pliku tekstowego", JOptionPane.YES_NO_OPTION, JOptionPane.INFORMATION_MESSAGE, null, JFactory.OK_VS_CLOSE, JFactory.OK_VS_CLOSE[0]);
                    if (decision == JOptionPane.YES_OPTION) {
                        Tabbed.tabbed.exportujTXT(combo.getSelectedIndex() + KPermanentTabs, out);
                    }
                } else {
                    Tabbed.tabbed.exportujTXT(KPermanentTabs, out);
                }

            } catch (IOException e) {
                JOptionPane.showOptionDialog(BPFontCreator.frame, "Nie udało się wyeksportować tekstu\n" + e.toString(), "Błąd podczas zapisywania", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE, null, JFactory.CLOSE, JFactory.CLOSE[0]);
            }
        }
    }

    /**
     * Uses the same language selection as exportujTXT and reads UTF-8 text into the chosen tab.
     */
    public void importujTXT() {
        File plikTXT = JFactory.loadFile(null);
        if (plikTXT != null) {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(plikTXT), "UTF-8"))) {
                int tabCount = Tabbed.tabbed.getTabCount();
                if (tabCount > KPermanentTabs + 1) {
                    String langIDs[] = new String[tabCount - KPermanentTabs];
                    for (int i = KPermanentTabs; i < tabCount; i++)
                        langIDs[i - KPermanentTabs] = Tabbed.tabbed.getTitleAt(i);
                    JComboBox combo = new JComboBox(langIDs);
                    JPanel p = new JPanel(new BorderLayout(2, 2));
                    p.add("North", new JLabel("Wybierz język:"));
                    p.add("South", combo);
                    int decision = JOptionPane.showOptionDialog(BPFontCreator.frame, p, "Importowanie z pliku tekstowego", JOptionPane.YES_NO_OPTION, JOptionPane.INFORMATION_MESSAGE, null, JFactory.OK_VS_CLOSE, JFactory.OK_VS_CLOSE[0]);
                    if (decision == JOptionPane.YES_OPTION) {
                        Tabbed.tabbed.importujTXT(combo.getSelectedIndex() + KPermanentTabs, in);
                    }
                } else {
                    Tabbed.tabbed.importujTXT(KPermanentTabs, in);
                }

            } catch (Exception e) {
                JOptionPane.showOptionDialog(BPFontCreator.frame, "Nie udało się zaimportowac tekstu\n" + e.toString(), "Błąd podczas otwierania", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE, null, JFactory.CLOSE, JFactory.CLOSE[0]);
            }
        }
    }


    /**
     * Suggests "czcionka.png" and lets the AlphabetTab write the image bytes into the stream.
     */
    public void zapiszAlfabet() {

        File plik = JFactory.saveFile("czcionka.png", "png");
        if (plik != null) {
            try (DataOutputStream dos = new DataOutputStream(new FileOutputStream(plik.getAbsolutePath()))) {

                Tabbed.tabbed.getAlphabetTab().zapiszAlfabet(dos);

            } catch (IOException e) {
                JOptionPane.showOptionDialog(BPFontCreator.frame, "Nie udało się zapisać obrazka\n" + e.toString(), "Błąd podczas zapisywania", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE, null, JFactory.CLOSE, JFactory.CLOSE[0]);
            }
        }

    }

    /**
     * Each item is matched by identity against the fields. After any command the tabbed container
     * is revalidated so that added or removed components are laid out again.
     */
    public void actionPerformed(ActionEvent e) {
        JMenuItem o = (JMenuItem) e.getSource();
        if (o == newProject) newProject();
        else if (o == openProject) openProject(JFactory.loadFile(BPFontCreator.PROJECT_FILE_EXTENSION));
        else if (o == saveProject) saveProject(false);
        else if (o == saveProjectAs) saveProject(true);
        else if (o == exportProject) Tabbed.tabbed.exportProject(false);
        else if (o == exportProjectAs) Tabbed.tabbed.exportProject(true);
        else if (o == properties) showProperties();
        else if (o == exitProgram) quit();
        else if (o == addLang) addLang();
        else if (o == removeLang) removeLang();
        else if (o == addText) {
            Tabbed.tabbed.addText();
        } else if (o == addTextIn) {
            Tabbed.tabbed.addTextIn();
        } else if (o == removeText) {
            Tabbed.tabbed.removeText(-1);
        } else if (o == addAlphabet) {
            addAlphabet();
        } else if (o == addAlphabetIn) {
            addAlphabetIn();
        } else if (o == removeAlphabet) {
            removeAlphabet();
        } else if (o == about) {
            JOptionPane.showOptionDialog(BPFontCreator.frame, "Kombajn tekstów dla MIDletów\nwersja 2.1\nKontakt techniczny:\nsupport@studio.example\n\nSTUDIO", "O programie", JOptionPane.YES_NO_OPTION, JOptionPane.INFORMATION_MESSAGE, null, JFactory.CLOSE, JFactory.CLOSE[0]);
        } else if (o == exportTXT) {
            exportujTXT();
        } else if (o == importTXT) {
            importujTXT();
        } else if (o == saveAlphabet) {
            zapiszAlfabet();
        } else if (o == undo) {

            UndoManager.makeUndo();
            // an undone removal can bring a second language back
            if (Tabbed.tabbed.getComponentCount() > KPermanentTabs + 1) removeLang.setEnabled(true);

        }else if (o ==replace){
            replace();
        }else if (o==search){
            search();
        }



        Tabbed.tabbed.validate();

    }

    /** The language whose tab is open, or null when another tab is. */
    private Lang openLang() {
        Component open = Tabbed.tabbed.getSelectedComponent();
        return open instanceof Lang ? (Lang) open : null;
    }

    /**
     * Searches the texts of the open language tab (none when another tab is open) after the
     * dialog closes, whichever button was used. Only the first matching text is selected and
     * reported, at the first occurrence. An empty search string matches the first text at
     * position 0.
     */
    public void search(){
        Lang lang = openLang();
        if (lang == null) return;
        JPanel panel = new JPanel(new GridLayout(1, 2));
        panel.add(new JLabel("Szukane: "));
        JTextField searchName = new JTextField();
        panel.add(searchName);

        JOptionPane.showOptionDialog(BPFontCreator.frame, panel, "Szukanie", JOptionPane.YES_NO_OPTION, JOptionPane.INFORMATION_MESSAGE, null, JFactory.CLOSE, JFactory.CLOSE[0]);

        for (int i=0; i<lang.getTextCount();i++){
            String c = lang.getTextAt(i).text.getText();
            // Prints each text as it is checked to standard output.
            System.out.println(i +"Try "+ c);

            // contains guards indexOf, so start is never -1. For the text "abcab" and the search
            // "ab", start is 0 and end is 2; the reported line is the zero-based text index i.
            if (c.contains(searchName.getText())){
                System.out.println("Find");
                int start = c.indexOf(searchName.getText());
                int end = start+searchName.getText().length();
                // Selects the match inside that text's component, so it stays highlighted after
                // the message box closes.
                lang.getTextAt(i).text.select(start, end);
                JOptionPane.showOptionDialog(BPFontCreator.frame, "Tekst znajduje się w linijce " + i + " na pozycji " + start, "Szukanie", JOptionPane.YES_NO_OPTION, JOptionPane.INFORMATION_MESSAGE, null, JFactory.CLOSE, JFactory.CLOSE[0]);
                break;
            }
        }
    }

    /**
     * In every text of the open language tab, only the first occurrence is replaced. For
     * example, "abcab" with "ab" replaced by "X" becomes "Xcab". An empty search string inserts
     * the replacement at the start of every text.
     */
    public void replace(){
        Lang lang = openLang();
        if (lang == null) return;
        JPanel panel = new JPanel(new GridLayout(2, 2));
        panel.add(new JLabel("Szukane: "));
        JTextField searchName = new JTextField();
        panel.add(searchName);
        panel.add(new JLabel("Zamień na: "));
        JTextField replaceName = new JTextField();
        panel.add(replaceName);

        JOptionPane.showOptionDialog(BPFontCreator.frame, panel, "Zamiana tekstu", JOptionPane.YES_NO_OPTION, JOptionPane.INFORMATION_MESSAGE, null, JFactory.CLOSE, JFactory.CLOSE[0]);

        for (int i=0; i<lang.getTextCount();i++){
            String c = lang.getTextAt(i).text.getText();
            System.out.println(i +"Try "+ c);

            // Unlike search, the loop does not stop, so each text in the tab gets its own
            // first-occurrence replacement.
            if (c.contains(searchName.getText())){
                System.out.println("Find");
                int start = c.indexOf(searchName.getText());
                int end = start+searchName.getText().length();
                // Splicing with substring treats the search string literally; replaceFirst would
                // read it as a regular expression.
                String d = c.substring(0,start);
                String e = c.substring(end);
                c = d+replaceName.getText()+e;
                lang.getTextAt(i).text.setText(c);
            }

        }
    }


    /**
     * Asks first whether to generate the project and then whether to save it. Only the first
     * option, OK, triggers each action. The program exits in every case, even when the save is
     * cancelled or fails, and the method always returns 0.
     */
    public int quit() {
        int decision;
        decision = JOptionPane.showOptionDialog(BPFontCreator.frame, "Czy chcesz wygenerować projekt przed wyjściem?", "Błąd ", JOptionPane.YES_NO_OPTION, JOptionPane.INFORMATION_MESSAGE, null, JFactory.OK_VS_CANCEL, JFactory.OK_VS_CANCEL[0]);
        if (decision == JOptionPane.YES_OPTION) {
            Tabbed.tabbed.exportProject(false);
        }
        decision = JOptionPane.showOptionDialog(BPFontCreator.frame, "Czy chcesz zapisać projekt przed wyjściem?", "Błąd ", JOptionPane.YES_NO_OPTION, JOptionPane.INFORMATION_MESSAGE, null, JFactory.OK_VS_CANCEL, JFactory.OK_VS_CANCEL[0]);
        if (decision == JOptionPane.YES_OPTION) {
            saveProject(false);
        }
        BPFontCreator.exit();
        return 0;
    }

}
