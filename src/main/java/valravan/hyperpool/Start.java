/*
 * Runs the program from command-line words: it reads the localized name, prints a banner, then
 * walks the arguments in order. The first word, or the path after -i, creates the reader (an
 * MReader or an IReader). Later words switch on server mode, connect the reader, or name sources
 * that it loads, or sends when they follow -r. With -d the main thread sleeps indefinitely once
 * parsing ends.
 */
package valravan.hyperpool;

import java.io.File;
import java.io.PrintStream;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Start {
	
	public static String SYSTEM_NAME = "HyperPool";
	public static String FILE_EXT = "hp";
	public static Logger logger = Logger.getLogger("valravan");
	public static String VERSION = "0.4.11";
	public static final String COPYRIGHT = "Copyright (c) 2011 Alex Example";
	static public int MU;
	public static String NAME;
	public static String BASE_NAME = "valravan.hyperpool.resources.application";
	
	static boolean server;
	
	public static void main(String[] args) {		
		
		NAME = ResourceBundle.getBundle(BASE_NAME, Locale.getDefault(), Start.class.getClassLoader()).getString("name");
		
		try {
			
			if (System.getProperty("os.name").toLowerCase().contains("windows"))
				System.setOut(new PrintStream(System.out, true, "Cp866"));
			
			System.out.println(NAME + " " + VERSION + " " + COPYRIGHT);
			
			boolean handled = false;
			boolean r = false;
			Reader reader = null;
			
			for(int i = 0; i < args.length; i++) {
				if (args[i].equals("-i")) {
					i++;
					reader = new IReader(args[i]);
					continue;
				}
				
				// Before a reader exists, any option other than -i ends parsing, so handled stays
				// false and the usage line prints.
				if (reader == null) {
					if (args[i].startsWith("-"))
						break;
					reader = new MReader(args[i]);
					continue;
				}
				
				if (args[i].equals("-d")) {
					server = true;
					continue;
				}
				
				// -l, -c, -r and the sources after -r cast the reader to IReader, so they need a
				// reader made with -i.
				if (args[i].equals("-l")) {
					((IReader)reader).connect(null);
					continue;
				}
				
				if (args[i].equals("-c")) {
					i++;
					((IReader)reader).connect(args[i]);
					continue;
				}
				
				if (args[i].equals("-r")) {
					r = true;
					continue;
				}
				
				if (!r) {
					if (args[i].equals("-s")) {
						i++;
						reader.getObject(args[i]);
					}
					else
						if (args[i].equals("-p")) {
							i++;
							// -p takes three words: a bundle base name, a class whose loader finds
							// the bundle, and a key. For example "-p app x.Y name" loads the
							// string stored under "name" and uses it as the source.
							ResourceBundle bundle = ResourceBundle.getBundle(args[i], Locale.getDefault(), Class.forName(args[i + 1]).getClassLoader());
							i += 2;
							reader.getObject(bundle.getString(args[i]));
						}
						else
							reader.getObject(new File(args[i]));
				}
				else {
					if (args[i].equals("-s")) {
						i++;
						((IReader)reader).send(args[i]);
					}
					else
						if (args[i].equals("-p")) {
							i++;
							ResourceBundle bundle = ResourceBundle.getBundle(args[i], Locale.getDefault(), Class.forName(args[i + 1]).getClassLoader());
							i += 2;
							((IReader)reader).send(bundle.getString(args[i]));
						}
						else
							((IReader)reader).send(new File(args[i]));
					
					// -r covers only the single source that follows it.
					r = false;
				}
				
				// handled records that at least one source was handled; if none was, the usage line
				// is printed.
				handled = true;
			}
			
			if (server)
				Thread.sleep(Long.MAX_VALUE);
			
			if (!handled)
				System.out.println("Usage: [-i] <transformer> [-d] [-l] [-c <url>] <[-r] [file] [-s <source>] [-p <properties> <class> <name>]>");
		}
		catch (Exception e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
		}
	}
	
}
