/*
 * Drives the two crawling panels, ITaskService and IAnalyzerService, over the platform MBean
 * server against TaskTest.site(). Both tests share the Swing controls above: show builds a panel
 * on the Swing thread, wires the modal dialogs and puts the table in a visible frame, and answer
 * schedules a one-shot timer that fills and confirms the modal dialog a click opens. The task test
 * adds a task from a copied address, runs it and deletes it; the analyzer test starts a crawl to a
 * server that never answers, breaks it, crawls the site, browses the stored files, changes an
 * option and clears.
 */
package valravan.hyperpool.stream.net.http.html;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.lang.management.ManagementFactory;
import java.net.ServerSocket;
import java.util.concurrent.Callable;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.JSlider;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.Timer;
import javax.swing.filechooser.FileSystemView;
import javax.swing.tree.DefaultTreeModel;

import org.junit.jupiter.api.Test;

import valravan.hyperpool.Reader;
import valravan.hyperpool.TestSupport;
import valravan.hyperpool.Writer;
import valravan.hyperpool.stream.net.http.IExplorerNode;
import valravan.hyperpool.stream.net.http.OutService;
import valravan.hyperpool.stream.net.http.Site;

class IHtmlPanelsTest {
	
	final JOptionPane pane = new JOptionPane(), ask = new JOptionPane();
	final JDialog dialog = new JDialog(), dialogClear = new JDialog();
	final JTextField address = new JTextField(), start = new JTextField(), save = new JTextField();
	final JSlider level = new JSlider(), threads = new JSlider();
	final JButton edit = new JButton(), go = new JButton(), stop = new JButton(), breakButton = new JButton(), delete = new JButton(), open = new JButton(), clear = new JButton();
	final JTable table = new JTable(new ITaskModel(new Object[] {"address", "level", "threads", "folder", "status", "progress"}));
	final JTree tree = new JTree(new DefaultTreeModel(new IExplorerNode(null, "stored")));
	final JProgressBar bar = new JProgressBar();
	
	/** Answers the modal dialog with OK once fill has run. */
	void answer(final Runnable fill) {
		// Must be started before the action that opens the modal dialog, since that action does
		// not return until the dialog closes; the timer fires after 300 ms from within the
		// dialog's event loop.
		Timer timer = new Timer(300, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				fill.run();
				pane.setValue(JOptionPane.OK_OPTION);
			}
		});
		timer.setRepeats(false);
		timer.start();
	}
	
	void show(final Runnable make) throws Exception {
		TestSupport.onSwing(new Runnable() {
			public void run() {
				dialog.setContentPane(pane);
				dialog.setModal(true);
				dialogClear.setContentPane(ask);
				make.run();
				JFrame frame = new JFrame();
				frame.add(table);
				frame.pack();
				frame.setVisible(true);
			}
		});
	}
	
	@Test
	void taskPanelAddsRunsAndDeletesATask() throws Exception {
		final Site site = TaskTest.site();
		TaskService service = TaskTest.service();
		service.setName("test:name=tasks");
		final ITaskService[] panel = new ITaskService[1];
		show(new Runnable() {
			public void run() {
				panel[0] = new ITaskService("test:name=tasks", table, dialog, address, level, start, threads, save, edit, go, stop, breakButton, delete,
						"sites/", new JCheckBox(), null, FileSystemView.getFileSystemView());
			}
		});
		panel[0].connect(ManagementFactory.getPlatformMBeanServer());
		TestSupport.onSwing(new Runnable() {
			public void run() {
				// Puts the address on the system clipboard; the "new" action takes it as the
				// task's address, and the dialog's save folder shows "sites/" plus its host.
				JTextField copied = new JTextField(site.url("/in/index.html"));
				copied.selectAll();
				copied.copy();
				answer(new Runnable() {
					public void run() {
						assertEquals("sites/127.0.0.1", save.getText());
						start.setText(site.url("/in/"));
						level.setValue(1);
						threads.setValue(2);
					}
				});
				// Called directly with the "new" command; it returns once the timer has confirmed
				// the dialog.
				panel[0].actionPerformed(new ActionEvent(new JButton(), 0, "new"));
			}
		});
		assertEquals(site.url("/in/index.html"), service.getItems().get(0).getAddress());
		TestSupport.until(new Callable<Boolean>() {
			public Boolean call() {
				return table.getRowCount() == 1;
			}
		});
		TestSupport.onSwing(new Runnable() {
			public void run() {
				table.setRowSelectionInterval(0, 0);
				// A selected idle task can be run, edited or deleted, but not stopped or broken.
				assertTrue(go.isEnabled() && edit.isEnabled() && delete.isEnabled());
				assertFalse(stop.isEnabled() || breakButton.isEnabled());
				go.doClick();
			}
		});
		TestSupport.until(new Callable<Boolean>() {
			public Boolean call() {
				// Done when the site has seen five distinct paths and the status column reads
				// READY.
				return site.hits.size() == 5 && "READY".equals(String.valueOf(table.getValueAt(0, 4)));
			}
		});
		TestSupport.onSwing(new Runnable() {
			public void run() {
				delete.doClick();
			}
		});
		TestSupport.until(new Callable<Boolean>() {
			public Boolean call() {
				return table.getRowCount() == 0;
			}
		});
		panel[0].disconnect();
	}
	
	/**
	 * Waits until no crawl runs (go enabled, break disabled), then starts one by firing the
	 * address field's action with the new text.
	 */
	void crawl(String url) throws Exception {
		TestSupport.until(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				TestSupport.flushSwing();
				return go.isEnabled() && !breakButton.isEnabled();
			}
		});
		address.setText(url);
		TestSupport.onSwing(new Runnable() {
			public void run() {
				address.postActionEvent();
			}
		});
	}
	
	@Test
	void analyzerPanelCrawlsBreaksListsSetsOptionsAndClears() throws Exception {
		Site site = TaskTest.site();
		TestSupport.home();
		final AnalyzerService analyzer = new AnalyzerService(1000, new Reader(null), new Writer(null), "cache", "base");
		analyzer.setDir("analyzer");
		analyzer.setSize(10);
		analyzer.setMax(1);
		analyzer.setLevel(1);
		analyzer.setThreads(2);
		analyzer.setElement(new OutService());
		analyzer.setName("test:name=analyzer");
		analyzer.start();
		table.setModel(new IAnalyzerModel(new Object[] {"#", "file", "type", "length"}));
		final IAnalyzerService[] panel = new IAnalyzerService[1];
		show(new Runnable() {
			public void run() {
				panel[0] = new IAnalyzerService("test:name=analyzer", clear, dialogClear, address, tree, table, go, breakButton, open, dialog, save, level, threads, bar);
			}
		});
		panel[0].connect(ManagementFactory.getPlatformMBeanServer());
		// The panel that runs a crawl can break it.
		ServerSocket silent = new ServerSocket(0);
		crawl("http://127.0.0.1:" + silent.getLocalPort() + "/");
		// Blocks until the analyzer has connected.
		silent.accept();
		TestSupport.until(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				TestSupport.flushSwing();
				return breakButton.isEnabled() && !go.isEnabled();
			}
		});
		TestSupport.onSwing(new Runnable() {
			public void run() {
				breakButton.doClick();
			}
		});
		// crawl first waits for the broken crawl to stop, so this also checks that break ends it.
		crawl(site.url("/in/index.html"));
		silent.close();
		TestSupport.until(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				TestSupport.flushSwing();
				// The prefix is the address's protocol and host, so /out.html is fetched too.
				return "6/6".equals(bar.getString()) && go.isEnabled() && tree.getRowCount() == 2;
			}
		});
		TestSupport.onSwing(new Runnable() {
			public void run() {
				tree.expandRow(1);
			}
		});
		TestSupport.flushSwing();
		TestSupport.onSwing(new Runnable() {
			public void run() {
				// After row 1 is expanded, row 2 is the first node under it; its table holds four
				// records.
				tree.setSelectionRow(2);
				assertEquals(4, table.getRowCount());
				table.setRowSelectionInterval(0, 0);
				assertTrue(open.isEnabled());
				answer(new Runnable() {
					public void run() {
						assertEquals("analyzer", save.getText());
						level.setValue(3);
					}
				});
				// The timer set by answer checks the folder shown and sets level 3 before
				// confirming, so the analyzer then reports level 3.
				panel[0].actionPerformed(new ActionEvent(new JButton(), 0, "options"));
				// The clear confirmation is answered ahead of the click.
				ask.setValue(JOptionPane.YES_OPTION);
				clear.doClick();
			}
		});
		String copied = (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
		assertTrue(copied.startsWith(site.url("/in/")));
		assertEquals(3, analyzer.getLevel());
		final File stored = new File(TestSupport.home(), "analyzer/cache");
		// Clearing is polled until the cache folder is gone, the bar text is empty and the table
		// has no rows.
		TestSupport.until(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				TestSupport.flushSwing();
				return !stored.exists() && bar.getString().isEmpty() && table.getRowCount() == 0;
			}
		});
	}
	
}
