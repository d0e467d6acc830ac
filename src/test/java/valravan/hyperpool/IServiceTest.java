/*
 * Checks how a panel connected to a service sees attribute traffic. Its own init arrives as
 * "current", while every other attribute arrives as "other". An init it did not ask for is
 * dropped, and an exception from the service reaches the caller as the same object. After
 * disconnect nothing more arrives.
 */
package valravan.hyperpool;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.net.BindException;

import org.junit.jupiter.api.Test;

class IServiceTest {
	
	/**
	 * One shared instance, so assertSame can check the very object comes back.
	 */
	static final BindException REFUSED = new BindException("in use");
	
	public static class Refusing extends Service {
		@Override
		public void setAttribute(String attribute, Object value) throws Exception {
			// Every "port" change is refused; other attributes go through.
			if (attribute.equals("port"))
				throw REFUSED;
			super.setAttribute(attribute, value);
		}
	}
	
	@Test
	void ownInitGoesToCurrentAllElseToOtherAndErrorsComeBackUnchanged() throws Exception {
		Refusing element = new Refusing();
		element.setName("test:name=panel");
		final TestSupport.Panel panel = new TestSupport.Panel("test:name=panel").connect();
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
		TestSupport.flushSwing();
		// The init from connect is "current"; even the size the panel set itself comes back as
		// "other". Neither the unrequested init nor the failing port shows up.
		assertEquals("[current init, other size, other seek]", panel.seen.toString());
		assertEquals(5, panel.values.get("size"));
		assertEquals("a", panel.values.get("seek"));
		panel.disconnect();
		element.sendAttribute("seek", "c");
		TestSupport.flushSwing();
		// The size stays 3: the "seek" sent after disconnect is not seen.
		assertEquals(3, panel.seen.size());
	}
	
}
