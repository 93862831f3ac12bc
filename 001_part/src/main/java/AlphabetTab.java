import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Scrollable vertical list of Alphabet panels. A panel's index in the list is its id.
 */
final class AlphabetTab extends JPanel implements DataIO
{
	/*
	 *	var declaration
	 */
	private JPanel panel;
	
	/*
	 *	public method that returns number of alphabets
	 */
	public int getAlphabetCount()
	{
		return panel.getComponentCount();
	}
	
	/*
	 *	public method that gets Alphabet at pos "i"
	 */
	public Alphabet getAlphabetAt(int i)
	{
		return (Alphabet)panel.getComponent(i);
	}
	
	/*
	 *	public constructor
	 */
	public AlphabetTab()
	{
		setLayout(new GridLayout());
		panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		
		// adding default alphabet tab
		addAlphabet(0);
			
		add(JFactory.createJScrollPane(panel));
	}
	
	/*
	 *	public method that adds new Alphabet
	 */
	public void addAlphabet(int id)
	{
		panel.add(new Alphabet(id));
		// Each alphabet appends one label to both option lists. Removal drops the last label, so
		// the lists grow and shrink only at the end.
		Text.textOptions.add("grafika " + Text.textOptions.size());
		Langs.textOptions.add("grafika " + Langs.textOptions.size());
		
		validateAlphabetsIds();
	}
	
	/*
	 *	adds new empty alphabet in pos 'pos'
	 */
	public void addAlphabetIn(int pos)
	{
		// The next label is appended at the end whatever pos is. validateTexts is told an
		// insertion happened at pos.
		panel.add(new Alphabet(pos), pos);
		Text.textOptions.add("grafika " + Text.textOptions.size());
		Langs.textOptions.add("grafika " + Langs.textOptions.size());
		Tabbed.tabbed.validateTexts(pos, true);
		validateAlphabetsIds();
	}
	
	/*
	 *	adds new alphabet (it is passed as parametr) in pos 'pos'
	 */
	public void addAlphabetIn(int pos, Alphabet newAlphabet)
	{
		panel.add(newAlphabet, pos);
		Text.textOptions.add("grafika " + Text.textOptions.size());
		Langs.textOptions.add("grafika " + Langs.textOptions.size());
		Tabbed.tabbed.validateTexts(pos, true);
		validateAlphabetsIds();
	}
	
	/*
	 *	removing existing alphabet
	 */
	public int removeAlphabet()
	{
		int tabCount = panel.getComponentCount();
		// The dialog shows 1-based numbers, while the selected index is the 0-based panel
		// position.
		String[] langIDs = new String[tabCount];
		for (int i = 0; i < tabCount; i++)
			langIDs[i] = (i + 1) + "";
		
		JComboBox combo = new JComboBox(langIDs);
		JPanel p = new JPanel(new BorderLayout(2, 2));
		p.add(BorderLayout.NORTH, new JLabel("Wybierz numer alfabetu:"));
		p.add(BorderLayout.SOUTH, combo);
	
		if (JOptionPane.showOptionDialog(
							BPFontCreator.frame,
							p,
							"Usuwanie alfabetu",
							JOptionPane.YES_NO_OPTION,
							JOptionPane.INFORMATION_MESSAGE,
							null,
							JFactory.OK_VS_CLOSE,
							JFactory.OK_VS_CLOSE[0]
							) == JOptionPane.YES_OPTION && combo.getSelectedIndex() != -1)
		{
			int index = combo.getSelectedIndex();
			// dodanie akcji do undo managera
			UndoManager.addUndoAction(7, panel.getComponent(index),
				Tabbed.tabbed.getTextIdsForUndo(index));
			panel.remove(index);
			Tabbed.tabbed.validateTexts(index, false); // last parametr means that alphabet removing is calling
			Text.textOptions.remove(Text.textOptions.size() - 1);
			Langs.textOptions.remove(Langs.textOptions.size() - 1);
			validateAlphabetsIds();
			return index;
		}
		return -1;
	}
	
	public void removeAlphabet(int aid)
	{
		panel.remove(aid);
		Tabbed.tabbed.validateTexts(aid, false);
		Text.textOptions.remove(Text.textOptions.size() - 1);
		Langs.textOptions.remove(Langs.textOptions.size() - 1);
		validateAlphabetsIds();
	}
	
	/**
	 * Renumbers ids to match positions after any insert or removal.
	 */
	public void validateAlphabetsIds()
	{
		for (int i = 0; i < getAlphabetCount(); i++)
			getAlphabetAt(i).setId(i);
	}
	
	/*
	 *	writes image of the only alphabet, or of the one chosen by user, to the stream
	 */
	public void zapiszAlfabet( DataOutputStream dos ) throws IOException
	{
		int tabCount = panel.getComponentCount();
		// With a single alphabet it is written without asking. If the user cancels, nothing is
		// written; the caller closes the stream.
		if (tabCount == 1){
			Alphabet alfabet = getAlphabetAt(0);
			alfabet.zapiszDoPliku(dos);
		}
		else{
		String[] langIDs = new String[tabCount];
		for (int i = 0; i < tabCount; i++)
			langIDs[i] = (i + 1) + "";
		JComboBox combo = new JComboBox(langIDs);
		JPanel p = new JPanel(new BorderLayout(2, 2));
		p.add(BorderLayout.NORTH, new JLabel("Wybierz numer alfabetu:"));
		p.add(BorderLayout.SOUTH, combo);
		
		if (JOptionPane.showOptionDialog(
										BPFontCreator.frame,
										p,
										"Odzyskiwanie pliku graficznego z alfabetem",
										JOptionPane.YES_NO_OPTION,
										JOptionPane.INFORMATION_MESSAGE,
										null,
										JFactory.OK_VS_CLOSE,
										JFactory.OK_VS_CLOSE[0]
										) == JOptionPane.YES_OPTION)
		{
			int index = combo.getSelectedIndex();
			Alphabet alfabet = getAlphabetAt(index);
			alfabet.zapiszDoPliku(dos);
			}
		}
	}
	public void saveData(DataOutputStream dos) throws IOException
	{
		int alphabetCount = panel.getComponentCount();
		dos.writeInt(alphabetCount);
		for (int i = 0; i < alphabetCount; i++)
			((Alphabet)panel.getComponent(i)).saveData(dos);
	}
	
	public void readData(DataInputStream dis) throws IOException
	{	
		// Option lists are reset before alphabets are added, because addAlphabet appends a label
		// for each one.
		panel.removeAll();
		Langs.textOptions.removeAllElements();
		Langs.initTexts();
		Text.textOptions.removeAllElements();
		Text.initTexts();
		
		int alphabetCount = dis.readInt();
		for (int i = 0; i < alphabetCount; i++)
		{
			addAlphabet(i);
			((Alphabet)panel.getComponent(i)).readData(dis);
		}
	}
	
}
