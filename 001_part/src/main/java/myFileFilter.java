import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * File chooser filter for one extension: shows folders and the files whose name ends with it.
 */
class myFileFilter extends FileFilter
{
	private String extension;

	public myFileFilter(String extension)
	{
		this.extension = extension.toLowerCase();
	}

	public boolean accept(File f)
	{
		return f.isDirectory() || f.getName().toLowerCase().endsWith(extension);
	}

	public String getDescription()
	{
		return "Pliki " + extension;
	}
}
