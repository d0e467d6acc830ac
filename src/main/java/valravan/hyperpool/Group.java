package valravan.hyperpool;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the lines of a selector.
 */
public class Group {
	
	private List objects = new ArrayList();
	
	public List getObjects() {
		return objects;
	}
	
	public void setObjects(List objects) {
		this.objects = objects;
	}
	
}
