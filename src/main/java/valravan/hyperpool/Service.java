package valravan.hyperpool;

/**
 * The base of every service; start and stop do nothing here.
 */
public class Service extends Element implements ServiceMBean {
	
	public void start() throws Exception {
	}
	
	public void stop() throws Exception {
	}
	
}
