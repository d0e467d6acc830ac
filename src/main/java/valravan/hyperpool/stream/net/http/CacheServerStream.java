/*
 * Serves answers to cached requests. head() handles an upstream 206, or a 304 the client did not
 * ask for, when a stored record matched. In that case it routes output into a NullStream so the
 * upstream status and headers are dropped. header() then restores the real stream, replays the
 * stored headers under status 200 and sends the local file. After that, content() forwards any
 * upstream body. end() reports the byte counts from file and from upstream to the service.
 */
package valravan.hyperpool.stream.net.http;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.Map;

import valravan.hyperpool.Start;
import valravan.hyperpool.stream.NullStream;

class CacheServerStream extends ServerStream {
	private long internalBytes;
	private long externalBytes;
	private OutputStream savedStream;

	CacheServerStream(Session session, OutputStream outputstream) {
		super(session, outputstream);
	}

	public void head(String version, int code, String reason) throws IOException {
		// A 304 with notModified set passes through, because the client's own date matched.
		if (code == 304 && !((CacheClientStream)session.getClient()).notModified || code == 206) {
			if (((CacheSession)session).session != null) {
				savedStream = outputstream;
				outputstream = new NullStream(outputstream);
			}
		}
		super.head(version, code, reason);
	}

	/**
	 * Replays the cached headers as a 200 and, when the answer has a body, streams the local file
	 * first. For a 206, the upstream tail then follows through content().
	 */
	public void header() throws IOException {
		if (savedStream == null) {
			super.header();
		} else {
			outputstream = savedStream;
			super.head(getVersion(), 200, "");
			Iterator<Map.Entry<String, String>> it = ((CacheSession)session).session.getServer().getFields().entrySet().iterator();
			Map.Entry<String, String> en;
			while (it.hasNext()) {
				en = it.next();
				field(en.getKey(), en.getValue());
			}
			super.header();
			if (!hasBody())
				return;
			InputStream inputstream = new BufferedInputStream(new FileInputStream(((CacheClientStream)session
					.getClient()).localFile));
			try {
				int c;
				// These bytes count as internal. For a 206 the file holds the front part, and
				// upstream supplies the rest through content().
				while ((c = inputstream.read()) != -1) {
					internalBytes += 1;
					super.content(c);
				}
			} finally {
				try {
					inputstream.close();
				} catch (Exception e) {
				}
			}
			Start.logger.fine("file:" + session.getClient().getFile());
		}
	}

	public void content(int b) throws IOException {
		externalBytes += 1;
		super.content(b);
	}

	public void end() {
		super.end();
		((CacheService)connection.element).add(externalBytes, internalBytes);
	}
}
