package valravan.hyperpool.stream.net.http;

import java.io.OutputStream;

/**
 * A request and its answer. Sessions are stored with Writer and read back with Reader.
 */
public class Session {
	
	public transient Connection connection;
	private ClientStream client;
	private ServerStream server;
	
	public Session() {
	}
	
	public Session(Connection connection) {
		this.connection = connection;
	}
	
	public ClientStream getClient() {
		return client;
	}
	
	public void setClient(ClientStream client) {
		this.client = client;
	}
	
	/**
	 * Makes the default request stream, writing to output.
	 */
	public void setClient(OutputStream output) {
		setClient(new ClientStream(this, output));
	}
	
	public ServerStream getServer() {
		return server;
	}
	
	public void setServer(ServerStream server) {
		this.server = server;
	}
	
	/**
	 * Makes the default answer stream, writing to output.
	 */
	public void setServer(OutputStream output) {
		setServer(new ServerStream(this, output));
	}
	
}
