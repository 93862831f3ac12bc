/*
 * A Swing panel that edits one alphabet. It holds a sign string, space-separated offsets, a font
 * height, the raw bytes of an alphabet image and a specials image, and a panel of SpecialSign
 * children. Caret events on the sign and offset fields push the previous text to UndoManager,
 * unless makingUndo is set. saveData and readData use the same field order, so a project stream
 * written by one is read back by the other. The id is kept equal to this panel's position by
 * AlphabetTab, and it serves both as the undo key and as the removal index.
 */
import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

final class Alphabet extends JPanel implements DataIO, ActionListener, CaretListener
{
	/*
	 *	var declaration
	 */
	public boolean makingUndo;		// used for remembering old signs and offsets if undo/redo action is called
	/**
	 * Text of the signs field as of the last caret event; when the text changes, this is the value
	 * handed to the undo manager.
	 */
	private String oldSigns;		// remembers old signs for undo
	private String oldOffsets;		// remembers old offsets for undo
	
	/**
	 * Parsed with Integer.parseInt when the offset editor opens and when special signs are
	 * created, so non-numeric text throws NumberFormatException there.
	 */
	public JFormattedTextField fontHeight;
	public JButton editOffsets;
	public JTextField signs;		//field for entering signs
	public JTextField offsets;		//field for entering coordinates of signs
	public JPanel specialsPanel;	//panel for specials signs
	/**
	 * Starts as an empty array, not null, so saveData can always write its length.
	 */
	public byte[] imageFile;		//file with alphabet image
	
	public byte[] specialsImageFile;//file with specials image
	
	private JButton image;			//button for picture
	private JButton addSpecial;		//button for adding specials signs
	private JButton remSpecial;
	private JButton specialsImage;	//button for specials image
	private JButton remSpecialsImage;	//button for removing image
	private JButton remthis;		//button for removing this alphabet
	/**
	 * Reset to the panel position by setId; passed as a string key to undo actions and used as the
	 * index in removeAlphabet.
	 */
	public int id;					//identyfing number of this alphabet for removing
	
	/*
	 *	public constructor
	 */
	public Alphabet(int aid)
	{
		// Both baselines start empty, so the first edit records "" as the value to restore.
		makingUndo = false;
		oldSigns = "";
		oldOffsets = "";
		
		id = aid;
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		
		
		JPanel upper = new JPanel(new GridLayout(1, 2));
		signs = new JTextField();
		signs.setToolTipText("Lista znak\u00f3w  - BEZ zb\u0119dnych odst\u0119p\u00f3w: ");
		signs.addCaretListener(this);
		upper.add(signs);
		add(upper);
		
		JPanel lower = new JPanel(new GridLayout(1, 2));
		
		offsets = new JTextField();
		offsets.setToolTipText("Offsety znak\u00f3w - rozdzielone spacjami: ");
		offsets.addCaretListener(this);
		lower.add(offsets);
		add(lower);
		
		JPanel editorPanel = new JPanel(new GridLayout(1,2));
		fontHeight = JFactory.createJFormattedTextField(7, 2 ,2);
		editOffsets = new JButton("Edytor ofsetow");
		editOffsets.addActionListener(this);
		editorPanel.add(editOffsets);
		editorPanel.add(fontHeight);
		editorPanel.add(new JLabel("Grafika: ", SwingConstants.RIGHT));
		image = new JButton(JFactory.createImageIcon("logo"));
		image.setMargin(new Insets(0, 0, 0, 0));
		image.setFocusable(false);
		
		image.addActionListener(this);
		
		
		// A length of 0 means no image was chosen; the button keeps its default logo icon.
		imageFile = new byte[0];
		specialsImageFile = new byte[0];
		
		JPanel commonPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		commonPanel.add(editorPanel);
		commonPanel.add(image);
		add(commonPanel);
		
		JPanel bottom = new JPanel(new GridLayout(2, 2));
		specialsPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		
		JPanel second = new JPanel(new FlowLayout(FlowLayout.LEFT));
		addSpecial = new JButton(JFactory.createImageIcon("specjal"));
		addSpecial.setMargin(new Insets(0, 0, 0, 0));
		addSpecial.addActionListener(this);
		second.add(addSpecial);
		
		specialsImage = new JButton(JFactory.createImageIcon("logo"));
		specialsImage.setMargin(new Insets(0, 0, 0, 0));
		specialsImage.setFocusable(false);
		specialsImage.addActionListener(this);
		second.add(specialsImage);
		
		remSpecialsImage = new JButton("REM");
		remSpecialsImage.setMargin(new Insets(0, 0, 0, 0));
		remSpecialsImage.setFocusable(false);
		remSpecialsImage.addActionListener(this);
		remthis = new JButton("Usun alfabet");
		remthis.setMargin(new Insets(0, 0, 0, 0));
		remthis.setFocusable(false);
		remthis.addActionListener(this);
		second.add(remSpecialsImage);
		second.add(remthis);
		bottom.add(specialsPanel);
		bottom.add(second);
		add(bottom);
	}
	
	/*
	 *	public method that loads image file
	 */
	public void loadImage()
	{
		File file = JFactory.loadFile("png");
		if (file != null)
			try
			{
				RandomAccessFile in = new RandomAccessFile(file, "r");
				
				// The whole file is loaded into memory; the long length is cast to an int array
				// size.
				int fileSize = (int)in.length();
				
				imageFile = new byte[fileSize];
				// read returns 0..255, and the cast stores it as a signed byte.
				for (int i = 0; i < fileSize; i++)
					imageFile[i] = (byte)in.read();
				in.close();
				// Failures are printed and swallowed; if opening fails, the previous image and
				// icon stay as they were.
				image.setIcon(new ImageIcon(imageFile));
			}
			catch (Exception e) {e.printStackTrace();}
	}
	
	/*
	 *	public method that loads specials image file
	 */
	public void loadSpecialsImage()
	{
		File file = JFactory.loadFile("png");
		if (file != null)
			try
			{
				RandomAccessFile in = new RandomAccessFile(file, "r");
				
				int fileSize = (int)in.length();
				
				specialsImageFile = new byte[fileSize];
				for (int i = 0; i < fileSize; i++)
					specialsImageFile[i] = (byte)in.read();
				in.close();
				specialsImage.setIcon(new ImageIcon(specialsImageFile));
			}
			catch (Exception e) {e.printStackTrace();}
	}
	
	/**
	 * Record layout: font height, signs and offsets as UTF strings, then an int length plus the
	 * bytes for the image, the same for the specials image, then a sign count and each sign's own
	 * data. With no images and no specials, this is three strings followed by three zero ints.
	 */
	public void saveData(DataOutputStream dos) throws IOException 
	{
		dos.writeUTF(fontHeight.getText());
		dos.writeUTF(signs.getText());
		dos.writeUTF(offsets.getText());
		dos.writeInt(imageFile.length);
		for (int i = 0; i < imageFile.length; i++)
			dos.writeByte(imageFile[i]);
		// A null specials image is written as length 0, which readData treats as no image.
		if (specialsImageFile != null)
		{	
			dos.writeInt(specialsImageFile.length);
			for (int i = 0; i < specialsImageFile.length; i++)
				dos.writeByte(specialsImageFile[i]);
		}
		else dos.writeInt(0);
		// Every child of specialsPanel is cast to SpecialSign.
		int specCount = specialsPanel.getComponentCount();
		dos.writeInt(specCount);
		for (int i = 0; i < specCount; i++)
		{
			SpecialSign spec = (SpecialSign)specialsPanel.getComponent(i);
			spec.saveData(dos);
		}
	}
	
	/**
	 * Reads fields in saveData's order. Special signs are appended to specialsPanel, not replacing
	 * existing ones, so this is meant for a fresh Alphabet.
	 */
	public void readData(DataInputStream dis) throws IOException
	{
		int len = 0, specCount = 0;
		fontHeight.setText(dis.readUTF());
		signs.setText(dis.readUTF());
		offsets.setText(dis.readUTF());
		len = dis.readInt();
		imageFile = new byte[len];
		for (int i = 0; i < imageFile.length; i++)
			imageFile[i] = dis.readByte();
		if (imageFile.length != 0)
			image.setIcon(new ImageIcon(imageFile));
		
		len = dis.readInt();
		// With length 0 the array keeps its current value; on a fresh panel that is the
		// constructor's empty array.
		if (len != 0)
		{
			specialsImageFile = new byte[len];
			for (int i = 0; i < specialsImageFile.length; i++)
				specialsImageFile[i] = dis.readByte();
		}
		if (specialsImageFile.length != 0)
			specialsImage.setIcon(new ImageIcon(specialsImageFile));
		
		specCount = dis.readInt();
		for (int i = 0; i < specCount; i++)
		{
			// Each sign is built with placeholder text "X" and this alphabet's font height, which
			// must already parse as an int, before its stream data is read.
			SpecialSign sp = new SpecialSign("X", this, Integer.parseInt(fontHeight.getText()));
			sp.readData(dis);
			specialsPanel.add(sp);
		}
	}
	
	/*
	 *	writes raw alphabet image to the stream and closes it
	 */
	public void zapiszDoPliku( DataOutputStream dos ) throws IOException
	{
		System.out.println("tu jest");
		// Only the image bytes are written, with no length prefix, so the output is the image file
		// as it was loaded.
		for (int i = 0; i < imageFile.length; i++)
				dos.writeByte(imageFile[i]);
		
		// The stream is closed here, so the caller cannot write to it afterwards.
		dos.close();
	}
	
	/*
	 *	private method that displays OffsetEditor
	 */
	private void displayEditOffsets()
	{
		// Each character of the converted text becomes its own string; "ab" gives {"a", "b"}.
		String converted = FontWriter.convertText(signs.getText());
		String[] splitSigns = new String[converted.length()];
		for (int i = 0; i < converted.length(); i++)
			splitSigns[i] = converted.charAt(i) + "";

		// Offsets are split on single spaces; "0 5 10" gives three entries, and a double space
		// yields an empty entry.
		OffsetEditor offEditor = new OffsetEditor(
			splitSigns,
			offsets.getText().split(" "),
			imageFile,
			Integer.parseInt(fontHeight.getText()));
			
		// Only the first option copies the edited offsets back; any other result leaves the field
		// unchanged.
		if (JOptionPane.showOptionDialog(
							BPFontCreator.frame,
							offEditor,
							"Edycja ofsetow",
							JOptionPane.YES_NO_OPTION,
							JOptionPane.INFORMATION_MESSAGE,
							null,
							JFactory.OK_VS_CANCEL,
							JFactory.OK_VS_CANCEL[0]
			) == JOptionPane.YES_OPTION)
		{
			offsets.setText(offEditor.getOffsetsAsString());
		}
	}
	
	/*
	 *	private method that adds SpecialSign to specialsPanel (it takes signs from JTextField) 
	 */
	private void addSpecialSign()
	{
		final JTextField textField = new JTextField();
		// A typed key is dropped once the field holds 6 characters; with "abcdef" entered, a
		// seventh key does nothing.
		textField.addKeyListener(
			new KeyAdapter()
			{
				public void keyTyped(KeyEvent e)
				{
					if (textField.getText().length() >= 6)
						e.consume();
				}
			}
		);
		
		JPanel p = new JPanel(new BorderLayout(2, 2));
		p.add(BorderLayout.NORTH, new JLabel("Wpisz znak specjalny"));
		p.add(BorderLayout.SOUTH, textField);
		if (JOptionPane.showOptionDialog(
						BPFontCreator.frame,
						p,
						"Dodawanie znaku specjalnego",
						JOptionPane.YES_NO_OPTION,
						JOptionPane.INFORMATION_MESSAGE,
						null,
						JFactory.OK_VS_CLOSE,
						JFactory.OK_VS_CLOSE[0]
						) == JOptionPane.YES_OPTION)
		{
			// Confirming with an empty field shows an error and adds nothing.
			if (textField.getText().length() == 0)
			{
				JOptionPane.showOptionDialog(
					BPFontCreator.frame,
					"Nie podano znaku!",
					"Błąd ",
					JOptionPane.YES_NO_OPTION,
					JOptionPane.INFORMATION_MESSAGE,
					null,
					JFactory.CLOSE,
					JFactory.CLOSE[0]
					);
			}
			else
			{
				specialsPanel.add(new SpecialSign(textField.getText(), this, Integer.parseInt(fontHeight.getText())));
				// Re-lays out the panel so the new sign is shown.
				validate();
			}
		}
	}
		
	/*
	 *	added a SpecialSign, that is passed as parametr
	 */
	public void addSpecialSign(SpecialSign newSpecSign)
	{
		specialsPanel.add(newSpecSign, this);
		validate();
	}
	
	/*
	 *	implements the CaretListener interface
	 */
	public void caretUpdate(CaretEvent e)
	{
		// Caret events also fire on plain cursor moves, so each branch compares the text with its
		// baseline and records an undo entry only on a real change. Type 0 is signs, type 1 is
		// offsets.
		if (e.getSource() == signs)
		{
			// sprawdzamy czy nie robimy undo/redo
			if (makingUndo)
			{
				// During undo/redo the restored text becomes the new baseline, and no new undo
				// entry is created.
				oldSigns = signs.getText();
				return;
			}
			
			String x = signs.getText();
			
			// jeśli nie zostal zmieniony to koniec, jeśli nie to dodajemy do undo manager'a
			if (x.compareTo(oldSigns) == 0)
				return;
			// The old text is pushed, not the new one. If oldSigns is "ab" and "c" is typed, the
			// entry is (0, "ab", id) and the baseline becomes "abc".
			UndoManager.addUndoAction(0, oldSigns, id+"");
			oldSigns = signs.getText();
		}
		else if (e.getSource() == offsets)
		{
			// sprawdzamy czy nie robimy undo/redo
			if (makingUndo)
			{
				oldOffsets = offsets.getText();
				return;
			}
			// jeśli nie zostal zmieniony to koniec, jeśli nie to dodajemy do undo manager'a
			if (offsets.getText().compareTo(oldOffsets) == 0)
				return;
			UndoManager.addUndoAction(1, oldOffsets, id+"");
			oldOffsets = offsets.getText();
		}
	}
	
	/*
	 *	implements the ActionListener interface
	 */
	public void actionPerformed(ActionEvent e)
	{
		if (e.getSource() == image)
		{
			loadImage();
			// The tab container is laid out again because the new icon may change the button size.
			Tabbed.tabbed.validate();
		}
		else if (e.getSource() == specialsImage)
		{
			loadSpecialsImage();
			Tabbed.tabbed.validate();
		}
		else if (e.getSource() == remSpecialsImage)
		{
			// The cleared image is saved as length 0, and the default logo icon comes back.
			specialsImageFile = new byte[0];
			specialsImage.setIcon(JFactory.createImageIcon("logo"));
			Tabbed.tabbed.validate();
		}
		else if (e.getSource() == addSpecial)
			addSpecialSign();
		else if (e.getSource() == editOffsets)
			displayEditOffsets();
		else if (e.getSource() == remthis)
		{
			// Removes by id, which relies on validateAlphabetsIds keeping ids equal to positions;
			// the last font label goes too and ids are renumbered after removal.
			Tabbed.tabbed.getAlphabetTab().removeAlphabet(id);
			Tabbed.tabbed.repaint();
		}
	}
	
	/*
	 *	public method that sets new id of this alphabet
	 */
	public void setId(int newId)
	{
		// Called by AlphabetTab.validateAlphabetsIds after each insertion or removal.
		id = newId;
	}
}
