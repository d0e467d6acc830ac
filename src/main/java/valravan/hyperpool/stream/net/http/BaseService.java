package valravan.hyperpool.stream.net.http;

import java.io.File;

import valravan.hyperpool.Utils;
import valravan.hyperpool.Writer;

/**
 * Records the session of each answered request under dir, at the path its URL gives, with
 * writer.
 */
public class BaseService extends Service {
	
	final Writer writer;
	private String dir;
	
	public BaseService(Writer writer) {
		this.writer = writer;
	}
	
	public String getDir() {
		return dir;
	}
	
	public void setDir(String dir) {
		this.dir = dir;
	}
	
	@Override
	public valravan.hyperpool.stream.Connection getConnection() {
		return new Connection(this) {
			@Override
			protected Session getSession() {
				Session session = new Session(this);
				session.setClient(new FileStream(session, downstream, Utils.getFile(new File(dir.replace('/', File.separatorChar)))));
				session.setServer(new BaseStream(session, upstream));
				return session;
			}
		};
	}
	
}
