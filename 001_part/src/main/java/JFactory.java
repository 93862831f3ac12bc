import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.io.File;
import java.text.DecimalFormat;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.ScrollPaneConstants;
import javax.swing.text.NumberFormatter;

/**
 Klasa fabryki komponentów.

 Na jej podstawie możliwe jest tworzenie różnych komponentów z zaimplementowanymi
 m. in. ActionListener'ami
 */

abstract class JFactory {

    // Tablice komunikatów do okienek dialogowych
    public static final Object[] CLOSE = { "Zamknij" };
    /**
     * Index 0 maps to YES_OPTION and index 1 to NO_OPTION in showOptionDialog. saveFile makes
     * "Zamknij" the default, so pressing Enter on the overwrite prompt does not overwrite.
     */
    public static final Object[] OK_VS_CLOSE = { "   OK   " , "Zamknij" };
    /**
     * "OK" answers YES_OPTION (0) and "Anuluj" answers NO_OPTION (1).
     */
    public static final Object[] OK_VS_CANCEL = { "OK" , "Anuluj" };

    // Rozmiar czcionki
    public static final int FONT_SIZE = 13;
    // Główna czcionka
    public static final Font FONT = new Font("Arial", Font.BOLD, FONT_SIZE);
    // Czcionka używana dla 'mono' komponentów
    public static final Font MONO_FONT = new Font("Courier New", Font.BOLD, FONT_SIZE);

    /**
     Metoda ustawia ograniczenia komponentu w danym miejscu w GridBagLayout

     @param c Obiekt GridBagConstraints
     @param g Obiekt GridBagLayout
     @param comp Komponent, dla którego ustawiane są ograniczenia
     @param x GridX
     @param y GridY
     @param width GridWidth
     @param height GridHeight
     @param weightX WeightX
     @param weightY WeightY
     @param anchor Anchor
     @param fill Fill

     @return Ten sam komponent
     */
    public static JComponent buildGrid(GridBagConstraints c,
                                GridBagLayout g,
                                JComponent comp,
                                int x,
                                int y,
                                int width,
                                int height,
                                int weightX,
                                int weightY,
                                int anchor,
                                int fill)
    {
        // Every field is set on each call, so a shared constraints object carries nothing over
        // from the previous component. The int weights widen to double.
        c.gridx = x; c.gridy = y; c.gridwidth = width; c.gridheight = height;
        c.weightx = weightX; c.weighty = weightY;
        // Fixed padding: one pixel of internal padding and a 2 px gap on every side.
        c.anchor = anchor; c.ipadx = 1; c.ipady = 1; c.insets = new Insets(2, 2, 2, 2);
        c.fill = fill;

        // GridBagLayout stores a copy of the constraints, so c can be reused at once. The
        // component still has to be added to the container that uses g.
        g.setConstraints(comp, c); // ustaw ograniczenia dla komponentu
        return comp;
    }

    public static JComponent buildGrid(GridBagConstraints c,
                                GridBagLayout g,
                                JComponent comp,
                                int x,
                                int y,
                                int width,
                                int height,
                                int weightX,
                                int weightY)
    {
        // Defaults: centered, and stretched to fill its cell both ways.
        return buildGrid(c, g, comp, x, y, width, height, weightX, weightY, GridBagConstraints.CENTER, GridBagConstraints.BOTH);
    }

    public static JComponent buildGrid(GridBagConstraints c,
                                GridBagLayout g,
                                JComponent comp,
                                int x,
                                int y,
                                int width,
                                int height,
                                int weightX,
                                int weightY,
                                int anchor)
    {
        // Fill defaults to BOTH, so the anchor only matters where fill leaves spare room.
        return buildGrid(c, g, comp, x, y, width, height, weightX, weightY, anchor, GridBagConstraints.BOTH);
    }

        /**
     Metoda pomocnicza - tworzy obiekt JButton
     @param caption Napis na przycisku
     @param image Nazwa pliku obrazka (bez rozszerzenia .gif)
     @param tip Podpowiedź
     @param listener ActionListener
     @param mnemo Klawisz 'mnemo' (klawisz z klwiszem ALT)

     @return Obiekt typu JButton
     */
    public static JButton createJButton(String caption, String image, String tip, ActionListener listener, int mnemo)
    {
        // image must name a .gif resource at the classpath root (see createImageIcon).
        JButton button = new JButton(createImageIcon(image));
        formatAbstractButton(button, caption, tip, listener, mnemo);

        return button;
    }

    /**
     Metoda pomocnicza - tworzy obiekt JToggleButton
     @param caption Napis na przycisku
     @param image Nazwa pliku obrazka (bez rozszerzenia .gif)
     @param tip Podpowiedź
     @param listener ActionListener
     @param mnemo Klawisz 'mnemo' (klawisz z klawiszem ALT)

     @return Obiekt typu JToggleButton
     */
    public static JToggleButton createJToggleButton(String caption, String image, String tip, ActionListener listener, int mnemo)
    {
        JToggleButton button = new JToggleButton(createImageIcon(image));
        formatAbstractButton(button, caption, tip, listener, mnemo);

        return button;
    }

    /**
     Metoda pomocnicza
     Formatuje dany obiekt typu AbstractButton (metody JButton i JToggleButton
     wywoluja ją i formatują podstawowe właściwości komponentów
     */
    protected static void formatAbstractButton(AbstractButton button, String caption, String tip, ActionListener listener, int mnemo)
    {
        // A null caption leaves an icon-only button.
        if(caption != null) button.setText(caption);
        // A null tip shows no tooltip.
        button.setToolTipText(tip);		//tip
        button.addActionListener(listener);	//listener
        // 0 means no mnemonic. Any other value is taken as a key code for the ALT shortcut.
        if(mnemo != 0) button.setMnemonic(mnemo);	// mnemo
        button.setFont(FONT); //ustaw czcionke
        // Margins are 2 px top and bottom and 8 px left and right.
        button.setMargin(new Insets(2, 8, 2, 8));
    }

    /**
     Metoda buduje JTextField

     @param length Długość pola

     @return Obiekt typu JTextField
     */
    public static JTextField createJTextField(int length)
    {
        // length/2 is integer division, so odd lengths round down: 7 gives 3 columns.
        JTextField textField = new JTextField(Math.round(length/2));
        return textField;
    }

    /**
     Buduje obiekt typu JTextArea z zawijaniem wierszy

     @return Obiekt typu JTextArea
     */
    public static JTextArea createJTextArea()
    {
        JTextArea textArea = new JTextArea();
        // Lines break at word boundaries instead of mid-word.
        textArea.setWrapStyleWord(true);
        textArea.setLineWrap(true);
        return textArea;
    }

    /**
     Metoda buduje obiekt JFormattedTextField, z możliwościa wpisania liczb
     całoliczbowych z podanego zakresu

     @param initValue Wartość początkowa
     @param maxDigits Maksymalna ilość cyfr
     @param columns Ilość kolumn

     @return Obiekt typu JFormattedTextField
     */
    public static JFormattedTextField createJFormattedTextField(int initValue, int maxDigits, int columns)
    {
        // Uses the default-locale pattern, so longer values may show grouping separators.
        DecimalFormat df = new DecimalFormat();
        df.setMinimumIntegerDigits(1);
        df.setMaximumIntegerDigits(maxDigits);
        df.setMaximumFractionDigits(0);
        df.setMinimumFractionDigits(0);
        // A value of more than maxDigits digits is refused: with maxDigits 3, 1234 does not
        // commit and the field goes back to its last value.
        NumberFormatter nf = new NumberFormatter(df);
        int limit = (int) Math.pow(10, maxDigits) - 1;
        nf.setMinimum(-limit);
        nf.setMaximum(limit);
        JFormattedTextField textFormatted = new JFormattedTextField(nf);
        // A value is committed from the start, so getValue() is never null afterwards.
        textFormatted.setValue(initValue);
        textFormatted.setColumns(columns);
        // On focus loss, text that does not parse reverts to the last committed value.
        textFormatted.setFocusLostBehavior(JFormattedTextField.COMMIT_OR_REVERT);
        textFormatted.setFont(FONT);
        return textFormatted;
    }

    /**
     Metoda tworzy obiekt typu JLabel

     @param caption Napis do wyświetlenia
     @param icon nazwa pliku obrazka (bez rozszerzenia .gif)

     @return Obiekt typu JLabel
     */
    public static JLabel createJLabel(String caption, String icon)
    {
        // Not focusable, so keyboard traversal skips labels.
        JLabel label = new JLabel(caption, JLabel.LEFT);
        label.setFocusable(false);
        // A null icon gives a text-only label.
        if(icon != null) label.setIcon(createImageIcon(icon));
        label.setFont(FONT);

        return label;
    }

    /**
     Metoda tworzy obrazek

     @param icon Nazwa obrazka (bez rozszerzenia .gif)

     @return Obiekt typu ImageIcon
     */
    public static ImageIcon createImageIcon(String icon)
    {
        // The leading "/" resolves from the classpath root, not from the package. ".gif" is
        // appended, so pass "open" for "/open.gif".
        return new ImageIcon(JFactory.class.getResource("/" + icon + ".gif"));
    }

    /**
     Metoda pomocnicza - tworzy obiekt klasy JScrollPane

     @param component Komponent opakowywany w JScrollPane

     @return Obiekt typu JScrollPane
     */
    public static JScrollPane createJScrollPane(JComponent component)
    {
        JScrollPane scrollPane = new JScrollPane(component,
                                                 ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
                                                 ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        // Sets 15 px per arrow click or wheel unit, and overrides any increment the view itself
        // supplies. The horizontal bar keeps its default.
        scrollPane.getVerticalScrollBar().setUnitIncrement(15);
        scrollPane.setWheelScrollingEnabled(true); // scroll'owanie kółkiem
        return scrollPane;
    }

    /**
     Metoda pomocnicza - tworzy JTable
     @param data Dane
     @param keys Tytuły kolumn

     @return Tabela
     */
    public static JTable createJTable(Object[][] data, Object[] keys)
    {
        JTable table = new JTable(data, keys);
        table.setFont(FONT);
        table.setDragEnabled(false);
        // Dragging a column border takes width only from the next column, so the total table width
        // stays the same.
        table.setAutoResizeMode(JTable.AUTO_RESIZE_NEXT_COLUMN);

        return table;
    }

    // Metoda pomocnicza tworzy okienko wskazywania plików
    private static JFileChooser createFileChooser(String extension)
    {
        // Starts in the working directory.
        JFileChooser chooser = new JFileChooser(System.getProperty("user.dir"));
        if(extension != null)
        {
            chooser.setFileFilter(new myFileFilter(extension));
            chooser.setAcceptAllFileFilterUsed(false);
        }

        // Ustaw tryb zaznaczania na FILES_ONLY
        chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        // Opcja 'MultiSelection'
        chooser.setMultiSelectionEnabled(false);
        // This runs unconditionally, so the "all files" choice is never offered, whatever the
        // extension.
        chooser.setAcceptAllFileFilterUsed(false);

        return chooser;
    }

    /**
     Metoda zwraca wybrany plik (sprawdza czy istnieje)

     @return Plik lub null
     */
    public static File loadFile(String extension)
    {
        File file = null;
        // Utwórz okienko
        JFileChooser chooser = createFileChooser(extension);
        chooser.setDialogTitle("Wybierz plik do otwarcia");

        // The same chooser is shown again each time, so it reopens in the last visited directory.
        // Cancelling or closing it ends the loop.
        while(chooser.showDialog(BPFontCreator.frame, "Otwórz") == JFileChooser.APPROVE_OPTION)
        {
            file = chooser.getSelectedFile(); // wybrany plik
            // Only "Anuluj" (NO_OPTION) stops the search. "OK" or closing the prompt
            // (CLOSED_OPTION, -1) reopens the chooser.
            if(file.exists()) return file;
            else if(JOptionPane.showOptionDialog(BPFontCreator.frame,
                                                 "Taki plik nie istnieje,\nczy chcesz wybrać inny?",
                                                 "Plik nie istnieje",
                                                 JOptionPane.YES_NO_OPTION,
                                                 JOptionPane.WARNING_MESSAGE,
                                                 null,
                                                 OK_VS_CANCEL,
                                                 OK_VS_CANCEL[0]) == JOptionPane.NO_OPTION)
                break;
        }

        // null means the user gave up without choosing an existing file.
        return null;
    }

    /**
     Metoda zwraca wybrany plik (jeśli istnieje, pyta o nadpisanie)

     @return Plik lub null
     */
    public static File saveFile(String def, String extension)
    {
        File file = null;

        // Utwórz okienko
        JFileChooser chooser = createFileChooser(extension);
        chooser.setDialogTitle("Wybierz nazwę pliku, do którego dane mają być zapisane");
        // def is the suggested name. It must not be null, because new File(null) throws
        // NullPointerException.
        chooser.setSelectedFile(new File(def));

        while(chooser.showDialog(BPFontCreator.frame, "Zapisz") == JFileChooser.APPROVE_OPTION)
        {
            file = chooser.getSelectedFile();
            // Only "OK" (YES_OPTION) accepts an existing file. "Zamknij" or closing the prompt
            // reopens the chooser. Nothing is created or written here.
            if(!file.exists()) return file;
            else if(JOptionPane.showOptionDialog(BPFontCreator.frame,
                                                 "Taki plik już istnieje,\nczy na pewno chcesz zapisać dane?",
                                                 "Plik już istnieje",
                                                 JOptionPane.YES_NO_OPTION,
                                                 JOptionPane.WARNING_MESSAGE,
                                                 null,
                                                 OK_VS_CLOSE,
                                                 OK_VS_CLOSE[1]) == JOptionPane.YES_OPTION)
                return file;
        }
        // null means the chooser was cancelled.
        return null;
    }
}
