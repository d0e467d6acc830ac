package valravan.hyperpool.stream.net.http.html;

import valravan.hyperpool.stream.Element;

/**
 * A connection of this package: its sessions are this package's sessions.
 */
public class Connection extends valravan.hyperpool.stream.net.http.Connection {
	
	public Connection(Element element) {
		super(element);
	}
	
	@Override
	protected valravan.hyperpool.stream.net.http.Session getSession() {
		return new Session(this);
	}
	
}
