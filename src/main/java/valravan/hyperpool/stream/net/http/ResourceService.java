package valravan.hyperpool.stream.net.http;

import java.util.HashMap;
import java.util.Map;

/**
 * Answers requests with the class-path resources inside the folder dir; map gives the content type
 * of a file extension.
 */
public class ResourceService extends Service {
	
	public Map<String, String> map = new HashMap<String, String>();
	public String dir = "/";
	
	@Override
	public valravan.hyperpool.stream.Connection getConnection() {
		return new Connection(this) {
			@Override
			protected Session getSession() {
				Session session = new Session(this);
				session.setClient(new ResourceStream(session));
				return session;
			}
		};
	}
	
}
