/*
 * A panel for picking two column offsets, a start and an end, on an image passed in as raw bytes.
 * The image is shown scaled by a whole-number zoom factor. Clicking or dragging on the image turns
 * the pointer's x position into an unscaled column, draws a white marker at that column and writes
 * the number into the active offset button. The shared index `current` links each sign button
 * (START, END) with the offset button below it. Clicking either button of a pair makes that pair
 * active. Every redraw decodes the original bytes again, so only the latest marker is ever
 * visible.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;

//klasa wybiera tylko poczatki i konce znakow
public class SpecialSignGetOffset extends JPanel implements ActionListener,MouseListener,MouseMotionListener
{
  /**
   * signsPanel holds START and END at component indices 0 and 1, and offsetsPanel holds their
   * offset buttons in the same order, so one index picks a matching pair from both panels.
   */
  private JPanel signsPanel;
  private JPanel offsetsPanel;
  private JButton image;
  /**
   * Index of the active pair; mouse picks write into the offsetsPanel button at this index, and it
   * starts at 0 so START is active first.
   */
  private int current = 0;
  private byte[] imageFilePtr;
  /**
   * Scale applied to both image dimensions; actionPerformed keeps it at 1 or more, since 0 would
   * give a zero-sized image buffer and a division by zero in the mouse handlers.
   */
  private int zoomFactor = 3;
  /**
   * Unscaled icon size, filled once in the constructor; the drawing methods read the size again
   * from a fresh icon instead of these fields.
   */
  int heightImg = 0, widthImg = 0;

  /**
   * Puts the zoom buttons at the top, and in the center a two-row grid: the scrollable button rows
   * above the scrollable image. The image is a JButton so it can receive mouse and motion events.
   */
  public SpecialSignGetOffset(byte[] imageFile)
  {
    imageFilePtr = imageFile;
    setLayout(new BorderLayout());
    setPreferredSize(new Dimension(200,210));
    JPanel misc = new JPanel(new FlowLayout());
    add(misc,BorderLayout.NORTH);
    JButton b = new JButton("Zoom In");
    b.setActionCommand("ZOOMIN");
    b.addActionListener(this);
    misc.add(b);
    b = new JButton("Zoom Out");
    b.setActionCommand("ZOOMOUT");
    b.addActionListener(this);
    misc.add(b);

    JPanel main = new JPanel(new GridLayout(2,1));
    add(main,BorderLayout.CENTER);
    JPanel groupPanel = new JPanel(new GridLayout(2,1));
    main.add(JFactory.createJScrollPane(groupPanel),BorderLayout.NORTH);
    signsPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
    offsetsPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
    groupPanel.add(signsPanel);
    groupPanel.add(offsetsPanel);

    JPanel imagePanel = new JPanel(new FlowLayout());
    main.add(JFactory.createJScrollPane(imagePanel),BorderLayout.SOUTH);
    ImageIcon c = new ImageIcon(imageFile);
    heightImg = c.getIconHeight();
    widthImg = c.getIconWidth();
    image = new JButton(c);
    image.addMouseMotionListener(this);
    image.addMouseListener(this);
    imagePanel.add(image);

    JButton signst = new JButton("START");
    signst.setPreferredSize(new Dimension(80,30));
    // The action commands "0" and "1" are parsed in actionPerformed as the pair index, so both
    // buttons of a pair share the same command.
    signst.setActionCommand("0");
    signst.addActionListener(this);
    signst.setBackground(Color.LIGHT_GRAY);
    signsPanel.add(signst);

    JButton offs = new JButton();
    offs.setPreferredSize(new Dimension(80,30));
    offs.setBackground(Color.LIGHT_GRAY);
    offs.setActionCommand("0");
    offs.addActionListener(this);
    offsetsPanel.add(offs);
    // Offsets start at "0", and the getters return that text until the user picks a column.
    offs.setText("0");

    JButton signe = new JButton("END");
    signe.setPreferredSize(new Dimension(65,30));
    signe.setActionCommand("1");
    signe.addActionListener(this);
    signe.setBackground(Color.LIGHT_GRAY);
    signsPanel.add(signe);

    JButton offe = new JButton();
    offe.setPreferredSize(new Dimension(65,30));
    offe.setBackground(Color.LIGHT_GRAY);
    offe.setActionCommand("1");
    offe.addActionListener(this);
    offsetsPanel.add(offe);
    offe.setText("0");

    // Highlights pair 0 so the colors match the initial value of current.
    JButton tmp = (JButton)signsPanel.getComponent(0);
    tmp.setBackground(Color.GREEN);
    tmp = (JButton)offsetsPanel.getComponent(0);
    tmp.setBackground(Color.GREEN);

    validate();
    // Replaces the unscaled icon set on the image button with one scaled by the starting factor of
    // 3.
    makeZoom();
  }

  public void actionPerformed(ActionEvent e)
  {
    if(e.getActionCommand() == "ZOOMIN")
    {
      zoomFactor ++;
      makeZoom();
    }
    else if(e.getActionCommand() == "ZOOMOUT")
    {
      // Zoom out is ignored at factor 1, so the image can never be drawn smaller than its real
      // size.
      if(zoomFactor > 1)
      {
        zoomFactor--;
        makeZoom();
      }
    }
    else
    {
      // Any command other than the two zoom commands is a pair index: the old pair goes back to
      // gray and the newly parsed pair turns green.
      JButton curr = (JButton)signsPanel.getComponent(current);
      curr.setBackground(Color.LIGHT_GRAY);
      curr = (JButton)offsetsPanel.getComponent(current);
      curr.setBackground(Color.LIGHT_GRAY);
      current = Integer.parseInt(e.getActionCommand());
      curr = (JButton)signsPanel.getComponent(current);
      curr.setBackground(Color.GREEN);
      curr = (JButton)offsetsPanel.getComponent(current);
      curr.setBackground(Color.GREEN);
    }
  }

  /**
   * Decodes the bytes and draws them stretched onto an ARGB buffer of width times zoom by height
   * times zoom, for example 40x20 at factor 3 gives 120x60. No marker is drawn, so changing the
   * zoom clears the last one.
   */
  public void makeZoom()
  {
    ImageIcon imIcon = new ImageIcon(imageFilePtr);
    BufferedImage temp = new BufferedImage(imIcon.getIconWidth() * 
      zoomFactor, zoomFactor * imIcon.getIconHeight(),
      BufferedImage.TYPE_INT_ARGB);
    Graphics g = temp.getGraphics();
    g.drawImage(imIcon.getImage(), 0, 0,
                   imIcon.getIconWidth() * zoomFactor,
                   imIcon.getIconHeight() * zoomFactor, null);
    image.setIcon(new ImageIcon(temp));
  }
  
    public void mouseClicked(MouseEvent e)
    {
       ImageIcon imIcon = new ImageIcon(imageFilePtr);
       BufferedImage temp = new BufferedImage(imIcon.getIconWidth() * 
         zoomFactor, imIcon.getIconHeight() * zoomFactor,
         BufferedImage.TYPE_INT_ARGB);
       Graphics g = temp.getGraphics();
       g.drawImage(imIcon.getImage(), 0, 0,
                   imIcon.getIconWidth() * zoomFactor,
                   imIcon.getIconHeight() * zoomFactor, null);
       // Subtracts 16 from the pointer x and integer-divides by the zoom to get an unscaled
       // column. For example, x = 46 at zoom 3 gives (46 - 16) / 3 = 10, and x = 4 gives -12 / 3 =
       // -4.
       int xPos = (e.getPoint().x - 16)/zoomFactor;
       g.setColor(Color.WHITE);
       // The marker is one source column wide, drawn at column times zoom (10 * 3 = 30 above). Its
       // height is the button's height, and drawing is clipped to the buffer.
       g.fillRect(xPos * zoomFactor,0, zoomFactor, image.getHeight());
       image.setIcon(new ImageIcon(temp));
       
       JButton curr = (JButton)offsetsPanel.getComponent(current);
       curr.setText("" + xPos);       
    }
    public void mouseEntered(MouseEvent e)
    {}
    public void mouseExited(MouseEvent e)
    {}
    public void mousePressed(MouseEvent e)
    {}
    public void mouseReleased(MouseEvent e)
    {}
    
    /**
     * Repeats the click handling on every drag event, so the marker and the active offset follow
     * the pointer while the button is held down.
     */
    public void mouseDragged(MouseEvent e)
    {
       ImageIcon imIcon = new ImageIcon(imageFilePtr);
       BufferedImage temp = new BufferedImage(imIcon.getIconWidth() * 
         zoomFactor, imIcon.getIconHeight() * zoomFactor,
         BufferedImage.TYPE_INT_ARGB);
       Graphics g = temp.getGraphics();
       g.drawImage(imIcon.getImage(), 0, 0,
                   imIcon.getIconWidth() * zoomFactor,
                   imIcon.getIconHeight() * zoomFactor, null);
       int xPos = (e.getPoint().x - 16)/zoomFactor;
       g.setColor(Color.WHITE);
       g.fillRect(xPos * zoomFactor, 0, zoomFactor, image.getHeight());
       image.setIcon(new ImageIcon(temp));
       
       JButton curr = (JButton)offsetsPanel.getComponent(current);
       curr.setText("" + xPos);
    }
    
    public void mouseMoved(MouseEvent e)
    {}
    
    /**
     * Returns the START offset as the button's text, unparsed, so it is "0" until a pick and may
     * be negative.
     */
    public String getOffsetsAsStringStart()
    {
        JButton offset = (JButton)offsetsPanel.getComponent(0);
        String offsetsString = offset.getText();
        return offsetsString;
    }
    
    public String getOffsetsAsStringEnd()
    {
        // Component 1 is the END offset button, added second in the constructor.
        JButton offset = (JButton)offsetsPanel.getComponent(1);
        String offsetsString = offset.getText();
        return offsetsString;
    }
  }
