package valravan.hyperpool.stream;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * The keys of a list selector: column 0 the key (editable), column 1 the name of its line. An
 * edited key leaves its old line and goes to the line chosen in the selector's current box; it
 * stands once in the table.
 */
public class ISelectorModel extends AbstractTableModel {
	
	private static final long serialVersionUID = 1L;
	
	private List<Object> data;
	private Object key, line;
	IDefSelector selector;
	
	/**
	 * @param key the header of the key column
	 * @param line the header of the line column
	 */
	public ISelectorModel(List<Object> data, Object key, Object line) {
		this.data = data;
		this.key = key;
		this.line = line;
	}
	
	public int getRowCount() {
		return data.size();
	}
	
	public int getColumnCount() {
		return 2;
	}
	
	@Override
	public String getColumnName(int column) {
		return (column == 0 ? key : line).toString();
	}
	
	@Override
	public boolean isCellEditable(int row, int column) {
		return column == 0;
	}
	
	public Object getValueAt(int row, int column) {
		Object object = data.get(row);
		return column == 0 ? object : selector.getLineName(selector.getIndex(object));
	}
	
	/**
	 * @return the key that value, typed over old, stands for
	 */
	protected Object getKey(Object old, Object value) {
		return value;
	}
	
	@Override
	public void setValueAt(Object value, int row, int column) {
		Object old = data.get(row);
		value = getKey(old, value);
		List<List<Object>> list = selector.getList();
		for (List<Object> keys : list) {
			keys.remove(old);
			keys.remove(value);
		}
		int index = selector.getLine();
		while (list.size() <= index)
			list.add(new ArrayList<Object>());
		list.get(index).add(value);
		// A key stands once in the table: another row that held it goes.
		int other = data.indexOf(value);
		if (other != -1 && other != row) {
			data.remove(other);
			fireTableRowsDeleted(other, other);
			if (other < row)
				row--;
		}
		data.set(row, value);
		selector.setList(list);
		fireTableRowsUpdated(row, row);
	}
	
}
