package valravan.hyperpool;

/**
 * The management face of every element: a named attribute, with a value, sent to it.
 */
public interface ElementMBean {
	
	void setAttribute(String attribute, Object value) throws Exception;
	
}
