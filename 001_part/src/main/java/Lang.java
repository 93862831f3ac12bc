import java.awt.GridLayout;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 Klasa do przechowywania tekstów

 @see Text
 */

final class Lang extends JPanel implements DataIO {
	
	/**
	 Liczba tekstów
	 
	 @return Liczba tekstów
	 */
	public int getTextCount() { return panel.getComponentCount()-1; }  //pierwszy komponent to panel gorny
	
	/**
	 Zwraca tekst o numerze i
	 */
	public Text getTextAt(int i) { return (Text)panel.getComponent(i+1); }  //zwraca tekst ktory umieszczony jest w panelu
	
	/**
	 Checkbox, aby zaznaczyc czy wszystkie to stringi czy nie
	 */
	public JCheckBox allAsString;
	
	/**
	 Referencja do ostatnio utworzonego obiektu
	 */
	public static Lang frame;
	
	
	/**
	 Panel, na ktory sa wrzucane pola do wprowadzania tekstu
	 */
	public JPanel panel;
	
	private Tabbed tabbed;
	
	/**
	 Konstruktor wyswietla podana liczbe pol do wprowadzenia tekstu
	 
	 @param ilosc Liczba pol
	 @param parent Zakladki
	 */
	public Lang(int ilosc, Tabbed parent)
	{
		//ustaw referencje
		frame = this;
		// importujTXT adds texts through this reference when a file has more lines than there are
		// texts.
		tabbed = parent;
		setLayout(new GridLayout());
		
		// Rule for this panel: component 0 is the top panel and text i is component i+1. Every
		// index below relies on this.
		panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS)); //panel w ktorym dodajemy komponenty od gory na dol
		
		// Must come before the texts so the top panel sits at index 0.
		addTopPanel();
		
		// wstaw pola
		for(int i=0; i < ilosc; i++) //dla kazdego pola dodaj tekst w panelu
		{	
			// Texts are numbered 0..ilosc-1.
			addText(i);
		}
		
		// panel przewijalny
		add(JFactory.createJScrollPane(panel));
	}
	
	
	/**
	 Dodaje panel gorny z informacja i checkboxem
	 */
	public void addTopPanel()
	{
		// panel gorny
		JPanel topPanel = new JPanel(new GridLayout(3, 2));
		panel.add(topPanel);
		
		JLabel includeInfo = new JLabel("Aby wyeksportować język zaznacz go w zakładce języki");
		topPanel.add(includeInfo);
		
		allAsString = new JCheckBox("Eksportuj wszystkie teksty jako stringi");
		allAsString.setToolTipText("Zaznacz jesli wszystkie teksty maja byc zapisane jako stringi");
		topPanel.add(allAsString);
	}
	
	/**
	 Dodaje text, na koncu
	 
	 @param numer Numer tekstu
	 */
	public void addText(int numer)
	{
		panel.add(new Text(numer));
	}
	
	/**
	 Dodaje text, wstawia
	 
	 @param numer Nr tekstu
	 @param pos Pozycja na ktora ma byc wstawiony
	 */
	public void addText(int numer, int pos)
	{
		// pos is a raw component index that counts the top panel, so the first text position is 1.
		// With pos 0 the renumbering loop would cast the top panel to Text. numer is then
		// overwritten by the renumbering.
		panel.add(new Text(numer), pos);
		// numery tekstow
		for(int i=0; i < getTextCount(); i++)
			((Text)panel.getComponent(i+1)).odswiezNumer(i);
	}
	
	
	/**
	 Dodaje text, wstawia
	 
	 @param numer Nr tekstu
	 @param pos Pozycja na ktora ma byc wstawiony
	 @param newText Wstawiany tekst
	 */
	public void addText(int numer, int pos, Text newText)
	{
		// The inserted text's own number is replaced by its position, as in the other addText.
		panel.add(newText, pos);
		// numery tekstow
		for(int i=0; i < getTextCount(); i++)
			((Text)panel.getComponent(i+1)).odswiezNumer(i);
	}
	
	/**
	 Usuwa tekst
	 
	 @param i Numer do usuniecia
	 */
	public void removeText(int i)
	{
		// i is a text index, so its component is i+1. The remaining texts are renumbered from 0 so
		// numbers stay contiguous.
		panel.remove(i+1);
		for(int l=1; l < panel.getComponentCount(); l++) //komponenty tekstowe zaczynaja sie od 1
			((Text)panel.getComponent(l)).odswiezNumer(l-1);
	}
	
	/**
	 Zapisuje liste tekstow
	 
	 @param dos DataOutputStream
	 */
	public void saveData(DataOutputStream dos) throws IOException
	{
		// Record layout: allAsString flag, text count, then each text's record in order. readData
		// reads in exactly this order.
		dos.writeBoolean(allAsString.isSelected());
		int counter = panel.getComponentCount()-1;
		dos.writeInt(counter);  //liczba tekstow
		for(int i=0; i < counter; i++) ((Text)panel.getComponent(i+1)).saveData(dos);
	}
	
	/**
	 Wczytuje teksty
	 
	 @param dis DataInputStream
	 */
	public void readData(DataInputStream dis) throws IOException
	{
		// removeAll also drops the top panel, so it is rebuilt first to restore index 0.
		// allAsString becomes a new checkbox, so references to the old one no longer affect
		// saving.
		panel.removeAll();
		addTopPanel();
		allAsString.setSelected(dis.readBoolean());
		// pobierz liczbe tekstow jako int
		int counter = dis.readInt();  //i odczytuje to z pliku
		for(int i=0; i < counter; i++) 
		{
			// Each new text reads its own record straight from the stream, so the order must match
			// saveData.
			addText(i);
			((Text)panel.getComponent(i+1)).readData(dis);
		}
	}
	
	/**
	 Eksportuje teksty do pliku tekstowego
	 
	 @param out Plik tekstowy
	 */
	public void exportujTXT(BufferedWriter out) throws IOException
	{
		int counter = panel.getComponentCount()-1;
		for(int i=0; i < counter; i++) ((Text)panel.getComponent(i+1)).exportujTXT(out);
	}
	
	/**
	 Importuje teksty na podstawie pliku txt.
	 
	 Kazda linia to kolejny tekst; jesli linii jest wiecej niz tekstow,
	 dodawane sa nowe teksty.
	 
	 @param in Plik z danymi
	 */
	public void importujTXT(BufferedReader in) throws IOException
	{
		// counter includes the top panel. licznik starts at 1, so line n (counting from 1) goes to
		// component n. An empty file changes nothing, and texts beyond the last line are left
		// untouched.
		int counter = panel.getComponentCount();
		
		String temp;
		int licznik=1;
		while((temp = in.readLine()) != null)
		{
			if(licznik < counter) ((Text)panel.getComponent(licznik)).importujTXT(temp);
			else
			{
				// Relies on tabbed.addText() appending a Text to this panel at index licznik.
				tabbed.addText();
				((Text)panel.getComponent(licznik)).importujTXT(temp);
			}
			licznik ++;
		}
		
	}

	
	
	/**
	  Funkcja poprawia wybrane indeksy w combo tekstow po dodaniu lub usunieciu alfabetu
	 @param id ID alfabetu, ktory sie zmienil
	 @param added true jesli dodano, false jesli usunieto
	 */
	public void validateTexts(int id, boolean added)
	{
		// Combo index id+1 corresponds to alphabet id. Example: removing id 2 shifts index 3 to 2
		// and index 5 to 4. Adding id 2 shifts index 3 to 4.
		for(int i=0; i < getTextCount(); i++) //wszystkie teksty
			validateOption(((Text)panel.getComponent(i+1)).options, id, added);
	}

	/**
	 Poprawia wybrany indeks jednego combo czcionek, jak validateTexts
	 */
	static void validateOption(JComboBox options, int id, boolean added)
	{
		//jesli indeks jest za usunietym alfabetem to go zmniejsz, za dodanym zwieksz
		if(options.getSelectedIndex() >= (id + 1))
			options.setSelectedIndex(options.getSelectedIndex() + (added ? 1 : -1));
	}
	
	
}
