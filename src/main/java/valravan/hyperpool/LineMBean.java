package valravan.hyperpool;

/**
 * A line of a selector's group: the element it leads to, and a name for the panels.
 */
public interface LineMBean {
	
	Object getObject();
	
	String getName();
	
}
