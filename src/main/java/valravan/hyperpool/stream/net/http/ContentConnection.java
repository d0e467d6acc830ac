package valravan.hyperpool.stream.net.http;

import java.io.OutputStream;
import java.util.List;

/**
 * A connection of a ContentSelector: side is the connection that asks the types, index the line
 * that requests go to (-1 until the first request). A new request starts on the line of the one
 * before it.
 */
class ContentConnection extends Connection {
	
	Connection side;
	int index = -1;
	
	ContentConnection(ContentSelector selector) {
		super(selector);
	}
	
	@Override
	protected Session getSession() {
		Session session = new Session(this);
		List<Session> sessions = getSessions();
		OutputStream line = sessions.isEmpty() ? null : sessions.get(sessions.size() - 1).getClient().outputstream;
		if (line == null)
			index = -1;
		session.setClient(new ContentClientStream(session, line));
		return session;
	}
	
}
