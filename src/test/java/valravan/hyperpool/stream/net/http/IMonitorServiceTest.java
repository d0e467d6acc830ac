/*
 * Sends one GET through a MonitorService proxy and follows it in IMonitorService tree panels fed
 * over the platform MBean server. The tree must show the client host with one item, a panel
 * connected later must show the same, and closing the selected item must end the client's socket
 * and empty the tree.
 */
package valravan.hyperpool.stream.net.http;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.DataInputStream;
import java.lang.management.ManagementFactory;
import java.net.Socket;
import java.util.concurrent.Callable;

import javax.swing.JButton;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.Test;

import valravan.hyperpool.TestSupport;
import valravan.hyperpool.stream.net.InService;
import valravan.hyperpool.stream.net.NetTest;

class IMonitorServiceTest {
	
	final DefaultMutableTreeNode root = new DefaultMutableTreeNode("connections");
	final JTree tree = new JTree(new DefaultTreeModel(root));
	final JButton close = new JButton();
	
	static String shape(DefaultMutableTreeNode node) {
		String text = node.isRoot() ? "" : node.getUserObject() instanceof MonitorItem ? "item" : String.valueOf(node.getUserObject());
		for (int i = 0; i < node.getChildCount(); i++)
			text += "(" + shape((DefaultMutableTreeNode) node.getChildAt(i)) + ")";
		return text;
	}
	
	@Test
	void treeFollowsConnectionsAndCloseEndsOne() throws Exception {
		Site site = HttpTest.site();
		site.pages.put("/page", ExplorerTest.PAGE);
		MonitorService monitor = new MonitorService();
		monitor.setName("test:name=monitor");
		monitor.setElement(new OutService());
		InService in = NetTest.in(monitor);
		final IMonitorService panel = new IMonitorService("test:name=monitor", tree, close);
		panel.connect(ManagementFactory.getPlatformMBeanServer());
		Socket socket = new Socket("127.0.0.1", in.getPort());
		socket.getOutputStream().write(("GET " + site.url("/page") + " HTTP/1.1\r\n\r\n").getBytes());
		// Reads as many bytes as ExplorerTest.PAGE holds, the whole answer, before looking at the
		// tree.
		new DataInputStream(socket.getInputStream()).readFully(new byte[ExplorerTest.PAGE.length()]);
		TestSupport.until(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				// The tree changes on the Swing thread, so each poll flushes it first.
				TestSupport.flushSwing();
				return shape(root).equals("(127.0.0.1(item))");
			}
		});
		final DefaultMutableTreeNode item = (DefaultMutableTreeNode) root.getFirstLeaf();
		assertNull(((MonitorItem) item.getUserObject()).name);
		// A panel connected later is shown the live connection.
		DefaultMutableTreeNode other = new DefaultMutableTreeNode();
		new IMonitorService("test:name=monitor", new JTree(new DefaultTreeModel(other)), new JButton()).connect(ManagementFactory.getPlatformMBeanServer());
		TestSupport.flushSwing();
		assertEquals("(127.0.0.1(item))", shape(other));
		TestSupport.onSwing(new Runnable() {
			public void run() {
				tree.setSelectionPath(new TreePath(item.getPath()));
				close.doClick();
			}
		});
		// A read of -1 means the proxy closed the client's connection.
		assertEquals(-1, socket.getInputStream().read());
		TestSupport.flushSwing();
		assertEquals("", shape(root));
		in.stop();
	}
	
}
