package valravan.hyperpool.stream.net.http.html;

import java.util.List;

import valravan.hyperpool.ServiceMBean;

/**
 * Keeps the site download tasks.
 */
public interface TaskServiceMBean extends ServiceMBean {
	
	List<TaskItem> getItems();
	
}
