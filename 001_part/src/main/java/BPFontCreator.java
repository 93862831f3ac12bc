/*
 * The main window and entry point. It builds a frame holding one Tabbed component and the MenuBar,
 * and exposes it through the static frame used as the dialog parent elsewhere. With no arguments
 * the window is shown. With one argument that project is opened first. With two, the project is
 * opened, exported to the second path without showing the window, and the program exits.
 */
import java.awt.BorderLayout;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;

import javax.swing.JFrame;

public final class BPFontCreator extends JFrame
{
	public static final float VERSION = 2.1f;
	public static final String PROJECT_FILE_EXTENSION = "fbp";
	public static final String DEFAULT_EXPORT_FILE_NAME = "resources.bin";
	
	public static BPFontCreator frame;
	private static MenuBar mainMenuBar;
	
	/*
	 *	main constructor
	 */
	public BPFontCreator()
	{
		super("Kreator tworzenia paczek z tekstami do MIDlet\u00f3w");
		Point centerPoint = GraphicsEnvironment.getLocalGraphicsEnvironment().getCenterPoint();
		// A 600x400 window centred on the screen: 300 and 200 are half the width and height.
		setBounds(centerPoint.x - 300, centerPoint.y - 200, 600, 400);
		setIconImage(Toolkit.getDefaultToolkit().createImage(JFactory.class.getResource("logo.gif")));
		setDefaultCloseOperation(EXIT_ON_CLOSE);
		
		// Listeners run before the default close operation, so quit() is called before the
		// program exits.
		addWindowListener(new WindowAdapter()
			{
				public void windowClosing(WindowEvent e)
				{
					// Window listeners run before EXIT_ON_CLOSE takes effect, so the menu bar's
					// quit logic runs first.
					quit();
				}
			}
		);
		
		getContentPane().add(new Tabbed(), BorderLayout.CENTER);
		mainMenuBar = new MenuBar();
		setJMenuBar(mainMenuBar);
		
		setProjectTitle("nowy");
	}
	
	public final void setProjectTitle(String title)
	{
		setTitle("Kreator tworzenia paczek z tekstami do MIDlet\u00f3w - " + title);
	}
	
	public int quit()
	{
		// Delegates to the menu bar and passes its result through.
		return mainMenuBar.quit();
	}
	
	/*
	 *	main method, starting application
	 */
	public static void main(String[] args)
	{
		frame = new BPFontCreator();
		
		if (args == null || args.length == 0)
		{
			frame.setVisible(true);
		}
		else
		{
			mainMenuBar.openProject(new File(args[0]));
			if (args.length == 2)
			{
				// The output file is set before exportProject runs, so the export goes to this
				// path.
				Tabbed.tabbed.outputFile = new File(args[1]);
				Tabbed.tabbed.exportProject(false);
				exit();
			}
			else
				frame.setVisible(true);
		}
	}
	
	public static void exit()
	{
		frame.setVisible(false);
		frame.dispose();
		System.out.println("\n\tCopyright by Jan Kowalski [Example Studio], version " + VERSION);
		// Ends the JVM after the frame is disposed and the version line is printed.
		System.exit(0);
	}
}
