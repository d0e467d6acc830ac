/*
 * Drives the IExplorerService Swing panel against an ExplorerService registered with the platform
 * MBean server under the same name the panel is given. The controls are plain Swing components
 * handed to the panel's constructor; the test clicks and sets them on the Swing thread in place of
 * a user, then checks the tree and table, the options dialog and clear against the explorer and
 * its folders under the test home.
 */
package valravan.hyperpool.stream.net.http;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.lang.management.ManagementFactory;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.JTree;
import javax.swing.Timer;
import javax.swing.tree.DefaultTreeModel;

import org.junit.jupiter.api.Test;

import valravan.hyperpool.TestSupport;
import valravan.hyperpool.stream.net.InService;
import valravan.hyperpool.stream.net.NetTest;

class IExplorerServiceTest {
	
	final JButton clear = new JButton(), options = new JButton(), refresh = new JButton(), open = new JButton(), openLocal = new JButton(), hold = new JButton(), set = new JButton();
	/**
	 * ask is the pane of the clear confirmation and gets its value before clear is clicked; pane
	 * fills the modal options dialog and is answered by a timer.
	 */
	final JOptionPane ask = new JOptionPane("", JOptionPane.QUESTION_MESSAGE, JOptionPane.YES_NO_OPTION), pane = new JOptionPane();
	final JDialog dialogClear = new JDialog(), dialogOptions = new JDialog();
	final JTree tree = new JTree(new DefaultTreeModel(new IExplorerNode(null, "root")));
	final JTable table = new JTable(new IExplorerModel("file", "type", "length", "created", "checked"));
	final JTextField dir = new JTextField();
	final JFormattedTextField size = new JFormattedTextField(0L), max = new JFormattedTextField(0L);
	final JToggleButton text = new JToggleButton(), image = new JToggleButton();
	IExplorerService panel;
	
	@Test
	void listsByTypeSetsOptionsOpensAndClearsAfterAPause() throws Exception {
		Site site = HttpTest.site();
		site.pages.put("/page", ExplorerTest.PAGE);
		final ExplorerService explorer = ExplorerTest.explorer("panel");
		// Must match the name the panel is built with, or the panel finds no explorer.
		explorer.setName("test:name=explorer");
		InService in = NetTest.in(explorer);
		ExplorerTest.get(in, site, "");
		TestSupport.onSwing(new Runnable() {
			public void run() {
				dialogClear.setContentPane(ask);
				dialogOptions.setContentPane(pane);
				dialogOptions.setModal(true);
				text.setActionCommand("text/");
				image.setActionCommand("image/");
				panel = new IExplorerService("test:name=explorer", clear, dialogClear, new JButton(), new JButton(), new JComboBox(new Object[] {"all", "today"}),
						new JDialog(), hold, set, tree, table, refresh, open, openLocal, dialogOptions, dir, size, max,
						new AbstractButton[] {text, image});
				options.addActionListener(panel);
			}
		});
		panel.connect(ManagementFactory.getPlatformMBeanServer());
		final IExplorerNode root = (IExplorerNode) tree.getModel().getRoot();
		// Written under the base folder before the first listing and deleted before the second.
		File bad = TestSupport.write("panel/base/bad/x", "x".getBytes());
		// Only the selected types are listed, after a pause too.
		TestSupport.onSwing(new Runnable() {
			public void run() {
				hold.doClick();
				set.doClick();
				// Only image/ is selected at this refresh, so the root gets no child.
				image.setSelected(true);
				refresh.doClick();
			}
		});
		TestSupport.flushSwing();
		assertEquals(0, root.getChildCount());
		// A listing that fails on a record gives the tree back.
		assertTrue(tree.isEnabled());
		bad.delete();
		TestSupport.onSwing(new Runnable() {
			public void run() {
				// With text/ selected too and the bad record gone, the host shows up as the root's
				// one child.
				text.setSelected(true);
				refresh.doClick();
			}
		});
		TestSupport.flushSwing();
		assertEquals(1, root.getChildCount());
		TestSupport.onSwing(new Runnable() {
			public void run() {
				// Row 1 is that host node; its table lists two records, and open stays disabled
				// until a row is selected.
				tree.setSelectionRow(1);
				assertEquals(2, table.getRowCount());
				assertEquals("text/html", table.getValueAt(0, 1));
				assertFalse(open.isEnabled());
				table.setRowSelectionInterval(0, 0);
				assertTrue(open.isEnabled());
				assertTrue(openLocal.isEnabled());
				
				// options.doClick blocks inside the modal dialog, so this timer, started first,
				// checks the folder shown, sets size 20 and max 2 and closes the dialog with OK;
				// the explorer then reports these values.
				Timer answer = new Timer(300, new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						assertEquals("panel", dir.getText());
						size.setValue(20L);
						max.setValue(2L);
						pane.setValue(JOptionPane.OK_OPTION);
					}
				});
				answer.setRepeats(false);
				answer.start();
				options.doClick();
				
				ask.setValue(JOptionPane.YES_OPTION);
				clear.doClick();
			}
		});
		assertEquals(20, explorer.getSize());
		assertEquals(2, explorer.getMax());
		final File page = new File(TestSupport.home(), "panel/cache/127.0.0.1#" + site.server.getLocalPort() + "/page");
		// Polled, since the cached page may still exist right after the click.
		TestSupport.until(new Callable<Boolean>() {
			public Boolean call() {
				return !page.exists();
			}
		});
		in.stop();
	}
	
}
