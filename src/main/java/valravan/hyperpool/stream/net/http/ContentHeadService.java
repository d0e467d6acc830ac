package valravan.hyperpool.stream.net.http;

import valravan.hyperpool.stream.NullStream;

/**
 * The service of a ContentSelector's side connection: its answers are parsed, not passed on.
 */
class ContentHeadService extends Service {
	
	@Override
	public valravan.hyperpool.stream.Connection getConnection() {
		return new Connection(this) {
			@Override
			protected Session getSession() {
				Session session = new Session(this);
				session.setServer(new ServerStream(session, new NullStream()));
				return session;
			}
		};
	}
	
}
