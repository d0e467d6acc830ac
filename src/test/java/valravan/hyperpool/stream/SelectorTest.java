/*
 * Tests ControlListSelector: a connection goes to the default line, getIndex maps a key to the
 * line whose list holds it or else to the default, and setList sends a "list" notification. The
 * selector factory is also used by the panel and net tests.
 */
package valravan.hyperpool.stream;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.management.Notification;
import javax.management.NotificationListener;

import org.junit.jupiter.api.Test;

import valravan.hyperpool.Group;
import valravan.hyperpool.Line;

public class SelectorTest {
	
	/**
	 * Static and shared, so connection counts build up across tests; checks compare with counts
	 * taken before.
	 */
	public static Echo[] ends = {new Echo(), new Echo()};
	
	/**
	 * One Line per Echo in a Group, keys [[a], [b]] in mutable lists so tests can add and remove
	 * keys.
	 */
	public static ControlListSelector selector(int def) {
		ControlListSelector selector = new ControlListSelector();
		Group group = new Group();
		for (Echo end : ends) {
			Line line = new Line();
			line.setObject(end);
			group.getObjects().add(line);
		}
		selector.setGroup(group);
		selector.setDef(def);
		List<List<Object>> list = new ArrayList<List<Object>>();
		list.add(new ArrayList<Object>(Arrays.asList("a")));
		list.add(new ArrayList<Object>(Arrays.asList("b")));
		selector.setList(list);
		return selector;
	}
	
	@Test
	void connectionGoesToTheDefaultLine() throws Exception {
		ByteArrayOutputStream back = new ByteArrayOutputStream();
		int[] before = {ends[0].connections, ends[1].connections};
		// With default 1 the byte reaches ends[1] and comes back; ends[0] gets no connection.
		selector(1).get(back).write('x');
		assertEquals("x", back.toString());
		assertEquals(before[0], ends[0].connections);
		assertEquals(before[1] + 1, ends[1].connections);
	}
	
	@Test
	void indexIsTheLineHoldingTheKeyElseTheDefault() {
		ControlListSelector selector = selector(1);
		assertEquals(0, selector.getIndex("a"));
		assertEquals(1, selector.getIndex("b"));
		// A key held by no line goes to the default, 1.
		assertEquals(1, selector.getIndex("nowhere"));
	}
	
	@Test
	void newListIsNotified() {
		ControlListSelector selector = selector(0);
		final List<Object> heard = new ArrayList<Object>();
		selector.addNotificationListener(new NotificationListener() {
			public void handleNotification(Notification notification, Object handback) {
				heard.add(notification.getType());
				heard.add(notification.getUserData());
			}
		}, null, null);
		List<Object> list = Arrays.<Object>asList(Arrays.asList("c"));
		selector.setList(list);
		// The notification's type is "list" and its user data the list itself.
		assertEquals(Arrays.asList("list", list), heard);
	}
	
}
