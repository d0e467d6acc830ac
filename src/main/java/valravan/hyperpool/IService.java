package valravan.hyperpool;

import javax.management.JMX;
import javax.management.MBeanServerConnection;
import javax.management.MalformedObjectNameException;
import javax.management.Notification;
import javax.management.NotificationListener;
import javax.management.ObjectName;
import javax.swing.SwingUtilities;

/**
 * The console side of a service: a panel that calls the server object through a JMX proxy and
 * hears its notifications on the Swing thread. The "init" that answers this panel's own connect
 * goes to currentNotification, another panel's "init" is dropped, and every other notification,
 * the answers to this panel's own requests included, goes to otherNotification.
 */
public class IService implements ServiceMBean, NotificationListener {
	
	/**
	 * The proxy of the server object, made by connect.
	 */
	protected Object melement;
	private Class<?> c;
	private ObjectName name;
	private MBeanServerConnection server;
	private boolean init;
	
	/**
	 * @param c the MBean interface of the server object
	 * @param name the ObjectName of the server object
	 */
	public IService(Class<?> c, String name) {
		this.c = c;
		try {
			this.name = new ObjectName(name);
		} catch (MalformedObjectNameException e) {
			throw new IllegalArgumentException(e);
		}
	}
	
	/**
	 * Makes the proxy, listens to the server object and asks it for its state ("init").
	 */
	public void connect(MBeanServerConnection server) throws Exception {
		this.server = server;
		melement = JMX.newMBeanProxy(server, name, c);
		server.addNotificationListener(name, this, null, null);
		synchronized (this) {
			init = true;
		}
		setAttribute("init");
	}
	
	public void disconnect() throws Exception {
		server.removeNotificationListener(name, this);
	}
	
	public void setAttribute(String attribute) throws Exception {
		setAttribute(attribute, null);
	}
	
	public void setAttribute(String attribute, Object value) throws Exception {
		((ElementMBean) melement).setAttribute(attribute, value);
	}
	
	public void handleNotification(Notification notification, Object handback) {
		final String type = notification.getType();
		final Object value = notification.getUserData();
		final boolean current;
		synchronized (this) {
			current = init && type.equals("init");
			if (current)
				init = false;
		}
		// Another panel's "init" answer is not for this one.
		if (!current && type.equals("init"))
			return;
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				if (current)
					currentNotification(type, value);
				else
					otherNotification(type, value);
			}
		});
	}
	
	protected void currentNotification(String type, Object value) {
	}
	
	protected void otherNotification(String type, Object value) {
	}
	
	public void start() throws Exception {
		((ServiceMBean) melement).start();
	}
	
	public void stop() throws Exception {
		((ServiceMBean) melement).stop();
	}
	
	/**
	 * Panels refresh the look of their dialogs here.
	 */
	public void updateUI() {
	}
	
}
