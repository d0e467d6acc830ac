package valravan.hyperpool.stream.net.http.html;

/**
 * A session of this package.
 */
public class Session extends valravan.hyperpool.stream.net.http.Session {
	
	public Session() {
	}
	
	public Session(Connection connection) {
		super(connection);
	}
	
}
