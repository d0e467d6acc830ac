package valravan.hyperpool;

/**
 * An element that can be started and stopped.
 */
public interface ServiceMBean extends ElementMBean {
	
	void start() throws Exception;
	
	void stop() throws Exception;
	
}
