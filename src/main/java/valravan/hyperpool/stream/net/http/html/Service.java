package valravan.hyperpool.stream.net.http.html;

/**
 * A service of this package: its connections are this package's connections.
 */
public class Service extends valravan.hyperpool.stream.net.http.Service {
	
	@Override
	public valravan.hyperpool.stream.Connection getConnection() {
		return new Connection(this);
	}
	
}
