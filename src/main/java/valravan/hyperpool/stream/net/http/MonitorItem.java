package valravan.hyperpool.stream.net.http;

import java.io.Serializable;

/**
 * A live connection as the monitor shows it: its client, and the host and URL of its running
 * request (null between requests). Items are equal by id, which is also their hash code.
 */
public class MonitorItem implements Serializable {
	
	private static final long serialVersionUID = 1L;
	private static int count;
	
	private int id;
	public String client;
	public String host;
	public String name;
	
	MonitorItem(String client) {
		synchronized (MonitorItem.class) {
			id = ++count;
		}
		this.client = client;
	}
	
	/**
	 * @return a copy of this item as it stands, for a notification
	 */
	MonitorItem copy() {
		MonitorItem item = new MonitorItem(client);
		item.id = id;
		item.host = host;
		item.name = name;
		return item;
	}
	
	@Override
	public boolean equals(Object object) {
		return object instanceof MonitorItem && ((MonitorItem) object).id == id;
	}
	
	@Override
	public int hashCode() {
		return id;
	}
	
	@Override
	public String toString() {
		return name == null ? "#" + id : name;
	}
	
}
