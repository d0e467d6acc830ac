package valravan.hyperpool.stream.net.http;

import java.io.IOException;
import java.io.OutputStream;

import valravan.hyperpool.Start;

/**
 * A request. When it ends, its connection opens the next session.
 */
public class ClientStream extends Stream {
	
	private String method;
	private String file;
	
	public ClientStream() {
	}
	
	public ClientStream(Session session, OutputStream outputstream) {
		super(session, outputstream);
	}
	
	@Override
	void head(String line) throws IOException {
		String[] part = line.split(" ", 3);
		head(part[0], part.length > 1 ? part[1] : "", part.length > 2 ? part[2] : "");
	}
	
	public void head(String method, String file, String version) throws IOException {
		this.method = method;
		this.file = file;
		begin(version, method + " " + file + " " + version);
	}
	
	@Override
	public void end() {
		super.end();
		if (session != null && session.connection != null)
			session.connection.next();
	}
	
	/**
	 * Closes the current downstream, so another can be attached; a failure to close the old one
	 * does not concern the next.
	 */
	public void reconnect() throws IOException {
		OutputStream output = outputstream;
		outputstream = null;
		try {
			if (output != null)
				output.close();
		} catch (IOException e) {
			Start.logger.fine(e.getMessage());
		}
	}
	
	public String getMethod() {
		return method;
	}
	
	public void setMethod(String method) {
		this.method = method;
	}
	
	public String getFile() {
		return file;
	}
	
	public void setFile(String file) {
		this.file = file;
	}
	
}
