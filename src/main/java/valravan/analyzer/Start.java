package valravan.analyzer;

public class Start {
	
	static {
		// These fields are set when this class loads, before main runs, so hyperpool's Start reads
		// this application's name, resource bundle and version instead of its defaults.
		valravan.hyperpool.Start.SYSTEM_NAME = "SoftsWebAnalyzer";
		valravan.hyperpool.Start.BASE_NAME = "valravan.analyzer.resources.plugin";
		valravan.hyperpool.Start.VERSION = "1.0.2";
	}
	
	public static void main(String[] args) {
		
		String[] s = null;
		
		if (args.length > 0) {
			// "-r" needs a second argument, which is passed on as the value of "-c"; without it,
			// nothing is loaded and the usage line is printed.
			if (args[0].equals("-r"))
				s = args.length < 2 ? new String[0] : ("-i /valravan/analyzer/resources/ibuild.xsl -s resources/load.xml -c " + args[1]).split(" ");
			else
				s = ("/valravan/analyzer/resources/build.xsl -d -s resources/load.xml -s resources/first.xml").split(" ");
		}
		else
			s = ("/valravan/analyzer/resources/build.xsl -d -s resources/load.xml -i /valravan/analyzer/resources/ibuild.xsl -s resources/load.xml -l -s resources/first.xml").split(" ");
		
		valravan.hyperpool.Start.main(s);
	}
	
}
