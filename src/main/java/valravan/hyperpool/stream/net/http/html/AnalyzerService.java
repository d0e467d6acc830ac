/*
 * Crawls a site into its folder and lists what is stored there. The crawl is a Task built on a
 * TaskService that shares this service's reader, writer, cache and base. Its status, current index
 * and size are pushed to listeners as attributes while it runs. The status field mirrors the
 * task's last status, so it gates new crawls and feeds getFileData.
 */
package valravan.hyperpool.stream.net.http.html;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.logging.Level;

import valravan.hyperpool.Reader;
import valravan.hyperpool.Start;
import valravan.hyperpool.Writer;
import valravan.hyperpool.stream.FileData;
import valravan.hyperpool.stream.PeriodControl;
import valravan.hyperpool.stream.net.http.ExplorerFile;
import valravan.hyperpool.stream.net.http.ExplorerService;

/**
 * Crawls a site into its folder and lists what is stored. "go" with an address crawls it (from
 * the address's protocol and host, to level, with threads connections), notifying "go" with the
 * state at each change of status, "index" and "size" as the crawl goes; "break" ends it;
 * "options" also takes level and threads.
 */
public class AnalyzerService extends ExplorerService implements AnalyzerServiceMBean {
	
	private static final long serialVersionUID = 1L;
	/**
	 * One empty entry, passed as the filter to select and listFiles.
	 */
	private static final String[] ALL = {""};
	
	private int level;
	private int threads;
	private transient TaskService service;
	private transient Task task;
	private transient Task.Status status = Task.Status.READY;
	
	public AnalyzerService() {
	}
	
	public AnalyzerService(int def, Reader reader, Writer writer, String cache, String base) {
		super(def, reader, writer, cache, base);
		// The task service gets its element only in go, just before each crawl starts.
		service = new TaskService(reader, writer, cache, base);
	}
	
	public int getLevel() {
		return level;
	}
	
	public void setLevel(int level) {
		this.level = level;
	}
	
	public int getThreads() {
		return threads;
	}
	
	public void setThreads(int threads) {
		this.threads = threads;
	}
	
	@Override
	public void setAttribute(String name, Object value) throws Exception {
		if (name.equals("go"))
			go((String) value);
		else if (name.equals("break")) {
			// Does nothing when no crawl was ever started.
			if (task != null)
				task.close();
		} else {
			// The value must be an AnalyzerService; level and threads are copied, then super still
			// handles "options".
			if (name.equals("options")) {
				setLevel(((AnalyzerService) value).getLevel());
				setThreads(((AnalyzerService) value).getThreads());
			}
			super.setAttribute(name, value);
		}
	}
	
	private synchronized void go(String address) throws IOException {
		// A go while a crawl is not READY is ignored, so only one crawl runs at a time.
		if (status != Task.Status.READY)
			return;
		URL url = new URL(address);
		service.setElement(getElement());
		task = new Task(service) {
			private static final long serialVersionUID = 1L;
			
			@Override
			protected void setStatus(Status s) {
				super.setStatus(s);
				AnalyzerService.this.status = s;
				// getFileData reads the status just stored, so listeners see the new status
				// together with the folder state.
				AnalyzerService.this.sendAttribute("go", getFileData());
			}
			
			@Override
			protected synchronized void next() throws IOException {
				super.next();
				AnalyzerService.this.sendAttribute("index", index);
			}
			
			@Override
			synchronized void add(String addr, int lev) throws IOException {
				super.add(addr, lev);
				AnalyzerService.this.sendAttribute("size", size);
			}
			
			@Override
			synchronized void action(TaskConnection con) throws IOException {
				super.action(con);
				AnalyzerService.this.sendAttribute("index", index);
			}
		};
		task.setAddress(address);
		task.setStart(url.getProtocol() + "://" + url.getHost());
		task.setLevel(level);
		task.setThreads(threads);
		task.setDir(getDir());
		task.go();
	}
	
	@Override
	public FileData getFileData() {
		// The parent gives the folder state; this adds the crawl status.
		return new AnalyzerData(super.getFileData().isDirExists, status);
	}
	
	public File[] select(File file) {
		try {
			return select(file, new PeriodControl(), ALL);
		} catch (Exception e) {
			Start.logger.log(Level.SEVERE, e.getMessage(), e);
			return null;
		}
	}
	
	public ExplorerFile[] listFiles(File file) throws Exception {
		return listFiles(file, new PeriodControl(), ALL);
	}
	
}
