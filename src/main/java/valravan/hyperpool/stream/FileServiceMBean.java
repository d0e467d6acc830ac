package valravan.hyperpool.stream;

import java.io.File;
import java.io.IOException;

import valravan.hyperpool.ServiceMBean;

/**
 * A service that keeps files in a folder.
 */
public interface FileServiceMBean extends ServiceMBean {
	
	/**
	 * @return at most 100 KiB of the file from start
	 */
	byte[] get(File file, long start) throws IOException;
	
	Object getOptions();
	
}
