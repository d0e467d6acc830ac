/*
 * Runs Start.main the ways it is launched: with no arguments, as a server reading scripts, as a
 * console over this JVM and as a console over another JVM. Scripts are written into the test home,
 * and results are checked through the platform MBean server, a remote JMX connection or the panels
 * TestSupport records. Swing work is flushed before panels are checked, since their updates arrive
 * there.
 */
package valravan.hyperpool;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.management.ManagementFactory;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import javax.management.MBeanServerConnection;
import javax.management.ObjectName;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class StartTest {
	
	/**
	 * The transformer that every main call here starts with.
	 */
	static final String XSL = "/valravan/hyperpool/script.xsl";
	static File home;
	
	@BeforeAll
	static void home() throws IOException {
		// Set once for all tests; the child JVM of the remote test gets the same home through
		// hyperpool.home.
		home = TestSupport.home();
	}
	
	static File write(String name, String text) throws IOException {
		return TestSupport.write(name, text.getBytes("UTF-8"));
	}
	
	static boolean registered(MBeanServerConnection server, String name) throws Exception {
		return server.isRegistered(new ObjectName(name));
	}
	
	@Test
	void noArgumentsPrintsTitleAndUsage() {
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		// Standard output is captured and restored in finally, even if main throws.
		System.setOut(new PrintStream(buffer, true));
		try {
			Start.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		// \R splits on any line break, so the check holds with either line ending.
		String[] lines = buffer.toString().split("\\R");
		assertEquals("HyperPool 0.4.11 Copyright (c) 2011 Alex Example", lines[0]);
		// The second line holds the usage, starting with the transformer argument.
		assertTrue(lines[1].startsWith("Usage: [-i] <transformer>"));
	}
	
	@Test
	void sourcePropertiesAndFileAreLoadedByTheServerReader() throws Exception {
		write("s.xml", "<script><service name='test:name=s'/></script>");
		write("p.xml", "<script><service name='test:name=p'/></script>");
		write("f.xml", "<script><service name='test:name=f'/></script>");
		// Each script declares one service; this one call must leave all three registered.
		Start.main(new String[] {XSL, "-s", "s.xml", "-p", "valravan.hyperpool.test", Start.class.getName(), "source", "f.xml"});
		MBeanServerConnection server = ManagementFactory.getPlatformMBeanServer();
		assertTrue(registered(server, "test:name=s"));
		assertTrue(registered(server, "test:name=p"));
		assertTrue(registered(server, "test:name=f"));
	}
	
	@Test
	void consoleConnectsItsPanelsToThisJvm() throws Exception {
		// The service is registered before the console starts, so the panel of the same name finds
		// it.
		new Service().setName("test:name=local");
		write("console.xml", "<script><panel name='test:name=local'/></script>");
		// Cleared so that get(0) is the panel this console makes.
		TestSupport.Panel.made.clear();
		Start.main(new String[] {"-i", XSL, "-s", "console.xml", "-l"});
		TestSupport.Panel panel = TestSupport.Panel.made.get(0);
		TestSupport.flushSwing();
		// A freshly connected panel sees just its own init.
		assertEquals("[current init]", panel.seen.toString());
	}
	
	@Test
	void consoleConnectsToAnotherJvmAndSendsItAScript() throws Exception {
		int port;
		// Port 0 lets the system pick a free port; the socket is closed so the child JVM can bind
		// it for JMX.
		ServerSocket socket = new ServerSocket(0);
		port = socket.getLocalPort();
		socket.close();
		List<String> command = new ArrayList<String>();
		command.add(new File(System.getProperty("java.home"), "bin/java").getPath());
		command.add("-cp");
		command.add(System.getProperty("java.class.path"));
		// JMX is served on the loopback address without authentication or SSL, so a plain connect
		// works.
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
		// The scripts are written before the process starts, since the child reads remote.xml at
		// start.
		write("remote.xml", "<script><service name='test:name=remote'/></script>");
		write("sent.xml", "<script><service name='test:name=sent'/></script>");
		write("console.xml", "<script><panel name='test:name=remote'/></script>");
		Process process = new ProcessBuilder(command).inheritIO().start();
		try {
			String url = "service:jmx:rmi:///jndi/rmi://127.0.0.1:" + port + "/jmxrmi";
			JMXConnector connector = null;
			// Up to 101 attempts 100 ms apart while the child starts; the last failure is
			// rethrown.
			for (int i = 0; connector == null; i++)
				try {
					connector = JMXConnectorFactory.connect(new JMXServiceURL(url));
				} catch (IOException e) {
					if (i == 100)
						throw e;
					Thread.sleep(100);
				}
			MBeanServerConnection server = connector.getMBeanServerConnection();
			// Waits up to about 10 seconds for the child to register its service.
			for (int i = 0; i < 100 && !registered(server, "test:name=remote"); i++)
				Thread.sleep(100);
			TestSupport.Panel.made.clear();
			// This console connects to the child's URL and sends it sent.xml; the service declared
			// there must then be registered in the child.
			Start.main(new String[] {"-i", XSL, "-s", "console.xml", "-c", url, "-r", "-s", "sent.xml"});
			assertTrue(registered(server, "test:name=sent"));
			TestSupport.Panel panel = TestSupport.Panel.made.get(0);
			// Polls up to 100 times 50 ms, flushing Swing each time, until the panel records
			// something.
			for (int i = 0; i < 100 && panel.seen.isEmpty(); i++) {
				Thread.sleep(50);
				TestSupport.flushSwing();
			}
			assertEquals("[current init]", panel.seen.toString());
			connector.close();
		} finally {
			// The child JVM is destroyed whether or not the checks pass.
			process.destroy();
		}
	}
	
}
