package valravan.hyperpool.stream.net.http;

import java.io.File;

import valravan.hyperpool.Utils;

/**
 * A connection of the explorer: its requests find their files under the cache folder, and its
 * answers are stored there.
 */
class ExplorerConnection extends Connection {
	
	ExplorerConnection(ExplorerService service) {
		super(service);
	}
	
	@Override
	protected Session getSession() {
		Session session = new Session(this);
		session.setClient(new FileStream(session, downstream, Utils.getFile(new File(((ExplorerService) element).dir2path()))));
		session.setServer(new ExplorerStream(session, upstream));
		return session;
	}
	
}
