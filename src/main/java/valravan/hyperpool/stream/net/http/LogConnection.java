package valravan.hyperpool.stream.net.http;

import java.io.OutputStream;
import java.net.Socket;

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
		Socket socket = output instanceof valravan.hyperpool.stream.net.Stream ? ((valravan.hyperpool.stream.net.Stream) output).getSocket() : null;
		client = socket == null ? null : socket.getInetAddress().getHostAddress();
		super.setServer(output);
	}
	
	@Override
	protected Session getSession() {
		Session session = new Session(this);
		session.setServer(new LogStream(session, upstream));
		return session;
	}
	
}
