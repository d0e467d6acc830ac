package valravan.hyperpool;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.SwingUtilities;

/**
 * What the tests share: a home folder, waiting for conditions and for the Swing thread, and a
 * panel that records the notifications that reach it.
 */
public class TestSupport {
	
	private static File home;
	
	/**
	 * The folder that relative paths are taken from, made once for the whole run.
	 */
	public static synchronized File home() throws IOException {
		if (home == null) {
			home = Files.createTempDirectory("hyperpool").toFile();
			System.setProperty(Start.SYSTEM_NAME.toLowerCase() + ".home", home.getPath());
		}
		return home;
	}
	
	public static File write(String name, byte[] data) throws IOException {
		File file = new File(home(), name);
		file.getParentFile().mkdirs();
		FileOutputStream output = new FileOutputStream(file);
		output.write(data);
		output.close();
		return file;
	}
	
	public static void until(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 400 && !condition.call(); i++)
			Thread.sleep(25);
		assertTrue(condition.call());
	}
	
	public static void onSwing(Runnable runnable) throws Exception {
		SwingUtilities.invokeAndWait(runnable);
	}
	
	public static void flushSwing() throws Exception {
		onSwing(new Runnable() {
			public void run() {
			}
		});
	}
	
	/** A panel that records the notifications that reach it. */
	public static class Panel extends IService {
		public static List<Panel> made = new CopyOnWriteArrayList<Panel>();
		public List<String> seen = new CopyOnWriteArrayList<String>();
		public Map<String, Object> values = new ConcurrentHashMap<String, Object>();
		
		public Panel(String name) {
			this(ServiceMBean.class, name);
		}
		
		public Panel(Class<?> c, String name) {
			super(c, name);
			made.add(this);
		}
		
		/**
		 * Connects the panel to this JVM's MBean server.
		 */
		public Panel connect() throws Exception {
			connect(ManagementFactory.getPlatformMBeanServer());
			return this;
		}
		
		@Override
		protected void currentNotification(String type, Object value) {
			assertTrue(SwingUtilities.isEventDispatchThread());
			seen.add("current " + type);
			if (value != null)
				values.put(type, value);
		}
		
		@Override
		protected void otherNotification(String type, Object value) {
			assertTrue(SwingUtilities.isEventDispatchThread());
			seen.add("other " + type);
			if (value != null)
				values.put(type, value);
		}
	}
	
}
