/*
 * Table model over the console's tasks. Each row is a TaskItem from the public raw list data; the
 * columns show it, its level, threads, folder, status and progress.
 */
package valravan.hyperpool.stream.net.http.html;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * The tasks: the item, then its level, threads, folder, status and progress (index/size).
 */
public class ITaskModel extends AbstractTableModel {
	
	private static final long serialVersionUID = 1L;
	
	public List data = new ArrayList();
	private Object[] names;
	
	public ITaskModel(Object[] names) {
		this.names = names;
	}
	
	public int getRowCount() {
		return data.size();
	}
	
	public int getColumnCount() {
		return names.length;
	}
	
	@Override
	public String getColumnName(int column) {
		return names[column].toString();
	}
	
	public Object getValueAt(int row, int column) {
		// Every element of data must be a TaskItem, or the cast throws ClassCastException.
		TaskItem item = (TaskItem) data.get(row);
		switch (column) {
		case 0:
			return item;
		case 1:
			return item.getLevel();
		case 2:
			return item.getThreads();
		case 3:
			return item.getDir();
		case 4:
			return item.status;
		default:
			// Progress as text: index 3 and size 10 give "3/10".
			return item.index + "/" + item.size;
		}
	}
	
}
