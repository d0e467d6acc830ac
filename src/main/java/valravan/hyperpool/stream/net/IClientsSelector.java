/*
 * Swing-side proxy for a ClientsSelector reached through ClientsSelectorMBean, extending the list
 * selector view with client statistics, an options dialog and a reset button. The options dialog's
 * JOptionPane is watched by propertyChange, which hides the dialog once a button sets a value, so
 * actionPerformed can then read that value and push edited options back with setAttribute. The
 * reset button is disabled on press and enabled again only when a "seek" notification arrives.
 * Statistics and size are fetched from the remote element, and failed calls give null or 0.
 */
package valravan.hyperpool.stream.net;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.reflect.UndeclaredThrowableException;
import java.util.List;
import java.util.logging.Level;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import valravan.hyperpool.Start;
import valravan.hyperpool.stream.IControlListSelector;
import valravan.hyperpool.stream.ISelectorListModel;

/**
 * Интерфейс удаленного доступа к {@link valravan.hyperpool.stream.net.ClientsSelector}
 */
public class IClientsSelector extends IControlListSelector implements ClientsSelectorMBean, ActionListener,
				PropertyChangeListener {
	private JDialog dialog;
	private JOptionPane optionPane;
	private JTextField textFile;
	private JFormattedTextField textSize;
	private JComboBox baseBox;
	private JButton buttonReset;

	public IClientsSelector(String name, ISelectorListModel model, JComboBox keyBox, JTable table,
			JFormattedTextField valueField, JFormattedTextField timeoutField,
			JButton addButton, JProgressBar timeoutProgress, JTable pathTable, JButton addPathButton,
			JButton removePathButton, List<Object> data, JDialog dialog, JTextField textFile, JFormattedTextField textSize,
			JComboBox baseBox, JButton buttonReset) {
		super(ClientsSelectorMBean.class, name, model, keyBox, table, valueField, timeoutField, addButton, timeoutProgress, pathTable,
						addPathButton, removePathButton, data);
		this.dialog = dialog;
		// The dialog's content pane must be a JOptionPane, or this cast fails.
		optionPane = (JOptionPane) dialog.getContentPane();
		optionPane.addPropertyChangeListener(this);
		this.textFile = textFile;
		this.textSize = textSize;
		this.baseBox = baseBox;
		this.buttonReset = buttonReset;
		buttonReset.addActionListener(this);
		updateUI();
	}

	/**
	 * After the base refresh, and only while the table is on screen, replaces the model's
	 * statistics list and repaints columns 2 and 3 of every row; a null from getStat is stored as
	 * it is.
	 */
	protected void action() {
		super.action();
		if (!table.isShowing()) {
			return;
		}
		((IClientsModel) model).list = getStat(data);
		for (int i = 0; i < model.getRowCount(); i++) {
			model.fireTableCellUpdated(i, 2);
			model.fireTableCellUpdated(i, 3);
		}
	}

	public void actionPerformed(ActionEvent ev) {
		if (ev.getSource() == buttonReset) {
			// The button stays disabled until otherNotification sees "seek".
			buttonReset.setEnabled(false);
			try {
				setAttribute("reset");
			} catch (Exception ex) {
				Start.logger.log(Level.SEVERE, ex.getMessage(), ex);
			}
		} else {
			// Any other action source opens the options dialog, filled from the remote options.
			ClientsSelector options = getOptions();
			textFile.setText(options.path);
			textSize.setValue(options.getSize());
			baseBox.setSelectedIndex(options.getBaseIndex());
			dialog.setLocationRelativeTo(dialog.getOwner());
			dialog.setVisible(true);
			Object closeValue = optionPane.getValue();
			// UNINITIALIZED_VALUE means the dialog closed without a button choice; otherwise the
			// value is cleared so the next opening starts unset.
			if (closeValue == JOptionPane.UNINITIALIZED_VALUE) {
				return;
			}
			optionPane.setValue(JOptionPane.UNINITIALIZED_VALUE);
			// Only value 0, JOptionPane's OK/YES choice, applies the edits.
			if ((Integer) closeValue != 0) {
				return;
			}
			options.path = textFile.getText();
			long size = (Long) textSize.getValue();
			// On a size change, items of the default group (getDef) are compared with the old and
			// the new size: with old 10 and new 20, an item of size 20 is removed, one of size 10
			// is added, and one of size 5 is removed and then added.
			if (options.getSize() != size) {
				List config = getList();
				int i = getDef();
				for (Object object : data) {
					int index = getIndex(object);
					List list = (List) config.get(index);
					if (index == i && ((ClientsItem) object).getSize() != options.getSize()) {
						list.remove(object);
					}
					if (index == i && ((ClientsItem) object).getSize() != size) {
						list.add(object);
					}
				}
				options.setSize(size);
			}
			options.setBaseIndex(baseBox.getSelectedIndex());
			try {
				setAttribute("options", options);
			} catch (Exception ex) {
				Start.logger.log(Level.SEVERE, ex.getMessage(), ex);
			}
		}
	}

	public void updateUI() {
		SwingUtilities.updateComponentTreeUI(dialog);
		super.updateUI();
	}

	public void propertyChange(PropertyChangeEvent event) {
		// Hides the dialog when a button sets the pane's value, which is what lets actionPerformed
		// continue after setVisible.
		Component top = ((JComponent) event.getSource()).getTopLevelAncestor();
		String prop = event.getPropertyName();
		if (!top.isVisible()
						|| !(prop.equals(JOptionPane.VALUE_PROPERTY) || prop.equals(JOptionPane.INPUT_VALUE_PROPERTY))) {
			return;
		}
		top.setVisible(false);
	}

	protected Object getObject() {
		// New rows start with an empty name and the remote size.
		ClientsItem item = new ClientsItem();
		item.setName("");
		item.setSize(getSize());
		return item;
	}

	public ClientsSelector getOptions() {
		return ((ClientsSelectorMBean) melement).getOptions();
	}

	protected void otherNotification(String type, Object object) {
		if (type.equals("seek")) {
			buttonReset.setEnabled(true);
		}
		super.otherNotification(type, object);
	}

	public void setClientStat(String key, ClientsStat stat) {
		((ClientsSelectorMBean) melement).setClientStat(key, stat);
	}

	public List<ClientsStat> getStat(List<Object> data) {
		try {
			// A remote failure that surfaces as UndeclaredThrowableException yields null here, and
			// 0 in getSize.
			return ((ClientsSelectorMBean) melement).getStat(data);
		} catch (UndeclaredThrowableException ex) {
			return null;
		}
	}

	public long getSize() {
		try {
			return ((ClientsSelectorMBean) melement).getSize();
		} catch (UndeclaredThrowableException ex) {
			return 0;
		}
	}
}
