import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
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

/**
 Klasa przechowujaca dane wersji jezykowej tekstu
 */
final class Langs extends JPanel implements DataIO, FocusListener, ActionListener {

    static {initTexts();} 

	/**
	 Szerokosc zawijania tekstu
	 */
	public JFormattedTextField wrapText;
	/**
	 Rozwijana lista z czcionkami w danym tekscie
	 */
	public JComboBox options;
	/**
	 Vector z czcionkami
	 */
	public static Vector textOptions;

	/**
	 Przycisk z id jezyka, przelacza dolaczanie jezyka przy eksporcie
	 */
	private JButton idButton;
	
	/**
	 Id jezyka
	 */
	String idJezyka;
	/**
	 Pole tekstowe w ktorym wpisuje sie tekst
	 */
	public JTextField text;
	
	/**
	 Szerokosc czcionki systemowej i odstepy miedzy literami
	 */
	public JFormattedTextField systemTextWidth, letterSpacing;
	
	/**
	 Czy ma zostac wyeksportowany
	 */
	private boolean include=false;
	
	public String getIdJezyka(){return idJezyka;}
	
	/**
	 * Only the button label changes. idJezyka keeps its old value, and the tab and panel lookups
	 * still use it.
	 */
	public void odswiezId(String id){idButton.setText(""+id);}

	/**
	 Tworzy obiekt z danym id jezyka
	 */
	public Langs(String idJezyka)
	{
        this.idJezyka = idJezyka;
		// 0 means no wrapping. Three digits display values up to 999.
		wrapText = JFactory.createJFormattedTextField(0, 3, 4);
		wrapText.setToolTipText("Wpisz 0, jeśli tekst nie ma być zawijany");

		options = new JComboBox(textOptions);
		// Needs textOptions to hold at least two entries by now. setSelectedIndex throws
		// IllegalArgumentException for an index out of range, and initTexts adds only one.
		options.setSelectedIndex(1);

		// Two rows: settings above, the text and its buttons below.
		setLayout(new GridLayout(2,1));//da 2 rzedy wzdluz okna

		//zbuduj panel
		JPanel upper = new JPanel(new FlowLayout(FlowLayout.LEFT, 1, 1));//wyrownaj do lewej

		upper.add(new JLabel(" Zawijanie: "));
		upper.add(wrapText);
		upper.add(new JLabel("   Czcionka: "));
		upper.add(options);
		upper.add(new JLabel("   Szerokość systemowej: "));
		// Starts at 5. One displayed digit limits it to 0-9.
		systemTextWidth = JFactory.createJFormattedTextField(5, 1, 2);
		systemTextWidth.setToolTipText("Średnia szerokość czcionki systemowej używanej dla tego tekstu");
		upper.add(systemTextWidth);
		upper.add(new JLabel("   Odstępy: "));
		letterSpacing = JFactory.createJFormattedTextField(0, 1, 2);
		upper.add(letterSpacing);
		add(upper);
		
		JPanel lower = new JPanel(new FlowLayout(FlowLayout.LEFT, 1, 1));//wyrownaj do lewej
		text = new JTextField();
		text.setColumns(50);
		text.addFocusListener(this);
		idButton = new JButton();
		idButton.setToolTipText("Kliknij aby dołączyć język do pliku przy eksporcie (Zieloy - dołącz, Czerwony - nie dołączaj)");
		// Red means excluded, matching the initial include=false. Green means included.
		idButton.setBackground(Color.RED);
		idButton.addActionListener(this);
		idButton.setText(""+idJezyka);
		lower.add(idButton);
		JButton removeLang = new JButton("-"); //usun jezyk
		
		removeLang.addActionListener(this);
		// Both buttons report to this listener. The command tells "-" apart from idButton.
		removeLang.setActionCommand("REMOVELANG");
		removeLang.setToolTipText("Kliknij aby usunąć ta wersję językową");
		lower.add(removeLang);
		lower.add(text);
		add(lower);
		
	}
	
	/**
	 Metoda wywolywana raz, w celu stworzenia listy czcionek
	 */
	public static void initTexts()
	{
		//stworz nowy obiekt Vectora dla options combo
		textOptions = new Vector();
		
		// normalny
		textOptions.add("systemowa");
	}
	
	/**
	 Zwraca szerokosc zawijania tekstu
	 */
	public int getTextWidth()
	{
		// Reads the last committed value, not text still being edited. Going through Number avoids
		// depending on the exact numeric class.
		return ((Number)wrapText.getValue()).intValue();
	}
	
	/**
	 Zapisuje dane jezyka
	 
	 @param dos DataOutputStream
	 */
	public void saveData(DataOutputStream dos) throws IOException
	{
		// Record order: text, wrap, system width, font index, spacing, include flag. readData
		// mirrors it. writeUTF throws UTFDataFormatException above 65535 encoded bytes.
		dos.writeUTF(text.getText());
		dos.writeUTF(wrapText.getText());
		dos.writeUTF(systemTextWidth.getText());
		dos.writeInt(options.getSelectedIndex());
		dos.writeUTF(letterSpacing.getText());
		dos.writeBoolean(include);
	}
	
	/**
	 Wczytuje dane jezyka
	 
	 @param dis DataInputStream
	 */
	public void readData(DataInputStream dis) throws IOException
	{
		text.setText(dis.readUTF());
		// setText restores the text; committing it makes getTextWidth return the loaded width
		// (text that does not parse keeps the previous value).
		wrapText.setText(dis.readUTF());
		try { wrapText.commitEdit(); } catch (ParseException e) {}
		systemTextWidth.setText(dis.readUTF());
		// The saved index must exist in the current font list, otherwise IllegalArgumentException.
		options.setSelectedIndex(dis.readInt());
		letterSpacing.setText(dis.readUTF());
		include = dis.readBoolean();
		// Restores the button colour to match the loaded flag.
		idButton.setBackground(include ? Color.GREEN : Color.RED);
	}
	
	/**
	 * Writes one line per language, always ended with "\n". importujTXT reads it back line by
	 * line.
	 */
	public void exportujTXT(BufferedWriter out) throws IOException
	{
		//pojedyncza linia w pliku eksportowanym
		out.write(text.getText()+"\n");
	}
	
	public void importujTXT(String tekst)
	{
		System.out.println(tekst);
		text.setText(tekst);
	}
	
	/**
	 Metoda pusta
	 */
	public void focusGained(FocusEvent e){}

	/**
	 Metoda pusta
	 */
	public void focusLost(FocusEvent e){}
	
	public void actionPerformed(ActionEvent e)
	{
		// Toggles export inclusion and keeps the button colour in step with it.
		if(e.getSource() == idButton)
		{
			include = !include;
			idButton.setBackground(include ? Color.GREEN : Color.RED);
		}
		else if(e.getActionCommand() == "REMOVELANG")  //Id przycisku -
		{
			// zakladki jezykow zaczynaja sie od indeksu 2; ostatni jezyk zostaje
			for(int i=0; Tabbed.tabbed.getTabCount() > Tabbed.KPermanentTabs + 1 && i < Tabbed.tabbed.getTabCount()-Tabbed.KPermanentTabs; i++)
			{
				// Language tabs start at index 2 and are titled with the language id. Only the
				// first match is handled.
				if((Tabbed.tabbed.getTitleAt(i+Tabbed.KPermanentTabs)).compareTo(getIdJezyka()) ==0)
				{
					JPanel p = new JPanel();
					p.add(new JLabel("Czy napewno chcesz usunąć język: "+getIdJezyka()));
					
					if(JOptionPane.showOptionDialog(BPFontCreator.frame,
                         p,
                         "Potwierdź",
                         JOptionPane.YES_NO_OPTION,
                         JOptionPane.INFORMATION_MESSAGE,
                         null,
                         JFactory.OK_VS_CANCEL,
                         JFactory.OK_VS_CANCEL[0]) == JOptionPane.YES_OPTION)
					{
						// The tab is removed first. Then the language panel is removed by id from
						// the tab at index 1, which is cast to LangsTab.
						Tabbed.tabbed.removeTabAt(i+Tabbed.KPermanentTabs);
						LangsTab lt = (LangsTab)Tabbed.tabbed.getComponentAt(Tabbed.KPermanentTabs - 1);
						lt.removeLang(getIdJezyka());								
					}
					// Returns after the first matching tab, whether or not the user confirmed.
					return;
				}
			}
		}
	}
	
	public boolean includeLang()
	{
		return include;
	}
	
}
