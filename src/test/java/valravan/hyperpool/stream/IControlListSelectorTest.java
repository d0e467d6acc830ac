/*
 * Drives an IControlListSelector panel against a ControlListSelector registered on the platform
 * MBean server, with the widgets built here. The first test edits keys through the key table and
 * takes keys the server announces under "seek". The second picks the current line by typing a key
 * and sets the default line. The panel is always built on the Swing thread and connected outside
 * it, and Swing is flushed before any check of what notifications changed.
 */
package valravan.hyperpool.stream;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.management.ManagementFactory;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JProgressBar;
import javax.swing.JTable;

import org.junit.jupiter.api.Test;

import valravan.hyperpool.TestSupport;

class IControlListSelectorTest {
	
	final ControlListSelector server = SelectorTest.selector(0);
	final List<Object> data = new ArrayList<Object>();
	final JComboBox current = new JComboBox();
	final JTable currentTable = new JTable();
	final JFormattedTextField code = new JFormattedTextField("");
	final JFormattedTextField port = new JFormattedTextField(1);
	final JButton done = new JButton();
	final JProgressBar progress = new JProgressBar();
	/**
	 * The key table's rows come from data, so data shows exactly the keys the panel has taken in.
	 */
	final JTable table = new JTable(new ISelectorModel(data, "key", "line"));
	final JButton add = new JButton();
	final JButton remove = new JButton();
	final JCheckBox auto = new JCheckBox();
	IControlListSelector panel;
	
	@Test
	void tableAddsRemovesAndTakesSeenKeys() throws Exception {
		server.setName("test:name=list");
		TestSupport.onSwing(new Runnable() {
			public void run() {
				panel = new IControlListSelector("test:name=list", new ISelectorListModel(new Object[] {"first", "second"}), current, currentTable,
						code, port, done, progress, table, add, remove, data);
				auto.addItemListener(panel);
			}
		});
		// Connecting delivers the "init" notification; sending "list" again checks that keys
		// already present are not added twice.
		panel.connect(ManagementFactory.getPlatformMBeanServer());
		server.sendAttribute("list", server.getList());
		TestSupport.flushSwing();
		// The "list" of "init" and the one sent after it add the keys once.
		assertEquals(Arrays.asList("a", "b"), data);
		assertEquals("second", table.getValueAt(1, 1));
		TestSupport.onSwing(new Runnable() {
			public void run() {
				add.doClick();
				// Add opens a new row, index 2, for editing; the edit is cancelled and the key set
				// directly, so it lands on the line picked in current.
				assertEquals(2, table.getEditingRow());
				table.getCellEditor().cancelCellEditing();
				current.setSelectedIndex(1);
				table.setValueAt("c", 2, 0);
				assertEquals("[[a], [b, c]]", server.getList().toString());
				
				assertFalse(remove.isEnabled());
				table.setRowSelectionInterval(0, 0);
				assertTrue(remove.isEnabled());
				remove.doClick();
				assertEquals(Arrays.asList("b", "c"), data);
				assertEquals("[[], [b, c]]", server.getList().toString());
			}
		});
		// "d" arrives while auto is off and is not taken; once auto is on, "e" is sent twice and
		// is added once.
		server.sendAttribute("seek", "d");
		TestSupport.onSwing(new Runnable() {
			public void run() {
				auto.setSelected(true);
			}
		});
		server.sendAttribute("seek", "e");
		server.sendAttribute("seek", "e");
		TestSupport.flushSwing();
		assertEquals(Arrays.asList("b", "c", "e"), data);
		panel.disconnect();
	}
	
	@Test
	void defaultLineWidgets() throws Exception {
		server.setName("test:name=def");
		TestSupport.onSwing(new Runnable() {
			public void run() {
				panel = new IControlListSelector("test:name=def", new ISelectorListModel(new Object[] {"first", "second"}), current, currentTable,
						code, port, done, progress, table, add, remove, data);
			}
		});
		panel.connect(ManagementFactory.getPlatformMBeanServer());
		TestSupport.onSwing(new Runnable() {
			public void run() {
				// With default 0, the current line starts at index 0.
				assertEquals(0, current.getSelectedIndex());
				code.setValue("b");
				code.postActionEvent();
				assertEquals(1, current.getSelectedIndex());
				assertEquals(1, currentTable.getRowCount());
				assertEquals("b", currentTable.getValueAt(0, 0));
				done.doClick();
			}
		});
		// Done writes the picked line, 1, as the server's default.
		assertEquals(1, server.getDef());
		TestSupport.flushSwing();
		// The timer runs action every second and shows the time left.
		((List<Object>) server.getList().get(1)).add("x");
		TestSupport.until(new Callable<Boolean>() {
			public Boolean call() {
				return currentTable.getRowCount() == 2;
			}
		});
		// The bar's maximum is 1, matching the one-second period the timer counts down.
		assertEquals(1, progress.getMaximum());
		panel.disconnect();
	}
	
}
