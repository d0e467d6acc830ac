package valravan.hyperpool;

import java.lang.management.ManagementFactory;

import javax.management.Notification;
import javax.management.NotificationBroadcasterSupport;
import javax.management.ObjectName;

/**
 * A part of the program that tells its listeners (the console panels) of its changes as JMX
 * notifications.
 */
public class Element extends NotificationBroadcasterSupport implements ElementMBean {
	
	private long sequence;
	
	/**
	 * Sends a notification of the given type whose user data is value.
	 */
	public void sendAttribute(String type, Object value) {
		Notification notification;
		synchronized (this) {
			notification = new Notification(type, this, ++sequence);
		}
		notification.setUserData(value);
		sendNotification(notification);
	}
	
	/**
	 * By default an attribute is only sent back to the listeners.
	 */
	public void setAttribute(String attribute, Object value) throws Exception {
		sendAttribute(attribute, value);
	}
	
	/**
	 * Registers this element in the platform MBean server under the ObjectName name.
	 */
	public void setName(String name) throws Exception {
		ManagementFactory.getPlatformMBeanServer().registerMBean(this, new ObjectName(name));
	}
	
}
