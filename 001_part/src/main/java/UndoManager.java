import java.util.Vector;

import javax.swing.JOptionPane;

/************************************************************************************
 * 0 - undoAlphabetSigns
 * 1 - undoAlphabetOffsets
 * 2 - undoRemoveText
 * 3 - undoRemoveLang
 * 4 - undoAddText
 * 5 - undoAddLang
 * 6 - undoRemSpecial
 * 7 - undoRemAlphabet
 * 8 - undoAddAlphabet
 * 9 - undoTextChanging
 ***********************************************************************************/
public class UndoManager
{
	private final static int
			maxUndoStep = 40
	;
	/**
	 * Three parallel stacks: the same index in each makes one entry (code, object, info), so they
	 * must always grow and shrink together.
	 */
	private static Vector
			command = new Vector(),
			commandObject = new Vector(),
			commandInfo = new Vector()
	;
	
	public static void makeUndo()
	{
		// With an empty history, undo does nothing.
		if (command.size() == 0)
			return;
		
		switch ((Integer) command.lastElement())
		{
			case 0:
				undoAlphabetSigns();
				break;
			case 1:
				undoAlphabetOffsets();
				break;
			case 2:
				undoRemoveText();
				break;
			case 3:
				undoRemoveLang();
				break;
			case 4:
				undoAddText();
				break;
			case 5:
				undoAddLang();
				break;
			case 6:
				undoRemSpecial();
				break;
			case 7:
				undoRemAlphabet();
				break;
			case 8:
				undoAddAlphabet();
				break;
			case 9:
				undoTextChanging();
				break;
			default:
				JOptionPane.showOptionDialog(BPFontCreator.frame,
						"Nieznany blad podczas Undo!!", "Błąd podczas otwierania",
						JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE,
						null, JFactory.CLOSE, JFactory.CLOSE[0]);
		}
	}
	
	private static void undoAddAlphabet()
	{
		Tabbed.tabbed.
				getAlphabetTab().
				removeAlphabet(Integer.parseInt((String) commandInfo.lastElement()));
		removeLastCommand();
	}
	private static void undoRemAlphabet()
	{
		Alphabet alphabet = (Alphabet) commandObject.lastElement();
		Tabbed.tabbed.
				getAlphabetTab().
				addAlphabetIn(alphabet.id, alphabet);
		// The -1 limit keeps trailing empty fields, so field i still maps to tab i + 2 and the
		// last field lists the Języki entries; "2 5//1 " gives texts 2 and 5 on tab 2 and entry 1.
		String s[] = ((String)commandInfo.lastElement()).split("/", -1);
		// pierwszy indeks to kontener
		// drugie indexy to rozdzielone spacjami indexy tekstów
		for (int i = 0; i < s.length; i++)
			if (s[i].length() != 0)
			{
				String ids[] = s[i].split(" ");
				for (int j = 0; j < ids.length; j++)
				{
					if (i == s.length - 1)
					{
						((LangsTab)Tabbed.tabbed.getComponentAt(Tabbed.KPermanentTabs - 1)).
								getLangsAt(Integer.parseInt(ids[j])).options.setSelectedIndex(alphabet.id + 1);
						continue;
					}
					Text text = ((Lang)Tabbed.tabbed.getComponent(i + Tabbed.KPermanentTabs)).
							getTextAt(Integer.parseInt(ids[j]));
					text.options.setSelectedIndex(alphabet.id + 1);
				}
			}
		removeLastCommand();
	}
	
	private static void undoRemSpecial()
	{
		SpecialSign spec = (SpecialSign) commandObject.lastElement();
		int alphabetNumber = Integer.parseInt((String) commandInfo.lastElement());
		Tabbed.tabbed.
				getAlphabetTab().
				getAlphabetAt(alphabetNumber).
				addSpecialSign(spec);
		removeLastCommand();
	}
	
	private static void undoAddLang()
	{
		int tabNumber = Integer.parseInt((String) commandInfo.lastElement());
		Tabbed.tabbed.removeTabAt(tabNumber);
		LangsTab lt = (LangsTab) Tabbed.tabbed.getComponentAt(Tabbed.KPermanentTabs - 1);
		// Language tabs start at tab index 2, so tab 3 is language 1 in LangsTab.
		lt.removeLang(tabNumber - Tabbed.KPermanentTabs);
		removeLastCommand();
	}
	private static void undoAddText()
	{
		int textPosition = Integer.parseInt((String) commandInfo.lastElement());
		removeLastCommand();
		Tabbed.tabbed.removeText(textPosition);
		
		// The next entry's info holds a count, and that many entries, starting with that one, are
		// discarded as part of the same add.
		int ilKomend = Integer.parseInt((String) commandInfo.lastElement());
		for (int i = 0; i < ilKomend; i++)
			removeLastCommand();
	}
	
	private static void undoRemoveLang()
	{
		String title = (String) commandInfo.lastElement();
		Lang lang = (Lang) commandObject.lastElement();
		// Removing a language spans two entries: the top holds the Lang and title, the one below
		// holds the Langs.
		removeLastCommand();
		Langs langs = (Langs) commandObject.lastElement();
		Tabbed.tabbed.addLang(title, lang, langs);
		removeLastCommand();
	}
	
	private static void undoRemoveText()
	{
		int langsNumber = Integer.parseInt((String)commandInfo.lastElement());
		// The count comes from the top entry only; each pass then restores and pops one more
		// entry, one per language tab. Tabbed.removeText recorded them from the first language
		// tab on, so the top entry belongs to the last one.
		for (int i = langsNumber - 1; i >= 0; i--)
		{
			Text removedText = (Text) commandObject.lastElement();
			((Lang)Tabbed.tabbed.getComponent(i + Tabbed.KPermanentTabs)).
					addText(0, removedText.numerTextu + 1, removedText);
			removeLastCommand();
		}
	}
	
	private static void removeLastCommand()
	{
		command.remove(command.size() - 1);
		commandObject.remove(commandObject.size() - 1);
		commandInfo.remove(commandInfo.size() - 1);
	}
	
	private static void undoAlphabetSigns()
	{
		String cmdStr = (String) commandObject.lastElement();
		int alphabetNumber = Integer.parseInt((String) commandInfo.lastElement());
		
		removeLastCommand();
		Alphabet alphabet = Tabbed.tabbed.getAlphabetTab().getAlphabetAt(alphabetNumber);
		// The flag is raised only around setText, letting Alphabet tell this edit apart from a
		// user edit.
		alphabet.makingUndo = true;
		alphabet.signs.setText(cmdStr);
		alphabet.makingUndo = false;
	}

	private static void undoAlphabetOffsets()
	{
		String cmdStr = (String) commandObject.lastElement();
		int alphabetNumber = Integer.parseInt((String) commandInfo.lastElement());
		
		removeLastCommand();
		Alphabet alphabet = Tabbed.tabbed.getAlphabetTab().getAlphabetAt(alphabetNumber);
		alphabet.makingUndo = true;
		alphabet.offsets.setText(cmdStr);
		alphabet.makingUndo = false;
	}
	
	public static void addUndoAction(Integer cmd, Object commandObj, String info)
	{
		if (command.size() >= maxUndoStep)
		{
			// At 40 entries the oldest step is dropped whole, so history never exceeds
			// maxUndoStep: a removed language is two entries (-1 below 3), a removed text one
			// entry per language, each holding that count.
			int oldest = (Integer) command.get(0);
			int entries = oldest == -1 ? 2 : oldest == 2 ? Integer.parseInt((String) commandInfo.get(0)) : 1;
			for (int i = 0; i < entries; i++)
			{
				command.remove(0);
				commandObject.remove(0);
				commandInfo.remove(0);
			}
		}
		command.add(cmd);
		commandObject.add(commandObj);
		commandInfo.add(info);
	}
	
	public static void undoTextChanging()
	{
		System.out.println("Done");
		Text changedText = (Text)commandObject.lastElement();
		changedText.text.setText((String)commandInfo.lastElement());
		removeLastCommand();
	}
	
	public static void init()
	{
		command.removeAllElements();
		commandObject.removeAllElements();
		commandInfo.removeAllElements();
	}
}
