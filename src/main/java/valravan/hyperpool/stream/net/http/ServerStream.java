/*
 * An HTTP answer: it parses or composes the status line, keeps the code and reason, and decides
 * from them and from its session's request whether a body follows. When the answer ends, it hands
 * its session back to the connection through done, so the next request can be served.
 */
package valravan.hyperpool.stream.net.http;

import java.io.IOException;
import java.io.OutputStream;

/**
 * An answer. When it ends, its session leaves its connection.
 */
public class ServerStream extends Stream {
	
	private int code;
	private String reason;
	
	public ServerStream() {
	}
	
	public ServerStream(Session session, OutputStream outputstream) {
		super(session, outputstream);
	}
	
	@Override
	void head(String line) throws IOException {
		// At most three parts, so a reason with spaces stays whole: "HTTP/1.1 404 Not Found" gives
		// "HTTP/1.1", "404", "Not Found"; "HTTP/1.1 200" gives two parts and an empty reason.
		String[] part = line.split(" ", 3);
		head(part[0], Integer.parseInt(part[1].trim()), part.length > 2 ? part[2] : "");
	}
	
	public void head(String version, int code, String reason) throws IOException {
		this.code = code;
		this.reason = reason;
		begin(version, version + " " + code + " " + reason);
	}
	
	/**
	 * Answers to HEAD, 1xx, 204 and 304 have no body.
	 */
	@Override
	boolean hasBody() {
		ClientStream request = session == null ? null : session.getClient();
		if (request != null && "HEAD".equalsIgnoreCase(request.getMethod()))
			return false;
		// A code of 0, before any status line, also counts as no body.
		return code >= 200 && code != 204 && code != 304;
	}
	
	@Override
	boolean toClose() {
		// An answer without a length or chunking reads until the socket closes.
		return true;
	}
	
	@Override
	public void end() {
		super.end();
		// The parser state is reset before done, so the stream is ready for another answer when
		// the connection moves on.
		if (session != null && session.connection != null)
			session.connection.done(session);
	}
	
	/**
	 * @return the status code, 0 before an answer
	 */
	public int getCode() {
		return code;
	}
	
	public void setCode(int code) {
		this.code = code;
	}
	
	public String getReason() {
		return reason;
	}
	
	public void setReason(String reason) {
		this.reason = reason;
	}
	
}
