package valravan.hyperpool.stream;

import java.io.IOException;
import java.io.OutputStream;

import valravan.hyperpool.ElementMBean;
import valravan.hyperpool.Group;
import valravan.hyperpool.LineMBean;

/**
 * A service whose lines lead to elements. Without other routing, a connection goes to the
 * default line.
 */
public class Selector extends Service {
	
	private Group group;
	private int def;
	
	public Group getGroup() {
		return group;
	}
	
	public void setGroup(Group group) {
		this.group = group;
	}
	
	public int getDef() {
		return def;
	}
	
	public void setDef(int def) {
		this.def = def;
	}
	
	/**
	 * The element of the default line.
	 */
	@Override
	public ElementMBean getElement() {
		return getElement(def);
	}
	
	ElementMBean getElement(int index) {
		return (ElementMBean) ((LineMBean) group.getObjects().get(index)).getObject();
	}
	
	/**
	 * @return the stream into the element of line index
	 */
	public OutputStream get(OutputStream server, int index) throws IOException {
		return ((Element) getElement(index)).get(server);
	}
	
}
