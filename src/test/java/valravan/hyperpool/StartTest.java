package valravan.hyperpool;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.management.ManagementFactory;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.management.MBeanServerConnection;
import javax.management.ObjectName;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class StartTest {
	
	static final String XSL = "/valravan/hyperpool/script.xsl";
	static File home;
	
	/** A console panel that records what reaches it. */
	public static class Panel extends IService {
		static List<Panel> made = new CopyOnWriteArrayList<Panel>();
		List<String> current = new CopyOnWriteArrayList<String>();
		
		public Panel(String name) {
			super(ServiceMBean.class, name);
			made.add(this);
		}
		
		@Override
		protected void currentNotification(String type, Object value) {
			current.add(type);
		}
	}
	
	@BeforeAll
	static void home() throws IOException {
		home = Files.createTempDirectory("hyperpool").toFile();
		System.setProperty("hyperpool.home", home.getPath());
	}
	
	static File write(String name, String text) throws IOException {
		File file = new File(home, name);
		FileOutputStream output = new FileOutputStream(file);
		output.write(text.getBytes("UTF-8"));
		output.close();
		return file;
	}
	
	static boolean registered(MBeanServerConnection server, String name) throws Exception {
		return server.isRegistered(new ObjectName(name));
	}
	
	@Test
	void noArgumentsPrintsTitleAndUsage() {
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buffer, true));
		try {
			Start.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		String[] lines = buffer.toString().split("\\R");
		assertEquals("HyperPool 0.4.11 Copyright (c) 2011 Alex Example", lines[0]);
		assertTrue(lines[1].startsWith("Usage: [-i] <transformer>"));
	}
	
	@Test
	void sourcePropertiesAndFileAreLoadedByTheServerReader() throws Exception {
		write("s.xml", "<script><service name='test:name=s'/></script>");
		write("p.xml", "<script><service name='test:name=p'/></script>");
		write("f.xml", "<script><service name='test:name=f'/></script>");
		Start.main(new String[] {XSL, "-s", "s.xml", "-p", "valravan.hyperpool.test", Start.class.getName(), "source", "f.xml"});
		MBeanServerConnection server = ManagementFactory.getPlatformMBeanServer();
		assertTrue(registered(server, "test:name=s"));
		assertTrue(registered(server, "test:name=p"));
		assertTrue(registered(server, "test:name=f"));
	}
	
	@Test
	void consoleConnectsItsPanelsToThisJvm() throws Exception {
		new Service().setName("test:name=local");
		write("console.xml", "<script><panel name='test:name=local'/></script>");
		Panel.made.clear();
		Start.main(new String[] {"-i", XSL, "-s", "console.xml", "-l"});
		Panel panel = Panel.made.get(0);
		flushSwing();
		assertEquals("[init]", panel.current.toString());
	}
	
	@Test
	void consoleConnectsToAnotherJvmAndSendsItAScript() throws Exception {
		int port;
		ServerSocket socket = new ServerSocket(0);
		port = socket.getLocalPort();
		socket.close();
		List<String> command = new ArrayList<String>();
		command.add(new File(System.getProperty("java.home"), "bin/java").getPath());
		command.add("-cp");
		command.add(System.getProperty("java.class.path"));
		command.add("-Dcom.sun.management.jmxremote.port=" + port);
		command.add("-Dcom.sun.management.jmxremote.host=127.0.0.1");
		command.add("-Djava.rmi.server.hostname=127.0.0.1");
		command.add("-Dcom.sun.management.jmxremote.authenticate=false");
		command.add("-Dcom.sun.management.jmxremote.ssl=false");
		command.add("-Dhyperpool.home=" + home.getPath());
		command.add(Start.class.getName());
		command.add(XSL);
		command.add("-d");
		command.add("-s");
		command.add("remote.xml");
		write("remote.xml", "<script><service name='test:name=remote'/></script>");
		write("sent.xml", "<script><service name='test:name=sent'/></script>");
		write("console.xml", "<script><panel name='test:name=remote'/></script>");
		Process process = new ProcessBuilder(command).inheritIO().start();
		try {
			String url = "service:jmx:rmi:///jndi/rmi://127.0.0.1:" + port + "/jmxrmi";
			JMXConnector connector = null;
			for (int i = 0; connector == null; i++)
				try {
					connector = JMXConnectorFactory.connect(new JMXServiceURL(url));
				} catch (IOException e) {
					if (i == 100)
						throw e;
					Thread.sleep(100);
				}
			MBeanServerConnection server = connector.getMBeanServerConnection();
			for (int i = 0; i < 100 && !registered(server, "test:name=remote"); i++)
				Thread.sleep(100);
			Panel.made.clear();
			Start.main(new String[] {"-i", XSL, "-s", "console.xml", "-c", url, "-r", "-s", "sent.xml"});
			assertTrue(registered(server, "test:name=sent"));
			Panel panel = Panel.made.get(0);
			for (int i = 0; i < 100 && panel.current.isEmpty(); i++) {
				Thread.sleep(50);
				flushSwing();
			}
			assertEquals("[init]", panel.current.toString());
			connector.close();
		} finally {
			process.destroy();
		}
	}
	
	static void flushSwing() throws Exception {
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
			}
		});
	}
	
}
