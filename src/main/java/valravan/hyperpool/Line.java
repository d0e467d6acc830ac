/*
 * Plain bean for one selector line: the element it leads to, which Selector casts to ElementMBean,
 * and its name.
 */
package valravan.hyperpool;

public class Line implements LineMBean {
	
	private Object object;
	private String name;
	
	public Object getObject() {
		return object;
	}
	
	public void setObject(Object object) {
		this.object = object;
	}
	
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	/**
	 * Gives the bare name, so an unset line prints as null.
	 */
	@Override
	public String toString() {
		return name;
	}
	
}
