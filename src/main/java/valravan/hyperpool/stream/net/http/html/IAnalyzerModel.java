/*
 * Table model over the analyzer's stored files. Each row is one ExplorerFile; the four columns are
 * a running number, the file, its type and its length. Column names come from the array given to
 * the constructor.
 */
package valravan.hyperpool.stream.net.http.html;

import javax.swing.table.AbstractTableModel;

import valravan.hyperpool.stream.net.http.ExplorerFile;

/**
 * The files the analyzer stored: their number, the file, its type and length.
 */
public class IAnalyzerModel extends AbstractTableModel {
	
	private static final long serialVersionUID = 1L;
	
	private Object[] names;
	private ExplorerFile[] files = new ExplorerFile[0];
	
	public IAnalyzerModel(Object[] names) {
		this.names = names;
	}
	
	void setData(ExplorerFile[] files) {
		this.files = files;
		// Replaces the whole array and tells listeners to redraw every row.
		fireTableDataChanged();
	}
	
	public int getRowCount() {
		return files.length;
	}
	
	public int getColumnCount() {
		return names.length;
	}
	
	@Override
	public String getColumnName(int column) {
		return names[column].toString();
	}
	
	public Object getValueAt(int row, int column) {
		switch (column) {
		case 0:
			// Numbers are 1-based: row 0 shows 1.
			return row + 1;
		case 1:
			return files[row];
		case 2:
			return files[row].type;
		// Any column past 2 shows the length.
		default:
			return files[row].length;
		}
	}
	
}
