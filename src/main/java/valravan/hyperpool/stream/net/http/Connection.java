package valravan.hyperpool.stream.net.http;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import valravan.hyperpool.stream.Element;

/**
 * An HTTP connection: a list of sessions, one per request, oldest first. The client's bytes go
 * to the newest session's request; when a request ends, the next session opens. Answers go to the
 * oldest session's answer; when an answer ends, its session leaves the list and the connection is
 * notified.
 */
public class Connection extends valravan.hyperpool.stream.net.Connection {
	
	private List<Session> sessions = new ArrayList<Session>();
	/**
	 * Where requests go on to, and where answers go back to.
	 */
	protected OutputStream downstream, upstream;
	
	public Connection(Element element) {
		super(element);
	}
	
	public synchronized List<Session> getSessions() {
		return sessions;
	}
	
	/**
	 * Makes a session; one left without streams gets the default ones.
	 */
	protected Session getSession() {
		return new Session(this);
	}
	
	@Override
	public void setServer(OutputStream output) {
		upstream = output;
		server = new Answers(output);
	}
	
	@Override
	public void setClient(OutputStream output) {
		downstream = output;
		client = new Requests();
		next();
	}
	
	/**
	 * Opens the next session.
	 */
	void next() {
		Session session = getSession();
		if (session.getClient() == null)
			session.setClient(downstream);
		if (session.getServer() == null)
			session.setServer(upstream);
		synchronized (this) {
			sessions.add(session);
		}
		client.outputstream = session.getClient();
	}
	
	/**
	 * The answer of session ended; an interim (1xx) answer leaves it waiting for the final one.
	 */
	protected void done(Session session) {
		int code = session.getServer().getCode();
		if (code >= 100 && code < 200 && code != 101)
			return;
		synchronized (this) {
			sessions.remove(session);
			notifyAll();
		}
	}
	
	private synchronized Session getOldest() {
		return sessions.get(0);
	}
	
	/**
	 * The client side: each byte goes to the newest session's request.
	 */
	private class Requests extends valravan.hyperpool.stream.net.Stream {
		Requests() {
			super(Connection.this, null);
		}
		
		@Override
		public void write(byte[] b, int off, int len) throws IOException {
			for (int i = off; i < off + len; i++)
				write(b[i]);
		}
		
		/**
		 * Earlier requests may have gone elsewhere, so every session's request is flushed.
		 */
		@Override
		public void flush() throws IOException {
			Session[] list;
			synchronized (Connection.this) {
				list = sessions.toArray(new Session[0]);
			}
			for (Session session : list)
				session.getClient().flush();
		}
	}
	
	/**
	 * The server side: each byte goes to the oldest session's answer.
	 */
	private class Answers extends valravan.hyperpool.stream.net.Stream {
		Answers(OutputStream output) {
			super(Connection.this, output);
		}
		
		@Override
		public void write(int b) throws IOException {
			getOldest().getServer().write(b);
		}
		
		@Override
		public void write(byte[] b, int off, int len) throws IOException {
			for (int i = off; i < off + len; i++)
				write(b[i]);
		}
		
		@Override
		public void flush() throws IOException {
			getOldest().getServer().flush();
		}
		
		@Override
		public void close() throws IOException {
			getOldest().getServer().close();
		}
	}
	
}
