package valravan.hyperpool.stream;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A connection through a service: the server side carries answers back towards the client, the
 * client side carries the client's bytes on. It is active once it has a client side.
 */
public class Connection {
	
	public Element element;
	protected Stream server;
	protected Stream client;
	
	public Connection(Element element) {
		this.element = element;
	}
	
	public Stream getServer() {
		return server;
	}
	
	public void setServer(OutputStream output) throws IOException {
		server = getStream(output);
	}
	
	public Stream getClient() {
		return client;
	}
	
	public void setClient(OutputStream output) throws IOException {
		client = getStream(output);
	}
	
	/**
	 * Wraps a side of the connection.
	 */
	protected Stream getStream(OutputStream output) {
		return new Stream(this, output);
	}
	
}
