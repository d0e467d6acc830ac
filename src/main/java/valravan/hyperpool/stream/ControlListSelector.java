package valravan.hyperpool.stream;

import java.util.List;

/**
 * A list selector managed from the console: a new list is notified as "list"; "def" sets the
 * default line; "init" answers with the default line, then notifies the list.
 */
public class ControlListSelector extends ListSelector implements ControlListSelectorMBean {
	
	@Override
	public void setList(List list) {
		super.setList(list);
		sendAttribute("list", list);
	}
	
	@Override
	public void setAttribute(String attribute, Object value) throws Exception {
		if (attribute.equals("def")) {
			setDef((Integer) value);
			sendAttribute("def", value);
		} else if (attribute.equals("init")) {
			sendAttribute("init", getDef());
			sendAttribute("list", getList());
		} else
			super.setAttribute(attribute, value);
	}
	
}
