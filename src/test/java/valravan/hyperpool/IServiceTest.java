package valravan.hyperpool;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.management.ManagementFactory;
import java.net.BindException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class IServiceTest {
	
	static final BindException REFUSED = new BindException("in use");
	
	public static class Refusing extends Service {
		@Override
		public void setAttribute(String attribute, Object value) throws Exception {
			if (attribute.equals("port"))
				throw REFUSED;
			super.setAttribute(attribute, value);
		}
	}
	
	static class Panel extends IService {
		List<String> seen = new CopyOnWriteArrayList<String>();
		
		Panel(String name) {
			super(ServiceMBean.class, name);
		}
		
		@Override
		protected void currentNotification(String type, Object value) {
			assertTrue(SwingUtilities.isEventDispatchThread());
			seen.add("current " + type + " " + value);
		}
		
		@Override
		protected void otherNotification(String type, Object value) {
			assertTrue(SwingUtilities.isEventDispatchThread());
			seen.add("other " + type + " " + value);
		}
	}
	
	@Test
	void answersGoToCurrentOthersToOtherAndErrorsComeBackUnchanged() throws Exception {
		Refusing element = new Refusing();
		element.setName("test:name=panel");
		Panel panel = new Panel("test:name=panel");
		panel.connect(ManagementFactory.getPlatformMBeanServer());
		panel.setAttribute("size", 5);
		element.sendAttribute("seek", "a");
		// An "init" that this panel did not ask for is dropped.
		element.sendAttribute("init", "b");
		Exception e = assertThrows(Exception.class, new org.junit.jupiter.api.function.Executable() {
			public void execute() throws Throwable {
				panel.setAttribute("port", 1);
			}
		});
		assertSame(REFUSED, e);
		StartTest.flushSwing();
		assertEquals("[current init null, current size 5, other seek a]", panel.seen.toString());
		panel.disconnect();
		element.sendAttribute("seek", "c");
		StartTest.flushSwing();
		assertEquals(3, panel.seen.size());
	}
	
}
