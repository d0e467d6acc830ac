/*
 * Keeps a table's rows in step with a shared list: data is the row list the table model shows, and
 * each add or remove fires the matching row event. Rows come from the add button, from "seek"
 * notifications while auto is on, and from "list" notifications. The remove button also takes
 * objects out of the nested lists from getList and writes those lists back with setList.
 */
package valravan.hyperpool.stream;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JProgressBar;
import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class IControlListSelector extends IDefSelector implements ControlListSelectorMBean, ItemListener, ListSelectionListener {
	
	protected JTable table;
	protected List<Object> data;
	private JButton buttonRemove;
	private boolean auto;

    /**
     * Gives the value the add button inserts; this class returns an empty string.
     */
    protected Object getObject() {
    	return "";
    }
    
	public IControlListSelector(Class<?> c, final String name, ISelectorListModel model, JComboBox current, JTable currentTable, JFormattedTextField currentCode, JFormattedTextField currentPort, JButton done,
            JProgressBar progress,
            JTable table, JButton buttonAdd, JButton buttonRemove, final List<Object> data) {
		super(c, name, model, (ISelectorModel)table.getModel(), current, currentTable, currentCode, currentPort, done, progress);
		
		this.table = table;
        table.getSelectionModel().addListSelectionListener(this);
		
        this.data = data;
		buttonAdd.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
			    // An object already in data is not added again; its existing row is opened for
			    // editing instead.
			    Object o = getObject();
			    int i = data.indexOf(o);
			    if (i == -1) {
				    data.add(o);
		            IControlListSelector.this.model.fireTableRowsInserted(data.size() - 1, data.size() - 1);
		            i = data.size() - 1;
				}
			    table.editCellAt(i, 0);
			    table.repaint();
			}
		});
        
        this.buttonRemove = buttonRemove;
		buttonRemove.setEnabled(false);
		buttonRemove.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (table.isEditing())
					return;
				List p = getList();
			    // Each pass deletes the first selected row from data and from the inner list
			    // chosen by getIndex. Firing the deletion makes JTable drop that index from its
			    // selection, so the loop ends once no rows remain selected.
			    while (table.getSelectedRows().length > 0) {
			    	int selectedIndex = table.getSelectedRow();
			    	Object object = data.get(selectedIndex);
			    	((List) p.get(getIndex(object))).remove(object);
			    	data.remove(selectedIndex);
	                IControlListSelector.this.model.fireTableRowsDeleted(selectedIndex, selectedIndex);
			    }
			    setList(p);
			}
		});
	}

	public IControlListSelector(String name, ISelectorListModel model, JComboBox current, JTable currentTable, JFormattedTextField currentCode, JFormattedTextField currentPort, JButton done,
            JProgressBar progress,
            JTable table, JButton buttonAdd, JButton buttonRemove, final List<Object> data) {
		this(ControlListSelectorMBean.class, name, model, current, currentTable, currentCode, currentPort, done, progress,
			table, buttonAdd, buttonRemove, data);
		updateUI();
	}

	public void itemStateChanged(ItemEvent e) {
		// auto follows the selected state of whichever button sends the item event.
		auto = ((AbstractButton)e.getItemSelectable()).isSelected();
    }

	public void valueChanged(ListSelectionEvent e) {
        // Remove is enabled only while some row is selected, checked once the selection stops
        // adjusting.
        if (!e.getValueIsAdjusting())
        	buttonRemove.setEnabled(table.getSelectedRow() != -1);
    }
	
	@Override
    protected void otherNotification(String type, Object value) {
    	
    	if (type.equals("seek")) {
    		if (!auto)
    			return;
    		if (data.contains(value))
    			return;
			data.add(value);
            model.fireTableRowsInserted(data.size() - 1, data.size() - 1);
		}
    	else
    		if (type.equals("list")) {
    			// "list" carries a list of lists; each element not already in data becomes a new
    			// row, in order.
    			for (List<Object> p : (List<List<Object>>)value) {
    	        	for (Object o : p) {
    	    			if (data.contains(o))
    	        			continue;
    				    data.add(o);
    		            model.fireTableRowsInserted(data.size() - 1, data.size() - 1);
    	        	}
    			}
    		}
    	
    	// Every notification type, including seek and list, is then passed to the parent.
    	super.otherNotification(type, value);
	}
	
}
