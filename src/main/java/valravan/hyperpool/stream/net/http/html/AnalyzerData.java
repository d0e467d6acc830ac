package valravan.hyperpool.stream.net.http.html;

import valravan.hyperpool.stream.FileData;

/**
 * The analyzer's state: its folder's, and its crawl's status.
 */
public class AnalyzerData extends FileData {
	
	private static final long serialVersionUID = 1L;
	
	public Task.Status status;
	
	public AnalyzerData(boolean isDirExists, Task.Status status) {
		super(isDirExists);
		this.status = status;
	}
	
}
