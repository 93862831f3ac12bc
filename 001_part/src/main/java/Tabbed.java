/*
 * A tabbed pane whose first two tabs are fixed: the alphabet tab at index 0 and the language list
 * ("Języki") at index 1. Each later tab is one language, holding a list of texts. The constructor
 * stores itself in the static field tabbed before building the tabs, so the tabs and Text rows can
 * call back into it. Operations on texts (append, insert, remove) run over every language tab,
 * which keeps all languages at the same text count and numbering, and each operation records an
 * undo action. saveData and readData write and read, in the same order, the alphabet tab, the
 * language list, the language count, and then the title and contents of each language.
 */
import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

final class Tabbed extends JTabbedPane  implements ActionListener,DataIO
{
  /**
   * Number of fixed tabs: index KPermanentTabs - 1 is the language list, and language tabs start
   * at index KPermanentTabs.
   */
  static final int KPermanentTabs = 2;
  /**
   * Export target chosen by the user; it is null until the first export and then reused unless a
   * new file is requested.
   */
  public File outputFile;
  /**
   * Points to the most recently constructed instance; Text reaches removeText through it.
   */
  public static Tabbed tabbed;
 
 public Tabbed() 
  {
    // Must be set before initTabbs, because addJezyki and addLang pass this static field to the
    // new tabs.
    tabbed = this;
    initTabbs();
    UndoManager.init();
  }
public AlphabetTab getAlphabetTab()
{
    // Index 0 is the alphabet tab because addAlphabet runs first both in initTabbs and in
    // readData.
    return (AlphabetTab)(getComponentAt(0));
}
  public void initTabbs()
  {
    addAlphabet();
    addJezyki();
    // With only the two fixed tabs present, this takes the branch in addLang that creates a fresh
    // language with 15 texts, and it lists EN in the language tab.
    addLang("EN",false,0);
  }
private void addJezyki()
{
  add("Języki", new LangsTab(tabbed));
}
private void addAlphabet()
{
    add("alfabety", new AlphabetTab());
}

  /**
   * When a language already exists and the call is not loading from file, the new tab gets the
   * first language's text count and copies tab zKtoregoKopiowac, which is a tab index, not a
   * language index. Loading from file skips the list update because readData has already read the
   * list. For example, with tabs alphabet, Języki and EN, addLang("de", false, 2) adds a copy of
   * EN titled "DE" at index 3 and records undo action 5 with "3".
   */
  public void addLang(String langName, boolean z_pliku,int zKtoregoKopiowac)
  {
    Lang l;
    if(getComponentCount() > KPermanentTabs && !z_pliku)
    {
      l = new Lang(((Lang)getComponent(KPermanentTabs)).getTextCount(), tabbed);
      skopiujZawartosc(l,zKtoregoKopiowac);
    }
    else
      l = new Lang(15,tabbed);
    add(langName.toUpperCase(), l );
    if(!z_pliku)
    {
        LangsTab lt = (LangsTab)getComponentAt(KPermanentTabs - 1);
        lt.addLangs(langName.toUpperCase());
    }
    UndoManager.addUndoAction(5,null,""+(getTabCount()-1));

  }
  /**
   * Adds a ready-made language tab and its list entry, with no copying and no undo entry.
   */
  public void addLang(String langName, Lang newLang,Langs newLangs)
  {
    add(langName.toUpperCase(),newLang);
    LangsTab lt = (LangsTab)getComponentAt(KPermanentTabs - 1);
    lt.addLangs(newLangs);
  }
   /**
    * Copies five fields of each text from panel components 1 through getTextCount(), so component
    * 0 of each panel is skipped. The destination must have at least as many rows as the source.
    */
   public void skopiujZawartosc(Lang des, int zrodlowy)
   {
       Lang src = (Lang)getComponent(zrodlowy);
       for(int i =1; i < src.getTextCount() +1; i++)
       {
           ((Text)des.panel.getComponent(i)).text.setText(((Text)src.panel.getComponent(i)).text.getText());
           ((Text)des.panel.getComponent(i)).wrapText.setText(((Text)src.panel.getComponent(i)).wrapText.getText());
           ((Text)des.panel.getComponent(i)).systemTextWidth.setText(((Text)src.panel.getComponent(i)).systemTextWidth.getText());
           ((Text)des.panel.getComponent(i)).options.setSelectedIndex(((Text)src.panel.getComponent(i)).options.getSelectedIndex());
           ((Text)des.panel.getComponent(i)).letterSpacing.setText(((Text)src.panel.getComponent(i)).letterSpacing.getText());
       }
   }
  /**
   * Asks for a file, proposing the default name in the working directory, when a new file is
   * requested or none is set yet. Nothing is exported if no file comes back.
   */
  public void exportProject(boolean asNewFile)
  {
    if(asNewFile || (outputFile == null))
      outputFile = JFactory.saveFile(
        System.getProperty("user.dir") + File.separatorChar + BPFontCreator.DEFAULT_EXPORT_FILE_NAME,BPFontCreator.DEFAULT_EXPORT_FILE_NAME);
    if(outputFile != null)
      FontWriter.exportProject(this, outputFile);
  }
 public void saveData(DataOutputStream dos)throws IOException
 {
 this.getAlphabetTab().saveData(dos);
 LangsTab langsTab = (LangsTab)(getComponentAt(Tabbed.KPermanentTabs -1));
 langsTab.saveData(dos);

     // Only tabs after the fixed ones are counted; readData expects this int right after the
     // language list data.
     int langCount = getTabCount() - KPermanentTabs;
     dos.writeInt(langCount);
  for(int i = Tabbed.KPermanentTabs; i <  langCount + Tabbed.KPermanentTabs; i++)
  {
    dos.writeUTF(this.getTitleAt(i));
    ((Lang)this.getComponentAt(i)).saveData(dos);
  }
 }
 public void readData(DataInputStream dis)throws IOException
 {  
      // removeAll drops the fixed tabs too, so they are rebuilt before their data is read, in the
      // order saveData wrote them.
      removeAll();
     addAlphabet();
     addJezyki();
     this.getAlphabetTab().readData(dis);
 LangsTab lt = (LangsTab)getComponentAt(KPermanentTabs - 1);
 lt.readData(dis);
        int langCount = dis.readInt();
      for(int i = 0; i < langCount; i++)
      {
        String langTitle = dis.readUTF();
        // Loading mode gives each language 15 blank texts before Lang.readData fills them. Each
        // loaded language still records an undo action 5.
        addLang(langTitle,true,0);
        ((Lang)getComponent(i + KPermanentTabs)).readData(dis);
      }
 }
 
/**
 * numerZakladki is a tab index and must be KPermanentTabs or more for the cast to Lang to work.
 */
public void exportujTXT(int numerZakladki,BufferedWriter out) throws IOException
{
((Lang)getComponentAt(numerZakladki)).exportujTXT(out);
}

public void importujTXT(int numerZakladki,BufferedReader in) throws IOException
{
    System.out.println("numer zakladki to "+numerZakladki);
((Lang)getComponentAt(numerZakladki)).importujTXT(in);
}
  
  /**
   * Appends one text at the end of every language, passing the current count as its number. The
   * undo entry reads the new last index from the first language: with 15 texts it records "15".
   */
  public void addText()
  {
    for(int i =  KPermanentTabs; i < getTabCount(); i++)
      ((Lang)getComponent(i)).addText(((Lang)getComponent(i)).getTextCount());
    UndoManager.addUndoAction(4,null,
      ""+(((Lang)getComponent(KPermanentTabs)).getTextCount()-1));
  }
  
 public void addTextIn()
  {
    // The choices are the existing text numbers 0 to count - 1. The chosen number plus one is the
    // position passed to Lang.addText, so choosing 4 passes 5. Cancel changes nothing.
    int tabCount = ((Lang)getComponentAt(KPermanentTabs)).getTextCount();
    String[] langIDs = new String[tabCount];
    for(int i = 0; i < tabCount; i++)
      langIDs[i] = i+"";
    JComboBox combo = new JComboBox<>(langIDs);
    JPanel p = new JPanel(new BorderLayout(2,2));
    p.add(BorderLayout.NORTH, new JLabel("Wybierz numer tekstu, przed którym chcesz wstawić nowy tekst"));
    p.add(BorderLayout.SOUTH, combo);         
    if(JOptionPane.showOptionDialog(
      BPFontCreator.frame, p, "Dodawanie tekstu", JOptionPane.YES_NO_OPTION, JOptionPane.INFORMATION_MESSAGE, 
      null, JFactory.OK_VS_CANCEL, JFactory.OK_VS_CANCEL[0]) == JOptionPane.OK_OPTION)
    {
      for(int i =  KPermanentTabs; i < getTabCount(); i++)
        ((Lang)getComponent(i)).addText(((Lang)getComponent(i)).getTextCount(),combo.getSelectedIndex() + 1);
      UndoManager.addUndoAction(4,null,""+combo.getSelectedIndex());
    }
  }

  /**
   * A negative idTekstu asks the user for the number, and cancelling or closing the dialog removes
   * nothing. Each language records undo action 2 with its text row before the row is removed,
   * along with the number of language tabs.
   */
  public void removeText(int idTekstu)
  {
    int index = idTekstu;
    if(idTekstu<0)
    { 
        int tabCount = ((Lang)getComponentAt(KPermanentTabs)).getTextCount();
        String[] langIDs = new String[tabCount];
        for(int i = 0; i < tabCount; i++)
        langIDs[i] = i+"";
        JComboBox combo = new JComboBox<>(langIDs);
        JPanel p = new JPanel(new BorderLayout(2,2));
        p.add(BorderLayout.NORTH, new JLabel("Wybierz numer tekstu:"));
        p.add(BorderLayout.SOUTH, combo);
        if(JOptionPane.showOptionDialog(
        BPFontCreator.frame, p, "Usuwanie tekstów", JOptionPane.YES_NO_OPTION,
        JOptionPane.INFORMATION_MESSAGE, null, JFactory.OK_VS_CLOSE, JFactory.OK_VS_CLOSE[0]) ==
        JOptionPane.OK_OPTION)
         index = combo.getSelectedIndex();
        else
            return;//cancel lub zamkniecie okna
    }
    for(int i =  KPermanentTabs; i < getTabCount(); i++)
    {
      UndoManager.addUndoAction(2,((Lang)getComponent(i)).getTextAt(index),
        ""+(getTabCount()-KPermanentTabs));
      ((Lang)getComponent(i)).removeText(index);
    }
  }
//funkcja wywoływana gdy dodany/usunięty jest alfabet
//dostaje true gdy ktoś dodał(zaalokował), false gdy skasował,
//id czcionki do zaktualizowania w literach
  public void validateTexts(int alphabetId, boolean added)
  {
    // Every language updates its texts' font choices for the added or removed alphabet, and then
    // each Języki entry's font combo is updated the same way.
    for(int i =  KPermanentTabs; i < getTabCount(); i++)
      ((Lang)getComponent(i)).validateTexts(alphabetId, added);
    // the entries in Języki follow the same rule as the texts
    LangsTab lt = (LangsTab)getComponentAt(KPermanentTabs - 1);
    for(int i = 0; i < lt.getLangCount(); i++)
      Lang.validateOption(lt.getLangsAt(i).options, alphabetId, added);
  }

  /*
   * Zwraca wybrane parametry z wszystkich zakładek
   * z aktualnie wykorzystaną dla zakładek czcionką
   */
  public String getTextIdsForUndo(int index)
  {
    // Result lists, per language, the text indices whose font option matches, each group ending in
    // '/', then the matching Języki entries, e.g. "0 3 /1 /0 " for two languages.
    String retVal = "";
    for(int i =  KPermanentTabs; i < getTabCount(); i++)
    {
      Lang currentLang = ((Lang)getComponent(i));
      for(int j = 0; j < currentLang.getTextCount(); j++)
      {
        // Font option id + 1 is alphabet id (option 0 is the system font), so alphabet 0 matches
        // option 1.
        if(currentLang.getTextAt(j).options.getSelectedIndex() == (index + 1))
          retVal += (j) + " ";
      }
      // The '/' is appended even when no text matches, so the groups can be split by language tab
      // in order.
      retVal += '/';
    }
    // after the last '/', the Języki entries that use it
    LangsTab lt = (LangsTab)getComponentAt(KPermanentTabs - 1);
    for(int i = 0; i < lt.getLangCount(); i++)
      if(lt.getLangsAt(i).options.getSelectedIndex() == (index + 1))
        retVal += i + " ";
    return retVal;
  }
  
  // implementacja interfejsu obsługi zdarzenia
  public void actionPerformed(ActionEvent e)
  {
  }
}
