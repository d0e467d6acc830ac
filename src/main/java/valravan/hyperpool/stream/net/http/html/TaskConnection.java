package valravan.hyperpool.stream.net.http.html;

import java.net.URL;
import java.util.logging.Level;

import valravan.hyperpool.Start;
import valravan.hyperpool.stream.net.http.ClientStream;

/**
 * A connection of a task: run sends a GET for address, found at level; when its answer ends, the
 * task gives it the next address.
 */
class TaskConnection extends Connection implements Runnable {
	
	String address;
	int level;
	
	TaskConnection(Task task) {
		super(task);
	}
	
	@Override
	protected valravan.hyperpool.stream.net.http.Session getSession() {
		return new TaskSession(this);
	}
	
	public void run() {
		try {
			ClientStream request = (ClientStream) getClient().outputstream;
			request.head("GET", address, "HTTP/1.1");
			request.field("Host", new URL(address).getAuthority());
			request.field("User-Agent", Start.SYSTEM_NAME + "/" + Start.VERSION);
			request.header();
			getClient().flush();
		} catch (Exception e) {
			Start.logger.log(Level.FINE, address, e);
			try {
				getClient().close();
			} catch (Exception x) {
			}
		}
	}
	
	@Override
	protected void done(valravan.hyperpool.stream.net.http.Session session) {
		super.done(session);
		try {
			((Task) element).action(this);
		} catch (Exception e) {
			Start.logger.log(Level.FINE, address, e);
		}
	}
	
}
