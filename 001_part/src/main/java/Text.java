/*
 * One row of a language's text list. The upper row holds the wrap width, the font combo, the
 * system font width and the letter spacing; the lower row holds a read-only number, a delete
 * button and the text itself. The static textOptions vector backs every row's font combo and
 * starts with the system font at index 0. Typing records undo actions. The delete button asks for
 * confirmation and then removes this row's number from every language through Tabbed.tabbed.
 * saveData and readData handle the five fields in the same order.
 */
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.CaretEvent;

final class Text extends JPanel  implements DataIO,ActionListener
{
  public JTextField text;
  public JFormattedTextField wrapText;
  public JFormattedTextField systemTextWidth;// szerokość systemowej czcionki do zakodowania
  public JComboBox options;
  /**
   * Shared list of font names for all rows; index 0 is the system font, and later indices
   * correspond to alphabets (alphabet n is index n + 1).
   */
  public static Vector textOptions;
public JFormattedTextField letterSpacing;
private JTextField numerT;
/**
 * The row's position; it must be kept current through odswiezNumer, because the delete button
 * removes by this number.
 */
int numerTextu;
  /**
   * Runs once when the class loads, so textOptions exists before any constructor builds a combo
   * from it.
   */
  static
  {
    initTexts();
  }
  /**
   * Updates the displayed and stored number together, so the delete button removes the row it
   * shows.
   */
  public void odswiezNumer(int numer)
  {
  
      numerT.setText(""+numer);
      numerTextu = numer;
  }
  public Text(int numer)
  {
    numerTextu= numer;
    wrapText = JFactory.createJFormattedTextField(
      0, 3, 4);
    wrapText.setToolTipText("Wpisz 0, jeśli tekst nie ma być zawijany");
    options = new JComboBox<>(textOptions);
    // Index 1 is the entry for alphabet 0, so textOptions must hold at least one entry after the
    // system font when a row is created.
    options.setSelectedIndex(1);
    setLayout(new GridLayout(2,1));
    JPanel upper = new JPanel(new FlowLayout(FlowLayout.LEFT,1,1));
    upper.add(new JLabel(" Zawijanie: "));
    upper.add(wrapText);
    upper.add(new JLabel("   Czcionka: "));
    upper.add(options);
    upper.add(new JLabel("   Szerokość systemowej: "));
    systemTextWidth = JFactory.createJFormattedTextField(5, 1, 2);
    systemTextWidth.setToolTipText("Średnia szerokość czcionki systemowej używanej dla tego tekstu");
    upper.add(systemTextWidth);
    upper.add(new JLabel("   Odstępy: "));
    letterSpacing = JFactory.createJFormattedTextField(0, 1, 2);
    upper.add(letterSpacing);
    add(upper);
    JPanel lower = new JPanel(new FlowLayout(FlowLayout.LEFT,1,1));
    text = new JTextField();
    text.setColumns(70);
    text.setToolTipText("Wpisz \\n, aby wymusić koniec linii");
    text.addKeyListener(new KeyAdapter() {
       public void keyTyped(KeyEvent e)
       {
        // Ctrl-only shortcuts add no undo entry; keys typed with other modifiers, or with Ctrl
        // combined with another modifier, still add undo action 9 holding the field's text.
        if(e.getModifiersEx() != KeyEvent.CTRL_DOWN_MASK )
         UndoManager.addUndoAction(9,Text.this,text.getText());
       }  
     });
  numerT = new JTextField();
  numerT.setColumns(3);
  numerT.setEditable(false);
  lower.add(numerT);
  numerT.setText(""+numerTextu);
  
  JButton removeT = new JButton("-");
  removeT.addActionListener(this);
  removeT.setToolTipText("Kliknij aby usunąć ten tekst (ze wszystkich wersji językowych)");
    lower.add(removeT);
  lower.add(text);
    add(lower);
  }
  public static void initTexts()
  {
    textOptions = new Vector<>();
    textOptions.add("systemowa");
  }
 /**
  * Reads the committed value of the wrap field, not uncommitted typing; 0 means no wrapping.
  */
 public int getTextWidth()
 {
  return ((Number)wrapText.getValue()).intValue();
 }
 /**
  * The number fields are saved as their displayed text and the font as its combo index, in the
  * order readData reads them.
  */
 public void saveData(DataOutputStream dos)throws IOException
 {
  dos.writeUTF(text.getText());
  dos.writeUTF(wrapText.getText());
  dos.writeUTF(systemTextWidth.getText());
  dos.writeInt(options.getSelectedIndex());
  dos.writeUTF(letterSpacing.getText());
 }
 public void readData(DataInputStream dis)throws IOException
 {
  text.setText(dis.readUTF());
  wrapText.setText(dis.readUTF());
  // committed, so getTextWidth returns the loaded width (text that does not parse keeps the
  // previous value)
  try { wrapText.commitEdit(); } catch (ParseException e) {}
  systemTextWidth.setText(dis.readUTF());
  // JComboBox throws IllegalArgumentException if the loaded index is beyond the combo's current
  // entries.
  options.setSelectedIndex(dis.readInt());
  letterSpacing.setText(dis.readUTF());
 }  
 
 
 /**
  * Writes one line per text; a "\n" typed as the two characters stays on the same line.
  */
 public void exportujTXT(BufferedWriter out)throws IOException
 {
     out.write(text.getText());
     out.newLine();
 }

 public void importujTXT(String tekst)
 {
     System.out.println(tekst);
     text.setText(tekst);
 }
 //implementacja interfejsu do obslugi kliknieć
    @Override
    public void actionPerformed(ActionEvent e) {
    //komunikat w ramach obsługi istrzeżenia krytycznego, zeby nie kasowac przez przypadek
JPanel p = new JPanel();
p.add(new JLabel("Czy napewno chcesz usunąć tekst: "+this.numerTextu));       
// Removal uses the number stored at the time of the click, and cancelling or closing the dialog
// keeps the text.
if(JOptionPane.showOptionDialog(BPFontCreator.frame,p,"Potwierdź",0,JOptionPane.INFORMATION_MESSAGE, null, JFactory.OK_VS_CANCEL, JFactory.OK_VS_CANCEL[0]) == JOptionPane.OK_OPTION)  
  Tabbed.tabbed.removeText(numerTextu);
     }

 
 public void caretUpdate(CaretEvent e)
 {
 }
}
