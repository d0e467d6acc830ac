package valravan.hyperpool.stream;

import java.util.ArrayList;
import java.util.List;

/**
 * A selector with a list of keys for each line.
 */
public class ListSelector extends Selector {
	
	private List<List<Object>> list = new ArrayList<List<Object>>();
	
	public List getList() {
		return list;
	}
	
	public void setList(List list) {
		this.list = list;
	}
	
	/**
	 * @return the line whose list holds the key, else the default line
	 */
	public int getIndex(Object key) {
		for (int i = 0; i < list.size(); i++)
			if (list.get(i).contains(key))
				return i;
		return getDef();
	}
	
}
