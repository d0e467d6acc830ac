package valravan.hyperpool.stream.net.http;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;

import valravan.hyperpool.Start;

/**
 * An answer that counts its bytes and, when it ends, is logged with the time it started.
 */
class LogStream extends ServerStream {
	
	long count;
	private Date time;
	
	LogStream(Session session, OutputStream outputstream) {
		super(session, outputstream);
	}
	
	@Override
	public void head(String version, int code, String reason) throws IOException {
		time = new Date();
		count = 0;
		super.head(version, code, reason);
	}
	
	@Override
	public void content(int b) throws IOException {
		count++;
		super.content(b);
	}
	
	@Override
	public void end() {
		try {
			((LogService) connection.element).store(session, time);
		} catch (IOException e) {
			Start.logger.warning(e.getMessage());
		}
		super.end();
	}
	
}
