/*
 * Management interface for the explorer queries: folders holding matching records, and the
 * matching rows of one folder.
 */
package valravan.hyperpool.stream.net.http;

import java.io.File;

import valravan.hyperpool.stream.FileServiceMBean;
import valravan.hyperpool.stream.PeriodControl;

public interface ExplorerServiceMBean extends FileServiceMBean {
	File[] select(File file, PeriodControl pc, String[] types) throws Exception;

	ExplorerFile[] listFiles(File file, PeriodControl pc, String[] types) throws Exception;
}
