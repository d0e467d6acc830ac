/*
 * Drives the Swing panels of the net package against live services on free local ports. The first
 * test shows and moves an InService's port through IInService, including a move to a port already
 * bound. The second sends a real connection through a ClientsSelector and checks the statistics
 * table, the key lookup, the reset button and the options dialog, whose modal wait is answered by
 * a Swing timer. Widgets are built and clicked on the Swing thread; connecting and opening sockets
 * happen outside it.
 */
package valravan.hyperpool.stream.net;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.management.ManagementFactory;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.Timer;

import org.junit.jupiter.api.Test;

import valravan.hyperpool.TestSupport;
import valravan.hyperpool.stream.Echo;
import valravan.hyperpool.stream.ISelectorListModel;

class INetTest {
	
	final JTextField host = new JTextField();
	final JFormattedTextField port = new JFormattedTextField(0);
	final JButton ok = new JButton(), add = new JButton();
	final JComboBox lines = new JComboBox();
	final JFormattedTextField key = new JFormattedTextField("");
	final JOptionPane pane = new JOptionPane();
	final JDialog dialog = new JDialog();
	IInService in;
	IClientsSelector clients;
	
	@Test
	void inServicePanelShowsAndMovesThePort() throws Exception {
		final InService service = NetTest.in(new Echo());
		service.setName("test:name=iin");
		// Holds a port open so that moving the listener to it fails.
		final ServerSocket taken = new ServerSocket(0);
		final int moved = NetTest.freePort();
		TestSupport.onSwing(new Runnable() {
			public void run() {
				dialog.setContentPane(pane);
				in = new IInService("test:name=iin", host, port, ok, dialog);
			}
		});
		in.connect(ManagementFactory.getPlatformMBeanServer());
		TestSupport.onSwing(new Runnable() {
			public void run() {
				assertEquals("127.0.0.1", host.getText());
				assertEquals(service.getPort(), port.getValue());
				// OK moves the service to the new port and turns itself off.
				port.setValue(moved);
				ok.doClick();
				assertFalse(ok.isEnabled());
				assertEquals(moved, service.getPort());
				// A port in use shows the error dialog and leaves the service on the moved port;
				// the dialog is not modal here, so the click returns.
				port.setValue(taken.getLocalPort());
				ok.doClick();
				assertTrue(dialog.isVisible());
				assertEquals(moved, service.getPort());
			}
		});
		service.stop();
		taken.close();
	}
	
	@Test
	void clientsPanelShowsStatisticsKeysOnceFindsTheirLineResetsAndSetsOptions() throws Exception {
		final ClientsSelector selector = NetTest.clients();
		selector.setName("test:name=iclients");
		InService service = NetTest.in(selector);
		final List<Object> data = new ArrayList<Object>();
		// The model's columns are client, line, bytes and connections, the last two read below as
		// columns 2 and 3.
		final JTable table = new JTable(new IClientsModel(data, "client", "line", "bytes", "connections"));
		final JButton reset = new JButton();
		final JTextField file = new JTextField();
		final JFormattedTextField size = new JFormattedTextField(0L);
		final JComboBox base = new JComboBox(new Object[] {"first", "second"});
		TestSupport.onSwing(new Runnable() {
			public void run() {
				dialog.setContentPane(pane);
				// Modal here, so the "options" action below waits inside the dialog until the
				// timer answers it.
				dialog.setModal(true);
				clients = new IClientsSelector("test:name=iclients", new ISelectorListModel(new Object[] {"first", "second"}), lines, new JTable(),
						key, new JFormattedTextField(1), new JButton(), new JProgressBar(), table, add, new JButton(),
						data, dialog, file, size, base, reset);
				JFrame frame = new JFrame();
				frame.add(new JScrollPane(table));
				frame.pack();
				frame.setVisible(true);
			}
		});
		clients.connect(ManagementFactory.getPlatformMBeanServer());
		NetTest.open(service, new ArrayList<Socket>());
		// One 'x' out and its echo back count 2 bytes for the client, over 1 connection.
		TestSupport.until(new Callable<Boolean>() {
			public Boolean call() {
				return Long.valueOf(2).equals(table.getValueAt(0, 2));
			}
		});
		assertEquals(1, table.getValueAt(0, 3));
		TestSupport.onSwing(new Runnable() {
			public void run() {
				// A client's address finds its line; typed in on another line, it stands once, there.
				key.setValue("127.0.0.1");
				key.postActionEvent();
				assertEquals(0, lines.getSelectedIndex());
				lines.setSelectedIndex(1);
				add.doClick();
				((JTextField) table.getEditorComponent()).setText("127.0.0.1");
				table.getCellEditor().stopCellEditing();
				assertEquals(1, data.size());
				assertEquals("second", table.getValueAt(0, 1));
				// Reset empties the statistics, turns itself off, and leaves the stat for the key
				// null.
				assertTrue(reset.isEnabled());
				reset.doClick();
				assertFalse(reset.isEnabled());
				// Fires 300 ms later inside the modal wait: checks the shown file, fills new
				// options and answers the pane with 0.
				Timer answer = new Timer(300, new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						assertEquals("clients/stat", file.getText());
						file.setText("clients/moved");
						size.setValue(7L);
						base.setSelectedIndex(0);
						pane.setValue(0);
					}
				});
				answer.setRepeats(false);
				answer.start();
				clients.actionPerformed(new ActionEvent(new JButton(), 0, "options"));
			}
		});
		assertEquals(null, selector.getStat(data).get(0));
		// The options typed into the dialog have reached the selector.
		assertEquals("clients/moved", selector.path);
		assertEquals(7, selector.getSize());
		assertEquals(0, selector.getBaseIndex());
		service.stop();
	}
	
}
