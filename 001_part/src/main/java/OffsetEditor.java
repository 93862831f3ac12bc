/*
 * Lets the user set, for each sign of a font, a horizontal pixel offset by clicking on a zoomed
 * strip of the font image that shows one text line of fontH pixels at a time. The constructor lays
 * out a row of sign buttons over a matching row of offset buttons, each pair sharing one index as
 * action command, so actionPerformed can select a pair. Mouse clicks and drags write into the
 * selected offset button. makeZoom, mouseClicked and mouseDragged each rebuild the strip from
 * zoomFactor and current_line, and getOffsetsAsString reads the results back out of the buttons.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.BufferedImage;
import java.awt.image.CropImageFilter;
import java.awt.image.FilteredImageSource;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class OffsetEditor extends JPanel implements ActionListener, MouseListener, MouseMotionListener {
	// konkretny znak
	private JPanel signsPanel;
	// Ofset konkretnego znaku
	private JPanel offsetsPanel;
	// cala grafika
	private JPanel imagePanel;
	/**
	 * Shows the zoomed line strip; it and imagePanel both send mouse events here, and click points
	 * are mapped into this button's coordinates.
	 */
	private JButton image;
	// o ktory znak chodzi
	private int current = 0;
	private byte[] imageFilePtr;
	/**
	 * Scale of the strip; starts at 3, grows without limit on zoom in and never drops below 1.
	 */
	private int zoomFactor = 3;

	private ImageIcon imIcon;
	/**
	 * Unscaled width and height of the font image, used both for scaling and for turning a column
	 * into an offset.
	 */
	private int rozmiar_imIcon_w = 0;
	private int rozmiar_imIcon_h = 0;
	int heightImg = 0;
	int widthImg = 0;
	/**
	 * Number of whole text lines: image height divided by fontH, rounded down, so 65 / 20 gives 3.
	 */
	int nr_lines = 0;
	// aktualny wiersz
	int current_line = 1;
	// wysokosc czcionki
	int fontH;

	/**
	 * offsets[i] gives the starting text of the i-th offset button, with 0 used when it is missing
	 * or empty, so offsets may be shorter than signs. fontH must not be zero, since it divides the
	 * image height.
	 */
	public OffsetEditor(String[] signs, String[] offsets, byte[] imageFile, int fontH) {
		imageFilePtr = imageFile;
		imIcon = new ImageIcon(imageFilePtr);
		rozmiar_imIcon_w = imIcon.getIconWidth();
		rozmiar_imIcon_h = imIcon.getIconHeight();

		setLayout(new BorderLayout());
		setPreferredSize(new Dimension(800, 400));
		JPanel misc = new JPanel(new FlowLayout());
		add(misc, BorderLayout.NORTH);

		JButton b = new JButton("Zoom In");
		b.setActionCommand("ZOOMIN");
		b.addActionListener(this);
		misc.add(b);

		b = new JButton("Zoom Out");
		b.setActionCommand("ZOOMOUT");
		b.addActionListener(this);
		misc.add(b);
		
		// Four empty labels fill the first four of six rows, so the two line buttons sit in the
		// bottom two.
		misc = new JPanel(new GridLayout(6, 1));
		add(misc, BorderLayout.WEST);
		misc.add(new JLabel());
		misc.add(new JLabel());
		misc.add(new JLabel());
		misc.add(new JLabel());

		b = new JButton(" W górę ");	
		b.setActionCommand("PREVIOUSLINE");
		b.addActionListener(this);
		b.setBounds(40, 40, 80, 80);
		misc.add(b);

		b = new JButton(" W dół ");
		b.setActionCommand("NEXTLINE");
		b.addActionListener(this);
		misc.add(b);

		JPanel main = new JPanel(new GridLayout(2, 1));
		add(main, BorderLayout.CENTER);

		JPanel groupPanel = new JPanel(new GridLayout(2, 1));
		// The GridLayout of main ignores the BorderLayout constraint; the order of adding alone
		// puts the sign rows on top and the image below.
		main.add(JFactory.createJScrollPane(groupPanel), BorderLayout.NORTH);

		signsPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		offsetsPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		groupPanel.add(signsPanel);
		groupPanel.add(offsetsPanel);

		imagePanel = new JPanel(new FlowLayout());
		main.add(JFactory.createJScrollPane(imagePanel), BorderLayout.SOUTH);

		ImageIcon c = new ImageIcon(imageFile);
		heightImg = c.getIconHeight();
		nr_lines = heightImg / fontH;
		this.fontH = fontH;
		System.out.println(nr_lines);
		widthImg = c.getIconWidth();
		image = new JButton(c);
		image.addMouseMotionListener(this);
		imagePanel.addMouseMotionListener(this);
		imagePanel.addMouseListener(this);
		image.addMouseListener(this);
		imagePanel.add(image);
		// Each sign gets a sign button and an offset button with the same action command i, so a
		// click on either selects the same pair.
		for (int i = 0; i < signs.length; i++) {
			JButton sign = new JButton(signs[i]);
			sign.setPreferredSize(new Dimension(55, 30));
			sign.setActionCommand("" + i);
			sign.addActionListener(this);
			sign.setBackground(Color.LIGHT_GRAY);
			signsPanel.add(sign);

			JButton off = new JButton();
			off.setPreferredSize(new Dimension(55, 30));
			off.setBackground(Color.LIGHT_GRAY);
			off.setActionCommand("" + i);
			off.addActionListener(this);
			offsetsPanel.add(off);

			if (i < offsets.length && offsets[i].length() != 0) {
				off.setText(offsets[i]);
			} else {
				off.setText("0");
			}
		}

		// With no signs the constructor stops here: no extra pair, no highlight and no zoom. The
		// image button keeps the full unzoomed image and offsetsPanel stays empty, which the mouse
		// handlers check.
		if (signsPanel.getComponentCount() == 0) {
			return;
		}

		// Adds an extra pair after the last sign, indexed by the sign count, so n signs give n+1
		// offsets; SpecialSign.getBaseOffsets reads a sign's offsets at i and i+1.
		JButton last = new JButton("OSTATNI");

		int signsCnt = signsPanel.getComponentCount();
		last.setActionCommand("" + signsCnt);
		last.addActionListener(this);
		last.setBackground(Color.LIGHT_GRAY);
		signsPanel.add(last);

		JButton off = new JButton();
		off.setPreferredSize(new Dimension(55, 30));
		off.setBackground(Color.LIGHT_GRAY);
		off.setActionCommand("" + signsCnt);
		off.addActionListener(this);

		if (signsCnt < offsets.length)
			off.setText(offsets[signsCnt]);
		else
			off.setText("0");

		offsetsPanel.add(off);

		// Highlights pair 0 to match the initial value of current.
		JButton tmp = (JButton) signsPanel.getComponent(0);
		tmp.setBackground(Color.GREEN);
		tmp = (JButton) offsetsPanel.getComponent(0);
		tmp.setBackground(Color.GREEN);

		validate();
		makeZoom();
	}

	public void actionPerformed(ActionEvent e) {
		// The four fixed commands come from the navigation buttons; any other command is a pair
		// index set by the constructor.
		if (e.getActionCommand() == "ZOOMIN") {
			zoomFactor++;
			makeZoom();
		} else if (e.getActionCommand() == "ZOOMOUT") {
			if (zoomFactor > 1) {
				zoomFactor--;
				makeZoom();
			}
		} else if (e.getActionCommand() == "NEXTLINE") {
			// Keeps current_line within 1..nr_lines; an image lower than one line stays on line 1.
			if (current_line < nr_lines){
				current_line++;
			}
			makeZoom();
		} else if (e.getActionCommand() == "PREVIOUSLINE") {
			if (current_line != 1){
				current_line--;
			}
			makeZoom();
		} else {
			// Greys the old pair before current changes; otherwise two pairs would stay green.
			JButton curr = (JButton) signsPanel.getComponent(current);
			curr.setBackground(Color.LIGHT_GRAY);
			curr = (JButton) offsetsPanel.getComponent(current);
			curr.setBackground(Color.LIGHT_GRAY);

			current = Integer.parseInt(e.getActionCommand());

			curr = (JButton) signsPanel.getComponent(current);
			curr.setBackground(Color.GREEN);
			curr = (JButton) offsetsPanel.getComponent(current);
			curr.setBackground(Color.GREEN);
		}
	}

	public void makeZoom() {

		BufferedImage context = new BufferedImage(rozmiar_imIcon_w * zoomFactor, zoomFactor * fontH * current_line, 
												  BufferedImage.TYPE_INT_ARGB);
		// The cropped image takes its pixels from context when the ImageIcon below loads it, which
		// is after the scaled drawing is done.
		Image dub = createImage(new java.awt.image.FilteredImageSource(context.getSource(),
																	  new java.awt.image.CropImageFilter(0, fontH * zoomFactor * (current_line - 1),
																	  									 rozmiar_imIcon_w * zoomFactor,
																	  									 fontH * zoomFactor)));
		Graphics g = context.getGraphics();

		g.drawImage(imIcon.getImage(),
				0, 0, rozmiar_imIcon_w * zoomFactor, rozmiar_imIcon_h * zoomFactor, null);

		image.setIcon(new ImageIcon(dub));
	}

	public void mouseClicked(MouseEvent e) {  // kliknięto
		// with no signs there is no offset to set
		if (offsetsPanel.getComponentCount() == 0)
			return;
		BufferedImage context = new BufferedImage(rozmiar_imIcon_w * zoomFactor, zoomFactor * fontH * current_line, 
												  BufferedImage.TYPE_INT_ARGB);
		Image dub = createImage(new java.awt.image.FilteredImageSource(context.getSource(),
																	  new java.awt.image.CropImageFilter(0, fontH * zoomFactor * (current_line - 1),
																	  									 rozmiar_imIcon_w * zoomFactor,
																	  									 fontH * zoomFactor)));
		Graphics g = context.getGraphics();

		g.drawImage(imIcon.getImage(),
				0, 0, rozmiar_imIcon_w * zoomFactor, rozmiar_imIcon_h * zoomFactor, null);

		// Converts the click, taken on the image button or the panel around it, to an unzoomed
		// image column after a 16 pixel margin; with zoom 3 a click at x = 46 on the button gives
		// 10. Clicks beside the image give its left edge, 0, or its right edge, the image width.
		int xPos = (SwingUtilities.convertPoint(e.getComponent(), e.getPoint(), image).x - 16) / zoomFactor;// - 16 bo 16 to jakis margines
		xPos = Math.max(0, Math.min(xPos, rozmiar_imIcon_w));
		
		g.setColor(Color.WHITE);
		// Marks the chosen column with a white bar one source pixel wide and one line high, in the
		// rows the crop shows.
		g.fillRect(xPos * zoomFactor, zoomFactor * fontH * (current_line - 1), zoomFactor, fontH * zoomFactor);
		image.setIcon(new ImageIcon(dub));

		JButton curr = (JButton) offsetsPanel.getComponent(current);
		xPos += (current_line -1) * rozmiar_imIcon_w;
		curr.setText(""+xPos);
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
	 * Repeats mouseClicked, so dragging moves the marker and updates the selected offset as the
	 * mouse moves.
	 */
	public void mouseDragged(MouseEvent e) {
		if (offsetsPanel.getComponentCount() == 0)
			return;
		BufferedImage context = new BufferedImage(rozmiar_imIcon_w * zoomFactor, zoomFactor * fontH * current_line, 
												  BufferedImage.TYPE_INT_ARGB);
		Image dub = createImage(new java.awt.image.FilteredImageSource(context.getSource(),
																	  new java.awt.image.CropImageFilter(0, fontH * zoomFactor * (current_line - 1),
																	  									 rozmiar_imIcon_w * zoomFactor,
																	  									 fontH * zoomFactor)));		
		Graphics g = context.getGraphics();
		g.drawImage(imIcon.getImage(),
				0, 0, rozmiar_imIcon_w * zoomFactor, rozmiar_imIcon_h * zoomFactor, null);

		int xPos = (SwingUtilities.convertPoint(e.getComponent(), e.getPoint(), image).x - 16) / zoomFactor;
		xPos = Math.max(0, Math.min(xPos, rozmiar_imIcon_w));
		g.setColor(Color.WHITE);
		g.fillRect(xPos * zoomFactor, zoomFactor * fontH * (current_line - 1), zoomFactor, fontH * zoomFactor);
		image.setIcon(new ImageIcon(dub));
		JButton curr = (JButton) offsetsPanel.getComponent(current);
		xPos += (current_line -1) * rozmiar_imIcon_w;
		curr.setText(""+xPos);
	}

	public void mouseMoved(MouseEvent e) {
	}

	/**
	 * 	Zwraca stringa ze zbiorem ofsetów, czyli wszystkie napisy które są w danych butonach
	 */
	public String getOffsetsAsString() {
		// Joins the text of every offset button, the extra last pair included, each followed by
		// one space; two signs give for example "0 12 25 ".
		String offsetsString = "";

		for (int i = 0; i < offsetsPanel.getComponentCount(); i++) {
			JButton offset = (JButton) offsetsPanel.getComponent(i);
			offsetsString = offsetsString + offset.getText() + " ";
		}

		return offsetsString;
	}
}
