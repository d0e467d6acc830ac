/*
 * Drives an IPeriodService panel against a RecordService subclass that counts its starts and
 * stops. One test reads a file through the panel's chunked stream, one works the clear button and
 * its confirmation pane, and one works the period filter and the stop, pause, hold and set
 * buttons. Each test registers its service under its own MBean name before panel builds the
 * widgets on the Swing thread and connects them, so the "init" state has reached the widgets
 * before any check.
 */
package valravan.hyperpool.stream;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.management.ManagementFactory;
import java.util.Date;
import java.util.concurrent.Callable;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;

import org.junit.jupiter.api.Test;

import valravan.hyperpool.TestSupport;

class IPeriodServiceTest {
	
	/**
	 * Counts calls so the period test can check how many times the buttons stopped and started the
	 * service; size 1 is the folder's limit.
	 */
	static class Counted extends RecordService {
		int starts, stops;
		
		Counted(String dir) {
			super(100, "c", "s");
			setDir(dir);
			setSize(1);
		}
		
		@Override
		public void start() throws Exception {
			starts++;
			super.start();
		}
		
		@Override
		public void stop() throws Exception {
			stops++;
			super.stop();
		}
	}
	
	final JButton clear = new JButton();
	final JOptionPane ask = new JOptionPane("Clear?", JOptionPane.QUESTION_MESSAGE, JOptionPane.YES_NO_OPTION);
	final JDialog dialogClear = new JDialog();
	final JButton stop = new JButton(), pause = new JButton(), hold = new JButton(), set = new JButton();
	final JComboBox period = new JComboBox(new Object[] {"all", "today", "week", "month"});
	final JDialog dialogPeriod = new JDialog();
	IPeriodService panel;
	
	/**
	 * The empty body makes an anonymous subclass; the flush waits until the notifications from
	 * connect have been handled.
	 */
	IPeriodService panel(final String name) throws Exception {
		TestSupport.onSwing(new Runnable() {
			public void run() {
				dialogClear.setContentPane(ask);
				panel = new IPeriodService(RecordServiceMBean.class, name, clear, dialogClear, stop, pause, period, dialogPeriod, hold, set) {
				};
			}
		});
		panel.connect(ManagementFactory.getPlatformMBeanServer());
		TestSupport.flushSwing();
		return panel;
	}
	
	@Test
	void streamReadsAWholeFileThroughChunks() throws Exception {
		new Counted("stream").setName("test:name=stream");
		// 300 KiB plus 5 bytes takes several chunks and ends mid-chunk; the last byte is non-zero
		// so a lost or zeroed tail fails the compare.
		byte[] data = new byte[300 * 1024 + 5];
		data[data.length - 1] = 3;
		File file = TestSupport.write("stream/data", data);
		InputStream input = panel("test:name=stream").getStream(file);
		ByteArrayOutputStream read = new ByteArrayOutputStream();
		for (int c; (c = input.read()) != -1;)
			read.write(c);
		assertArrayEquals(data, read.toByteArray());
		// An empty file ends the stream at the first read.
		assertEquals(-1, panel.getStream(TestSupport.write("stream/empty", new byte[0])).read());
	}
	
	@Test
	void clearButtonAsksClearsAndIsEnabledWhileTheFolderHoldsSomething() throws Exception {
		Counted service = new Counted("clear");
		service.setName("test:name=clear");
		final File file = TestSupport.write("clear/data", new byte[10]);
		service.start();
		panel("test:name=clear");
		// After start the folder holds the 10-byte file, so clear begins enabled.
		assertTrue(clear.isEnabled());
		TestSupport.onSwing(new Runnable() {
			public void run() {
				// The pane's value stands for the user's answer: "no" leaves the file, "yes"
				// clears and disables the button at once, while the file goes later.
				ask.setValue(JOptionPane.NO_OPTION);
				clear.doClick();
				assertTrue(file.exists());
				ask.setValue(JOptionPane.YES_OPTION);
				clear.doClick();
				assertFalse(clear.isEnabled());
			}
		});
		TestSupport.until(new Callable<Boolean>() {
			public Boolean call() {
				return !file.exists();
			}
		});
		TestSupport.flushSwing();
		assertFalse(clear.isEnabled());
		// The "clear" answer ended the hold, so the folder's next state shows again.
		service.sendAttribute("zap", new FileData(true));
		TestSupport.flushSwing();
		assertTrue(clear.isEnabled());
	}
	
	@Test
	void periodAndPauseControls() throws Exception {
		Counted service = new Counted("period");
		service.setName("test:name=period");
		panel("test:name=period");
		// Three days old: "all" takes it, "today" does not, "week" does, and an eight-day-old date
		// falls outside the week.
		final Date old = new Date(System.currentTimeMillis() - 3 * 86400000L);
		TestSupport.onSwing(new Runnable() {
			public void run() {
				assertTrue(panel.pc.check(old));
				period.setSelectedIndex(1);
				assertFalse(panel.pc.check(old));
				period.setSelectedIndex(2);
				assertTrue(panel.pc.check(old));
				assertFalse(panel.pc.check(new Date(System.currentTimeMillis() - 8 * 86400000L)));
				
				stop.doClick();
				pause.doClick();
				assertTrue(dialogPeriod.isVisible());
				hold.doClick();
				assertFalse(dialogPeriod.isVisible());
				pause.doClick();
				set.doClick();
				assertFalse(dialogPeriod.isVisible());
			}
		});
		// Across these clicks the service was stopped twice and started once.
		assertEquals(2, service.stops);
		assertEquals(1, service.starts);
	}
	
}
