/*
 * Adds two statistics columns to the selector table. Columns 0 and 1 come from the parent; column
 * 2 is a client's byte count and column 3 its connection count, read from list by row.
 */
package valravan.hyperpool.stream.net;

import java.util.List;

import valravan.hyperpool.stream.ISelectorModel;

/**
 * The clients table: the key and line columns, then each client's bytes and connections.
 */
public class IClientsModel extends ISelectorModel {
	
	private static final long serialVersionUID = 1L;
	
	public List<ClientsStat> list;
	private Object count, connections;
	
	public IClientsModel(List<Object> data, Object key, Object line, Object count, Object connections) {
		super(data, key, line);
		this.count = count;
		this.connections = connections;
	}
	
	@Override
	public int getColumnCount() {
		return 4;
	}
	
	@Override
	public String getColumnName(int column) {
		// Columns 2 and 3 take their headers from the toString of count and connections.
		return column < 2 ? super.getColumnName(column) : (column == 2 ? count : connections).toString();
	}
	
	@Override
	public Object getValueAt(int row, int column) {
		if (column < 2)
			return super.getValueAt(row, column);
		// list is filled from outside and may be null or shorter than the rows; those cells are
		// then empty.
		ClientsStat stat = list == null || row >= list.size() ? null : list.get(row);
		if (stat == null)
			return null;
		return column == 2 ? (Object) stat.count : (Object) stat.connections;
	}
	
	/**
	 * A name typed over a client keeps the client's size.
	 */
	@Override
	protected Object getKey(Object old, Object value) {
		ClientsItem item = new ClientsItem();
		item.setName(value.toString());
		// old must be a ClientsItem.
		item.setSize(((ClientsItem) old).getSize());
		return item;
	}
	
}
