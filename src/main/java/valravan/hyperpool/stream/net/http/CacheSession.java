package valravan.hyperpool.stream.net.http;

import java.io.OutputStream;

/**
 * A session of the cache: session is the stored record of the page asked for, when it applies.
 */
class CacheSession extends Session {
	
	Session session;
	
	CacheSession(Connection connection) {
		super(connection);
	}
	
	@Override
	public void setClient(OutputStream output) {
		setClient(new CacheClientStream(this, output));
	}
	
	@Override
	public void setServer(OutputStream output) {
		setServer(new CacheServerStream(this, output));
	}
	
}
