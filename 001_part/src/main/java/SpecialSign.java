/*
 * Holds one composed sign, built from a base glyph cut out of the owner's alphabet image and a
 * mark cut out of its specials image, with the mark placed at a pixel shift x, y from the base.
 * The main button opens an edit dialog whose text fields feed the public offset fields live
 * through caretUpdate, with a zoomable preview drawn by makePreview. OK commits the values and
 * Cancel restores those held before the dialog. The delete button removes the panel from its owner
 * with an undo entry, and saveData and readData write and read the seven values in one fixed
 * order.
 */
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.awt.image.CropImageFilter;
import java.awt.image.FilteredImageSource;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

public class SpecialSign extends JPanel implements ActionListener, DataIO,
		CaretListener, MouseMotionListener {
	/**
	 * Shows the sign's label; getName returns its text, and editSpecial and the data methods read
	 * and write it.
	 */
	private JButton sign;

	private JButton delete;

	/**
	 * Preview button of the open edit dialog; it is null before the first dialog and again after
	 * editSpecial returns.
	 */
	private JButton preview;

	/**
	 * Start and end of the base glyph, as offsets over the alphabet's lines laid end to end in the
	 * form OffsetEditor writes; makePreview splits them into line and column.
	 */
	public int baseOffsetStart;

	public int baseOffsetEnd;

	/**
	 * Column span of the mark in the specials image; makePreview uses end minus start as the crop
	 * width.
	 */
	public int specOffsetStart;

	public int specOffsetEnd;

	/**
	 * Shift of the mark from the base glyph's top left corner in the preview; it may be negative.
	 */
	public int x;

	public int y;

	Alphabet owner;
	private int fontH;

	JTextField name;

	JTextField bOffsetStart;

	JTextField bOffsetEnd;

	JTextField oOffsetStart;

	JTextField oOffsetEnd;

	JTextField xField;

	JTextField yField;

	JButton UstawOgonek;
	SpecialSignGetOffset signget;

	/**
	 * Static, so one zoom level is shared by the previews of all instances; clicking a preview
	 * resets it to 1.
	 */
	private static int zoomFactor = 1;

	/**
	 * Overrides Component.getName to report the sign label instead of the component name.
	 */
	@Override
	public String getName() {
		return sign.getText();
	}

	/**
	 * Starts with base and special spans of 0 to 10 and no shift; the edit dialog is built only
	 * when the sign button is pressed.
	 */
	public SpecialSign(String name, Alphabet ownr,int fontH) {
		setLayout(new BorderLayout());
		sign = new JButton();
		sign.setText(name);
		add(BorderLayout.CENTER, sign);

		baseOffsetStart = 0;
		baseOffsetEnd = 10;

		delete = new JButton();
		add(BorderLayout.SOUTH, delete);

		this.fontH = fontH;
		
		specOffsetStart = 0;
		specOffsetEnd = 10;
		x = 0;
		y = 0;
		sign.addActionListener(this);
		delete.addActionListener(this);
		owner = ownr;
	}

	/**
	 * Dispatches first by source for the panel's own buttons, then by action command for the
	 * dialog buttons created in editSpecial.
	 */
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == sign) {
			editSpecial();
		} else if (e.getSource() == delete) {
			removeSpecial();
		} else if (e.getSource() == preview) {
			zoomFactor = 1;
			preview.setIcon(new ImageIcon(makePreview()));
		} else if (e.getActionCommand() == "ZOOMIN") {
			zoomFactor++;
			preview.setIcon(new ImageIcon(makePreview()));
		} else if (e.getActionCommand() == "ZOOMOUT") {
			zoomFactor--;
			if (zoomFactor < 1) {
				zoomFactor = 1;
			}
			preview.setIcon(new ImageIcon(makePreview()));
		} else if (e.getActionCommand() == "AUTOBASE") {
			// Cancelling the choice dialog leaves the base offsets as they are.
			char base = 'A';
			JPanel panel = new JPanel(new GridLayout(1, 2));
			panel.add(new JLabel("Podaj podstawe znaku specjalnego: "));
			String znaki = FontWriter.convertText(owner.signs.getText());
			String listaZnakow[] = new String[znaki.length()];
			for (int i = 0; i < znaki.length(); i++)
				listaZnakow[i] = "" + znaki.charAt(i);
			JComboBox baseCB = new JComboBox(listaZnakow);
			panel.add(baseCB);

			// showOptionDialog returns the index of the chosen option, so the first entry of
			// JFactory.OK_VS_CANCEL gives 0, which equals JOptionPane.OK_OPTION; closing the
			// dialog gives -1.
			if (JOptionPane.showOptionDialog(BPFontCreator.frame, panel,
					"Pobieranie offsetow", JOptionPane.YES_NO_OPTION,
					JOptionPane.INFORMATION_MESSAGE, null, JFactory.OK_VS_CANCEL,
					JFactory.OK_VS_CANCEL[0]) == JOptionPane.OK_OPTION) {
				base = ((String) baseCB.getSelectedItem()).charAt(0);
			} else
				return;

			// Only the first match in the alphabet counts; its offset and the next one become the
			// base start and end texts.
			String baseOffsets[] = getBaseOffsets(base);
			if (baseOffsets == null)
				JOptionPane
						.showOptionDialog(BPFontCreator.frame,
								"Nie znalazlem podstawowego znaku w alfabecie !",
								"Błąd ", JOptionPane.YES_NO_OPTION,
								JOptionPane.INFORMATION_MESSAGE, null,
								JFactory.CLOSE, JFactory.CLOSE[0]);
			else {
				bOffsetStart.setText(baseOffsets[0]);
				bOffsetEnd.setText(baseOffsets[1]);
			}

		} else if (e.getActionCommand() == "AUTOSPEC") {
			// Built from the specials image loaded now; none may be loaded when the sign is added.
			signget = new SpecialSignGetOffset(owner.specialsImageFile);

			// On OK the two special fields receive the span chosen in the SpecialSignGetOffset
			// panel.
			if (JOptionPane.showOptionDialog(BPFontCreator.frame, signget,
					"Edycja ofsetow", JOptionPane.YES_NO_OPTION,
					JOptionPane.INFORMATION_MESSAGE, null, JFactory.OK_VS_CANCEL,
					JFactory.OK_VS_CANCEL[0]) == JOptionPane.OK_OPTION) {
				oOffsetStart.setText(signget.getOffsetsAsStringStart());
				oOffsetEnd.setText(signget.getOffsetsAsStringEnd());
			}
		}
	}

	/**
	 * Keeps the offset fields in step with the text while the dialog is open; text that is not an
	 * integer, such as an empty field mid-edit, keeps the previous value. The name field reaches
	 * only the preview refresh, and preview must exist here, which editSpecial ensures by building
	 * it before filling the fields.
	 */
	public void caretUpdate(CaretEvent e) {
		JTextField src = (JTextField) e.getSource();
		try {
			if (e.getSource() == bOffsetStart)
				baseOffsetStart = Integer.parseInt(src.getText());
			else if (e.getSource() == bOffsetEnd)
				baseOffsetEnd = Integer.parseInt(src.getText());
			else if (e.getSource() == oOffsetStart)
				specOffsetStart = Integer.parseInt(src.getText());
			else if (e.getSource() == oOffsetEnd)
				specOffsetEnd = Integer.parseInt(src.getText());
			else if (e.getSource() == xField)
				x = Integer.parseInt(src.getText());
			else if (e.getSource() == yField)
				y = Integer.parseInt(src.getText());
		} catch (NumberFormatException ex) {
			//ignore
		}
		// update preview
		preview.setIcon(new ImageIcon(makePreview()));
	}

	/**
	 * Registers the undo action with this panel and the owner's id before detaching the panel,
	 * then lays out the owner again.
	 */
	private void removeSpecial() {
		UndoManager.addUndoAction(6, this,
				"" + owner.id);
		owner.specialsPanel.remove(this);
		owner.validate();
	}

	/**
	 * Builds a fresh dialog on each call; fields and preview from an earlier call are replaced.
	 */
	private void editSpecial() {
		name = new JTextField();
		name.addCaretListener(this);

		bOffsetStart = new JTextField();
		bOffsetStart.addCaretListener(this);
		bOffsetEnd = new JTextField();
		bOffsetEnd.addCaretListener(this);

		oOffsetStart = new JTextField();
		oOffsetStart.addCaretListener(this);
		oOffsetEnd = new JTextField();
		oOffsetEnd.addCaretListener(this);

		UstawOgonek = new JButton("...");
		UstawOgonek.setActionCommand("AUTOSPEC");
		UstawOgonek.addActionListener(this);

		xField = new JTextField();
		xField.addCaretListener(this);
		yField = new JTextField();
		yField.addCaretListener(this);

		JButton autoBaseOffset = new JButton("Pobierz ofsety podstawy");
		autoBaseOffset.setActionCommand("AUTOBASE");
		autoBaseOffset.addActionListener(this);

		JPanel panel = new JPanel(new GridLayout(2, 1));
		panel.setPreferredSize(new Dimension(100, 300));
		// Eight rows of label and control: name, four offsets, the mark-offset button, X and Y.
		JPanel p = new JPanel(new GridLayout(8, 2));
		p.add(new JLabel("Znak:"));
		p.add(name);

		p.add(new JLabel("Base start:"));
		p.add(bOffsetStart);
		p.add(new JLabel("Base end:"));
		p.add(bOffsetEnd);

		p.add(new JLabel("spec start:"));
		p.add(oOffsetStart);
		p.add(new JLabel("spec end:"));
		p.add(oOffsetEnd);
		p.add(new JLabel("Offset ogonka"));
		p.add(UstawOgonek);


		p.add(new JLabel("X:"));
		p.add(xField);
		p.add(new JLabel("Y:"));
		p.add(yField);
		panel.add(p);
		// TEST PLIKOW !!!!
		if (owner.imageFile.length == 0 || owner.specialsImageFile.length == 0) {
			JOptionPane
					.showOptionDialog(BPFontCreator.frame,
							"Uwaga! Nie wczytano grafik (alfabetu i ogonkow) !",
							"Błąd ", JOptionPane.YES_NO_OPTION,
							JOptionPane.INFORMATION_MESSAGE, null, JFactory.CLOSE,
							JFactory.CLOSE[0]);
		}

		// Built before the fields get their text, since their caret events redraw this button.
		preview = new JButton(new ImageIcon(makePreview()));
		preview.addMouseMotionListener(this);
		JPanel previewPanel = new JPanel(new BorderLayout(2, 2));
		JPanel prevPanInner = new JPanel(new FlowLayout());
		previewPanel.add(BorderLayout.NORTH, autoBaseOffset);
		prevPanInner.add(preview);

		previewPanel.add(BorderLayout.CENTER, JFactory
				.createJScrollPane(prevPanInner));
		JButton zoomIn = new JButton("+");
		zoomIn.addActionListener(this);
		zoomIn.setActionCommand("ZOOMIN");
		JButton zoomOut = new JButton("-");
		zoomOut.addActionListener(this);
		zoomOut.setActionCommand("ZOOMOUT");
		JPanel zoomPanel = new JPanel(new GridLayout(1, 2));
		zoomPanel.add(zoomIn);
		zoomPanel.add(zoomOut);
		previewPanel.add(BorderLayout.SOUTH, zoomPanel);
		panel.add(previewPanel);

		// dane do okienek
		name.setText(sign.getText());
		bOffsetStart.setText(Integer.toString(baseOffsetStart));
		bOffsetEnd.setText(Integer.toString(baseOffsetEnd));

		oOffsetStart.setText(Integer.toString(specOffsetStart));
		oOffsetEnd.setText(Integer.toString(specOffsetEnd));
		xField.setText(Integer.toString(x));
		yField.setText(Integer.toString(y));

		// Backups are needed because caretUpdate writes every field's value live while the dialog
		// is open; Cancel puts them back. The label is set on OK, even one refused for a bad
		// number, so Cancel puts it back too.
		String bck_name = sign.getText();
		int bck_baseOffsetStart = baseOffsetStart;
		int bck_baseOffsetEnd = baseOffsetEnd;
		int bck_specOffsetStart = specOffsetStart;
		int bck_specOffsetEnd = specOffsetEnd;
		int bck_x = x;
		int bck_y = y;
		boolean allOk = false;
		// On OK all six numbers are parsed; a bad one shows an error and reopens the same panel
		// with the typed text kept, until OK succeeds or Cancel is pressed.
		do {

			if (JOptionPane.showOptionDialog(BPFontCreator.frame, panel,
					"Edycja znaku", JOptionPane.YES_NO_OPTION,
					JOptionPane.INFORMATION_MESSAGE, null, JFactory.OK_VS_CANCEL,
					JFactory.OK_VS_CANCEL[0]) == JOptionPane.OK_OPTION) {
				try {
					sign.setText(name.getText());

					baseOffsetStart = Integer.parseInt(bOffsetStart.getText());
					baseOffsetEnd = Integer.parseInt(bOffsetEnd.getText());

					specOffsetStart = Integer.parseInt(oOffsetStart.getText());
					specOffsetEnd = Integer.parseInt(oOffsetEnd.getText());
					x = Integer.parseInt(xField.getText());
					y = Integer.parseInt(yField.getText());
					allOk = true;
				} catch (NumberFormatException ex) {
					JOptionPane.showOptionDialog(BPFontCreator.frame,
							"Nie podano wartosci\nlub " + "podana wartosc jest bledna !", "Błąd ",
							JOptionPane.YES_NO_OPTION,
							JOptionPane.INFORMATION_MESSAGE, null, JFactory.CLOSE,
							JFactory.CLOSE[0]);
					allOk = false;
				}
			} else {
				allOk = true;
				sign.setText(bck_name);
				baseOffsetStart = bck_baseOffsetStart;
				baseOffsetEnd = bck_baseOffsetEnd;
				specOffsetStart = bck_specOffsetStart;
				specOffsetEnd = bck_specOffsetEnd;
				x = bck_x;
				y = bck_y;
			}
		} while (!allOk);

		// Drops the dialog's preview button once the dialog is closed.
		preview = null;
	}

	private Image makePreview() {
		// Wczytanie mapy bitowej alfabetu
		ImageIcon alphabet = new ImageIcon(owner.imageFile);
		int lines = baseOffsetStart / alphabet.getIconWidth();
		int column = baseOffsetStart - lines * alphabet.getIconWidth();
		Image base = createImage(new java.awt.image.FilteredImageSource(
				alphabet.getImage().getSource(),
				new java.awt.image.CropImageFilter(column, lines * fontH,
						baseOffsetEnd - baseOffsetStart, fontH)));
		ImageIcon specials = new ImageIcon(owner.specialsImageFile);
		Image spec = createImage(new java.awt.image.FilteredImageSource(
				specials.getImage().getSource(),
				new java.awt.image.CropImageFilter(specOffsetStart, 0,
						specOffsetEnd - specOffsetStart, specials
								.getIconHeight())));
		// Crop sizes are read back through ImageIcon, which loads each crop to learn its size.
		int baseWidth = new ImageIcon(base).getIconWidth();
		// The canvas height allows fontH - 6 rows for the base rather than the full crop height.
		int baseHeight = this.fontH-6;
		int specWidth = new ImageIcon(spec).getIconWidth();
		int specHeight = new ImageIcon(spec).getIconHeight();
		// The canvas fits both images side by side plus the shift in each direction: a base 12
		// wide, a mark 8 wide and x = -5 give 25.
		int width = Math.abs(x) + baseWidth + specWidth;
		int height = Math.abs(y) + baseHeight + specHeight;
		if (width < 0 || height < 0) {
			width = 1;
			height = 1;
		}
		Image previewImage = createImage(width, height);
		Graphics g = previewImage.getGraphics();
		// A negative shift moves the base right or down so the mark stays on the canvas: x = -5
		// puts the base at 5 and the mark at 0.
		int posX = x < 0 ? -x : 0;
		int posY = y < 0 ? -y : 0;
		// base
		g.drawImage(base, posX, posY, this);
		// spec
		g.drawImage(spec, posX + x, posY + y, this);
		ImageIcon previewImageIcon = new ImageIcon(previewImage);
		// Scales the composed image by the shared zoomFactor.
		Image zoomedPreviewImage = createImage(previewImageIcon.getIconWidth()
				* zoomFactor, previewImageIcon.getIconHeight() * zoomFactor);
		g = zoomedPreviewImage.getGraphics();

		g.drawImage(previewImageIcon.getImage(), 0, 0,
				previewImageIcon.getIconWidth() * zoomFactor,
				previewImageIcon.getIconHeight() * zoomFactor, this);

		return zoomedPreviewImage;
	}

	/**
	 * Writes in the order readData reads, so a change to one needs the same change in the other.
	 */
	public void saveData(DataOutputStream dos) throws IOException {
		// data form: UTF sign, INT bOffStart, INT bOffEnd,
		// INT sOffStart, INT sOffEnd, INT x, INT y
		dos.writeUTF(sign.getText());
		dos.writeInt(baseOffsetStart);
		dos.writeInt(baseOffsetEnd);
		dos.writeInt(specOffsetStart);
		dos.writeInt(specOffsetEnd);
		dos.writeInt(x);
		dos.writeInt(y);
	}

	/**
	 * Only sets the label and fields; no preview is redrawn.
	 */
	public void readData(DataInputStream dis) throws IOException {
		// data form: UTF sign, INT bOffStart, INT bOffEnd,
		// INT sOffStart, INT sOffEnd, INT x, INT y
		sign.setText(dis.readUTF());
		baseOffsetStart = dis.readInt();
		baseOffsetEnd = dis.readInt();
		specOffsetStart = dis.readInt();
		specOffsetEnd = dis.readInt();
		x = dis.readInt();
		y = dis.readInt();
	}

	/**
	 * Looks up base in the converted alphabet text and returns the offsets at its index and the
	 * next index from the space-separated offsets text, or null if base is not there.
	 */
	public String[] getBaseOffsets(char base) {
		String signs = FontWriter.convertText(owner.signs.getText());
		String[] retVal = new String[2];

		for (int i = 0; i < signs.length(); i++) {
			if (signs.charAt(i) == base) {
				String offsets[] = owner.offsets.getText().split(" ");
				retVal[0] = offsets[i];
				retVal[1] = offsets[i + 1];
				return retVal;
			}
		}

		return null;
	}

	public void mouseEntered(MouseEvent e) {

	}

	public void mouseExited(MouseEvent e) {

	}

	public void mousePressed(MouseEvent e) {
	
	
	}

	public void mouseReleased(MouseEvent e) {
	}

	/**
	 * Maps a drag on the preview to the X and Y fields, removing 16 and 2 pixels of button margin
	 * and undoing the zoom: at zoom 2 the point (36, 12) gives 10 and 5. Only the fields are
	 * written here; editSpecial parses them into x and y on OK.
	 */
	public void mouseDragged(MouseEvent e) {
		xField.setText("" + ((e.getPoint().x - 16) / zoomFactor));
		yField.setText("" + ((e.getPoint().y - 2) / zoomFactor));
	}

	public void mouseMoved(MouseEvent e) {
		
	}
}
