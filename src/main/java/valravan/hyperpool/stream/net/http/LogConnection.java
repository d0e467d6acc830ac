package valravan.hyperpool.stream.net.http;

import java.io.OutputStream;

/**
 * A connection of the log: client is the client's address, and answers are counted by a
 * LogStream.
 */
class LogConnection extends Connection {
	
	String client;
	
	LogConnection(LogService service) {
		super(service);
	}
	
	@Override
	public void setServer(OutputStream output) {
		client = valravan.hyperpool.stream.net.Stream.getAddress(output);
		super.setServer(output);
	}
	
	@Override
	protected Session getSession() {
		Session session = new Session(this);
		session.setServer(new LogStream(session, upstream));
		return session;
	}
	
}
