import java.awt.GridLayout;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.swing.BoxLayout;
import javax.swing.JPanel;

/**
 * Unlike Lang, panel holds only Langs components with no header, so indexes start at 0.
 */
public class LangsTab extends JPanel implements DataIO
{
	
	private Tabbed parent;
	
	private JPanel panel;
	
	/**
	 Zwraca Langs na danej pozycji
	 */
	public Langs getLangsAt(int pos)
	{
		// Throws ClassCastException if the component at pos is not a Langs.
		return (Langs)panel.getComponent(pos);
	}
	
	/**
	 Konstruktor
	 */
	public LangsTab(Tabbed aParent)
	{
		parent = aParent;
		setLayout(new GridLayout());
		
		panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS)); //panel w ktorym dodajemy komponenty od gory na dol
		
		// panel przewijalny
		add(JFactory.createJScrollPane(panel));
		
	}
		
	/**
	 Dodaje jezyk
	 */
	public void addLangs(String id)
	{
		panel.add(new Langs(id));
	}
	
	/**
	 Dodaje jezyk
	 
	 @param newLangs Dodawany obiekt jezyka
	 */
	public void addLangs(Langs newLangs)
	{
		panel.add(newLangs);
	}
	
	
	/**
	 Usuwa jezyk
	 
	 @param id Id jezyka
	 */
	public void removeLang(String id)
	{
		for(int i=0; i < panel.getComponentCount(); i++)
		{
			Langs l = (Langs)panel.getComponent(i);
			// Exact string match. Removing a panel shifts later ones down one index.
			if(id.compareTo(l.getIdJezyka()) == 0) panel.remove(i);
			
		}
	}
	
	/**
	 Usuwa jezyk
	 
	 @param index numer komponentu
	 */
	public void removeLang(int index)
	{
		panel.remove(index);
	}
	
	/**
	 Zwraca liczbe jezykow
	 */
	public int getLangCount()
	{
		return panel.getComponentCount();
	}
	
	/**
	 Zwraca komponent na danej pozycji jako tekst
	 
	 @param i Pozycja
	 
	 @return Text
	 */
	public Text getTextAt(int i)
	{
		return (Text)panel.getComponent(i);
	}
	
	
	/**
	 Zapisuje dane
	 
	 @param dos DataOutputStream
	 */
	public void saveData(DataOutputStream dos) throws IOException
	{
		// pobierz liczbe jezykow
		int counter = panel.getComponentCount();
		
		// Layout: count, then for each language its id and then its Langs record. readData reads
		// the id before building the panel.
		dos.writeInt(counter); //zapisz ilosc komponentow
		
		// kazdy jezyk
		for(int i=0; i < counter; i++) 
		{
			//zapisz id jezyka
			dos.writeUTF(((Langs)panel.getComponent(i)).getIdJezyka());
			//zapisz Jezyk
			((Langs)panel.getComponent(i)).saveData(dos);		
		}
	}
	
	/**
	 Wczytuje dane
	 
	 @param dis DataInputStream
	 */
	public void readData(DataInputStream dis) throws IOException
	{
		// Existing languages are discarded before reading, even if reading later fails.
		panel.removeAll();//wyczysc zakladke
		
		// pobierz liczbe jezykow
		int counter = dis.readInt();
		for(int i=0; i < counter; i++) 
		{
			//Wczytaj id jezyka
			String idJezyka=dis.readUTF();
			// The panel is built from the id just read, then fills itself from the next record.
			addLangs(idJezyka);
			((Langs)(panel.getComponent(i))).readData(dis);
			
		}
	}

}
