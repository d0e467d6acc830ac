/*
 * Links a stream into a chain: get wraps the given output in a new connection as its server side,
 * then asks the next element for a stream leading to that side and returns the connection's client
 * side. Connections stay listed until removed, which closing a client Stream does.
 */
package valravan.hyperpool.stream;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import valravan.hyperpool.ElementMBean;

/**
 * A service of a chain: each stream it is given becomes a connection, whose client side leads to
 * the next element.
 */
public class Service extends valravan.hyperpool.Service implements Element {
	
	private ElementMBean element;
	private List<Connection> connections = new ArrayList<Connection>();
	
	public Service() {
	}
	
	public ElementMBean getElement() {
		return element;
	}
	
	public void setElement(ElementMBean element) {
		this.element = element;
	}
	
	public Connection getConnection() {
		return new Connection(this);
	}
	
	/**
	 * Returns the live list, so callers that iterate it should hold this service's lock, as
	 * MonitorService does.
	 */
	public synchronized List<Connection> getConnections() {
		return connections;
	}
	
	public synchronized void add(Connection connection) {
		connections.add(connection);
	}
	
	public synchronized void remove(Connection connection) {
		connections.remove(connection);
	}
	
	public OutputStream get(OutputStream output) throws IOException {
		Connection connection = getConnection();
		connection.setServer(output);
		add(connection);
		Element next = (Element) getElement();
		// With no next element the client side is null.
		connection.setClient(next == null ? null : next.get(connection.getServer()));
		return connection.getClient();
	}
	
}
