/*
 * Static helpers that resolve paths against the system's home directory, pick unused numbered file
 * names, delete temp files by prefix and show a component centered on its screen.
 */
package valravan.hyperpool;

import java.awt.Component;
import java.awt.Rectangle;
import java.io.File;
import java.io.FileFilter;
import java.io.FilenameFilter;
import java.io.IOException;

import javax.swing.SwingUtilities;

public class Utils {
	
	/**
	 * Resolves url and scans its parent for entries named exactly the name, or the name plus a
	 * number; the bare name counts as 1. It appends the highest number plus one. With out and out2
	 * present, "out" gives "out3"; with neither present, url comes back unchanged.
	 */
	public static String getFileName(String url) {
		 File f = Utils.getFile(new File(url.replace('/', File.separatorChar)));
		 final String name = f.getName();
		 String[] dir = f.getParentFile().list(new FilenameFilter() {
			public boolean accept(File dir, String pathname) {
				try {
					Integer.parseInt(pathname.substring(name.length()));
				} catch(Exception e) {
					return pathname.equals(name);
				}
				return pathname.substring(0, name.length()).equals(name);
			}
		 });
		 if (dir == null)
		     return url;
		 int i = 0;
		 for (String s : dir) {
			 String t = s.substring(name.length());
			 int j = t.equals("") ? 1 : Integer.valueOf(t);
			 if (j > i)
				 i = j; 
		 }
		 if (i == 0)
			 return url;
		 return url + (i + 1);
	}
	
	/**
	 * Relative paths are placed under the directory held in the system property named SYSTEM_NAME
	 * in lower case plus ".home".
	 */
	public static File getFile(File f) {
		if (!f.isAbsolute())
			f = new File(System.getProperty(Start.SYSTEM_NAME.toLowerCase() + ".home") + File.separatorChar + f.getPath());
		
		return f;
	}
	
	public static void clean(final String name) throws IOException {
		File[] files = File.createTempFile(name, null).getParentFile().listFiles(new FileFilter() {
			public boolean accept(File pathname) {
				return pathname.getName().startsWith(name);
			}
		});
		for(File file : files)
			file.delete();
	}
	
	public static void set(final Component c) {
		Rectangle rectangle = c.getGraphicsConfiguration().getBounds();
		c.setLocation(rectangle.x + rectangle.width / 2 - c.getSize().width / 2, rectangle.y + rectangle.height / 2 - c.getSize().height / 2);
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				c.setVisible(true);
			}
		});
	}
	
}
