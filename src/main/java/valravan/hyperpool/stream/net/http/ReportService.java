package valravan.hyperpool.stream.net.http;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.Date;

import valravan.hyperpool.Utils;

/**
 * Writes reports into ps, a new file every coef days. The files are named from file with
 * Utils.getFileName, so each new one takes the next number.
 */
public class ReportService extends Service {
	
	protected PrintStream ps;
	private int coef = 1;
	private String file;
	private String delimiter = "\t";
	private long end;
	
	public ReportService() {
	}
	
	public ReportService(int coef) {
		this.coef = coef;
	}
	
	public String getFile() {
		return file;
	}
	
	public void setFile(String file) {
		this.file = file;
	}
	
	public String getDelimiter() {
		return delimiter;
	}
	
	public void setDelimiter(String delimiter) {
		this.delimiter = delimiter;
	}
	
	/**
	 * Makes sure ps is open on the report file of the period that t falls in.
	 */
	protected void store(Date t) throws FileNotFoundException {
		if (ps != null && t.getTime() < end)
			return;
		if (ps != null)
			ps.close();
		end = t.getTime() + coef * 86400000L;
		File report = Utils.getFile(new File(Utils.getFileName(file).replace('/', File.separatorChar)));
		report.getParentFile().mkdirs();
		ps = new PrintStream(new FileOutputStream(report, true));
	}
	
	@Override
	public synchronized void stop() throws Exception {
		if (ps != null)
			ps.close();
		ps = null;
		super.stop();
	}
	
}
