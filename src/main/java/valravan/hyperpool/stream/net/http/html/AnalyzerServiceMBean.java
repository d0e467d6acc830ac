package valravan.hyperpool.stream.net.http.html;

import java.io.File;

import valravan.hyperpool.stream.FileServiceMBean;
import valravan.hyperpool.stream.net.http.ExplorerFile;

/**
 * Crawls a site and lists what it stored.
 */
public interface AnalyzerServiceMBean extends FileServiceMBean {
	
	File[] select(File file);
	
	ExplorerFile[] listFiles(File file) throws Exception;
	
}
