/*
 * Keeps one MonitorItem per connection with its client address and the host and URL of its running
 * request. Each change is sent as a copy, so a listener never sees later changes to the item.
 * "init" and "break" walk the service's connection list under its lock.
 */
package valravan.hyperpool.stream.net.http;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Follows each live connection with a MonitorItem and notifies "client" (a new connection),
 * "open" (a request: its host and URL), "end" (its answer ended) and "close" (gone). "init"
 * answers with the list of items; "break" with an item's hash code closes its connection.
 */
public class MonitorService extends Service implements MonitorServiceMBean {
	
	@Override
	public valravan.hyperpool.stream.Connection getConnection() {
		return new MonitorConnection();
	}
	
	private class MonitorConnection extends Connection {
		private MonitorItem item;
		
		MonitorConnection() {
			super(MonitorService.this);
		}
		
		@Override
		public void setServer(OutputStream output) {
			// The address is null when output does not lead to a socket, and an empty string is
			// kept instead.
			String address = valravan.hyperpool.stream.net.Stream.getAddress(output);
			item = new MonitorItem(address == null ? "" : address);
			sendAttribute("client", item.copy());
			super.setServer(output);
		}
		
		@Override
		protected Session getSession() {
			Session session = new Session(this);
			session.setClient(new ClientStream(session, downstream) {
				@Override
				public void head(String method, String file, String version) throws IOException {
					super.head(method, file, version);
					// A full URL in the request line gives its host. A plain path such as
					// "/index.html" makes URL throw MalformedURLException, an IOException, so the
					// request's host field is used instead.
					try {
						item.host = new URL(file).getHost();
					} catch (IOException e) {
						item.host = getField("host");
					}
					item.name = file;
					sendAttribute("open", item.copy());
				}
			});
			session.setServer(new ServerStream(session, upstream) {
				@Override
				public void end() {
					// The URL is cleared before the notification and the host after it, so "end"
					// still carries the host.
					super.end();
					item.name = null;
					sendAttribute("end", item.copy());
					item.host = null;
				}
			});
			return session;
		}
	}
	
	@Override
	public synchronized void remove(valravan.hyperpool.stream.Connection connection) {
		super.remove(connection);
		sendAttribute("close", ((MonitorConnection) connection).item.copy());
	}
	
	@Override
	public void setAttribute(String attribute, Object value) throws Exception {
		if (attribute.equals("init")) {
			List<MonitorItem> items = new ArrayList<MonitorItem>();
			synchronized (this) {
				for (valravan.hyperpool.stream.Connection connection : getConnections())
					items.add(((MonitorConnection) connection).item.copy());
			}
			sendAttribute("init", items);
		} else if (attribute.equals("break")) {
			valravan.hyperpool.stream.Connection found = null;
			synchronized (this) {
				for (valravan.hyperpool.stream.Connection connection : getConnections())
					if (((MonitorConnection) connection).item.hashCode() == (Integer) value)
						found = connection;
			}
			// The value is matched against hashCode, which is the item's id. Closing the client
			// side ends in remove, which sends "close".
			if (found != null) {
				found.getClient().close();
				found.getServer().close();
			}
		} else
			super.setAttribute(attribute, value);
	}
	
}
