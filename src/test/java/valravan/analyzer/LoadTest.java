package valravan.analyzer;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.util.ArrayList;
import java.util.List;

import javax.management.ObjectName;

import org.junit.jupiter.api.Test;

import valravan.hyperpool.IReader;
import valravan.hyperpool.IService;
import valravan.hyperpool.Reader;
import valravan.hyperpool.TestSupport;

class LoadTest {
	
	@Test
	void descriptionMakesTheServicesAndTheirPanels() throws Exception {
		TestSupport.home();
		File load = new File("resources/load.xml").getAbsoluteFile();
		new Reader("/valravan/analyzer/resources/build.xsl").getObject(load);
		assertEquals(11, ManagementFactory.getPlatformMBeanServer().queryNames(new ObjectName("valravan.analyzer:*"), null).size());
		final List<Object> panels = new ArrayList<Object>();
		IReader console = new IReader("/valravan/analyzer/resources/ibuild.xsl") {
			@Override
			protected synchronized void put(Object object) {
				if (object instanceof IService)
					panels.add(object);
				super.put(object);
			}
		};
		console.getObject(load);
		console.connect(null);
		assertEquals(10, panels.size());
	}
	
}
