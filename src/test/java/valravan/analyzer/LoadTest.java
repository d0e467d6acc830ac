/*
 * Checks the analyzer's whole description. Building resources/load.xml registers 11 MBeans in the
 * valravan.analyzer domain, and the console build of the same file makes 10 panels. A second
 * script starting the clients service must register a shutdown hook, and running that hook must
 * store the clients statistics so that a fresh selector reads them back.
 */
package valravan.analyzer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.management.JMX;
import javax.management.ObjectName;

import org.junit.jupiter.api.Test;

import valravan.hyperpool.IReader;
import valravan.hyperpool.IService;
import valravan.hyperpool.Reader;
import valravan.hyperpool.TestSupport;
import valravan.hyperpool.stream.net.ClientsItem;
import valravan.hyperpool.stream.net.ClientsSelector;
import valravan.hyperpool.stream.net.ClientsSelectorMBean;
import valravan.hyperpool.stream.net.ClientsStat;

class LoadTest {
	
	@Test
	void descriptionMakesTheServicesAndTheirPanelsThatAreStoppedWhenTheJvmEnds() throws Exception {
		TestSupport.home();
		File load = new File("resources/load.xml").getAbsoluteFile();
		new Reader("/valravan/analyzer/resources/build.xsl").getObject(load);
		assertEquals(11, ManagementFactory.getPlatformMBeanServer().queryNames(new ObjectName("valravan.analyzer:*"), null).size());
		final List<Object> panels = new ArrayList<Object>();
		IReader console = new IReader("/valravan/analyzer/resources/ibuild.xsl") {
			@Override
			protected synchronized void put(Object object) {
				// Only IService objects count as panels; every object is still passed on to super.
				if (object instanceof IService)
					panels.add(object);
				super.put(object);
			}
		};
		console.getObject(load);
		console.connect(null);
		assertEquals(10, panels.size());
		// A service that the first run starts is stopped when the JVM ends, so it keeps its state.
		final List<Thread> hooks = new ArrayList<Thread>();
		new Reader("/valravan/analyzer/resources/build.xsl") {
			@Override
			protected void put(Object object) {
				// Here put receives the shutdown hook made when the script starts the service.
				hooks.add((Thread) object);
			}
		}.getObject(TestSupport.write("first.xml", "<first><start name='valravan.analyzer:name=clients'/></first>".getBytes()));
		ClientsStat stat = new ClientsStat();
		stat.count = 7;
		JMX.newMBeanProxy(ManagementFactory.getPlatformMBeanServer(), new ObjectName("valravan.analyzer:name=clients"), ClientsSelectorMBean.class).setClientStat("a", stat);
		// Removing the hook proves it was registered and keeps it from running again when the JVM
		// really ends.
		assertTrue(Runtime.getRuntime().removeShutdownHook(hooks.get(0)));
		hooks.get(0).run();
		ClientsSelector restarted = new ClientsSelector();
		// Same file the stopped service wrote to; a count of 7 read back shows the hook stored the
		// statistic set through the proxy.
		restarted.path = "data/clients.stat";
		restarted.start();
		ClientsItem item = new ClientsItem();
		item.setName("a");
		assertEquals(7, restarted.getStat(Arrays.asList((Object) item)).get(0).count);
	}
	
}
