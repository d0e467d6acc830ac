package valravan.hyperpool.stream;

import java.util.List;

import valravan.hyperpool.ServiceMBean;

/**
 * The list selector that the console edits.
 */
public interface ControlListSelectorMBean extends ServiceMBean {
	
	List getList();
	
	void setList(List list);
	
	int getIndex(Object key);
	
	int getDef();
	
}
