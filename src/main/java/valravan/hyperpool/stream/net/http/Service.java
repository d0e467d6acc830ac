package valravan.hyperpool.stream.net.http;

/**
 * A service whose connections are HTTP connections.
 */
public class Service extends valravan.hyperpool.stream.net.Service {
	
	@Override
	public valravan.hyperpool.stream.Connection getConnection() {
		return new Connection(this);
	}
	
}
