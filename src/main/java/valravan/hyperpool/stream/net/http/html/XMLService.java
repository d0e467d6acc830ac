package valravan.hyperpool.stream.net.http.html;

/**
 * Answers a request for an XSL on the class path with object, written as XML and transformed by
 * that XSL.
 */
public class XMLService extends Service {
	
	public Object object;
	
	@Override
	public valravan.hyperpool.stream.Connection getConnection() {
		return new Connection(this) {
			@Override
			protected valravan.hyperpool.stream.net.http.Session getSession() {
				Session session = new Session(this);
				session.setClient(new XMLClientStream(session));
				return session;
			}
		};
	}
	
}
