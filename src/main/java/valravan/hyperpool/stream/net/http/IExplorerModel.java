/*
 * Swing table model that shows ExplorerFile rows in five columns: name, type, length,
 * Last-Modified and check date. Header labels come from the five constructor objects. setData
 * swaps the array and tells listeners to redraw.
 */
package valravan.hyperpool.stream.net.http;

import java.text.DateFormat;

import javax.swing.table.AbstractTableModel;

public class IExplorerModel extends AbstractTableModel {
	private Object file, type, length, create, check;
	private ExplorerFile[] files;

	public IExplorerModel(Object file, Object type, Object length, Object create, Object check) {
		this.file = file;
		this.type = type;
		this.length = length;
		this.create = create;
		this.check = check;
	}

	public Class<?> getColumnClass(int col) {
		switch (col) {
		// Length is declared Long so that JTable renders it as a number.
		case 2:
			return Long.class;
		default:
			return String.class;
		}
	}

	public boolean isCellEditable(int row, int col) {
		return false;
	}

	void setData(ExplorerFile[] files) {
		this.files = files;
		fireTableDataChanged();
	}

	public Object getValueAt(int row, int col) {
		switch (col) {
		case 0:
			// Column 0 returns the ExplorerFile itself, and its toString gives the name shown.
			return files[row];
		case 1:
			return files[row].type;
		case 2:
			return files[row].length;
		case 3:
			// Dates use the default locale's format, and a missing Last-Modified gives an empty
			// cell.
			return files[row].create == null ? null : DateFormat.getDateTimeInstance().format(files[row].create);
		case 4:
			return DateFormat.getDateTimeInstance().format(files[row].check);
		default:
			return null;
		}
	}

	public int getRowCount() {
		// Before setData is called, the table has no rows.
		if (files == null)
			return 0;
		return files.length;
	}

	public int getColumnCount() {
		return 5;
	}

	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return file.toString();
		case 1:
			return type.toString();
		case 2:
			return length.toString();
		case 3:
			return create.toString();
		case 4:
			return check.toString();
		default:
			return null;
		}
	}
}
