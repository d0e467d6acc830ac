package valravan.hyperpool.stream.net;

/**
 * A service whose connections are network connections.
 */
public class Service extends valravan.hyperpool.stream.Service {
	
	@Override
	public valravan.hyperpool.stream.Connection getConnection() {
		return new Connection(this);
	}
	
}
