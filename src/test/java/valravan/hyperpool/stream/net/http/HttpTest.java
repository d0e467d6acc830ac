/*
 * Exercises the HTTP stream classes from four sides: a proxy made of a ConnectionsService with an
 * OutService element, reached through NetTest.in and relaying to a local Site; a ServerStream
 * composing an answer into a buffer; a Connection that splits a client byte stream into sessions
 * and pairs server answers with them; and PathStream's URL handling. site() builds the Site with
 * the pages used here, and the other tests in this package add their own pages to it.
 */
package valravan.hyperpool.stream.net.http;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import valravan.hyperpool.stream.NullStream;
import valravan.hyperpool.stream.net.ConnectionsService;
import valravan.hyperpool.stream.net.InService;
import valravan.hyperpool.stream.net.NetTest;

class HttpTest {
	
	/**
	 * Framed by Content-Length: 5, so the body is exactly "hello"; its header alone is also the
	 * expected answer to HEAD.
	 */
	static final String LENGTH = "HTTP/1.1 200 OK\r\nContent-Type: text/plain\r\nContent-Length: 5\r\nLast-Modified: Mon, 01 Jun 2026 10:00:00 GMT\r\n\r\nhello";
	/**
	 * Chunk sizes are hex (4 for "wiki", 6 for "pedia!"), with a chunk extension, a field with an
	 * empty value and a trailer after the zero chunk; the proxy must pass all of it unchanged.
	 */
	static final String CHUNKED = "HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\nX-Empty:\r\n\r\n4;name=value\r\nwiki\r\n6\r\npedia!\r\n0\r\nX-Trailer: yes\r\n\r\n";
	static final String NOT_MODIFIED = "HTTP/1.1 304 Not Modified\r\nETag: \"1\"\r\n\r\n";
	/**
	 * HTTP/1.0 with no length, so the body runs until Site closes the socket after answering
	 * "/close".
	 */
	static final String CLOSE = "HTTP/1.0 200 OK\r\nContent-Type: text/html\r\n\r\n<html>until the end</html>";
	
	static Site site() throws Exception {
		Site site = new Site();
		site.pages.put("/length", LENGTH);
		// Site answers with this entry instead of LENGTH whenever a request for "/length" carries
		// If-Modified-Since.
		site.pages.put("/length#304", NOT_MODIFIED);
		site.pages.put("/chunked", CHUNKED);
		site.pages.put("/close", CLOSE);
		return site;
	}
	
	@Test
	void proxyPassesEveryKindOfAnswerByteForByte() throws Exception {
		Site site = site();
		ConnectionsService connections = new ConnectionsService(1000);
		connections.setMax(10);
		connections.setThreads(10);
		connections.setElement(new OutService());
		InService in = NetTest.in(connections);
		// All six requests go out at once on one connection; exchange reads until the proxy
		// closes, and the last request is "/close", whose answer ends only with a close.
		String answers = Site.exchange(in.getPort(), "GET " + site.url("/length") + " HTTP/1.1\r\nHost: x\r\n\r\n"
				+ "GET " + site.url("/chunked") + " HTTP/1.1\r\n\r\n"
				+ "HEAD " + site.url("/length") + " HTTP/1.1\r\n\r\n"
				+ "GET " + site.url("/length") + " HTTP/1.1\r\nIf-Modified-Since: Mon, 01 Jun 2026 10:00:00 GMT\r\n\r\n"
				+ "POST " + site.url("/echo") + " HTTP/1.1\r\nContent-Length: 7\r\n\r\nposted!"
				+ "GET " + site.url("/close") + " HTTP/1.1\r\n\r\n");
		// The HEAD answer is LENGTH cut just before "hello", and the 7-byte POST body comes back
		// from "/echo" under a Content-Length of 7.
		assertEquals(LENGTH + CHUNKED + LENGTH.substring(0, LENGTH.indexOf("hello")) + NOT_MODIFIED
				+ "HTTP/1.1 200 OK\r\nContent-Length: 7\r\n\r\nposted!" + CLOSE, answers);
		in.stop();
	}
	
	@Test
	void composedAnswerEndsAfterItsLength() throws Exception {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		final List<String> ends = new ArrayList<String>();
		ServerStream answer = new ServerStream(null, output) {
			@Override
			public void end() {
				super.end();
				ends.add("end");
			}
		};
		answer.head("HTTP/1.1", 200, "OK");
		answer.field("Content-Length", "3");
		answer.header();
		// Three bytes fill the announced length, so this write alone ends the answer.
		answer.write("abc".getBytes());
		assertEquals("[end]", ends.toString());
		assertEquals("HTTP/1.1 200 OK\r\nContent-Length: 3\r\n\r\nabc", output.toString());
		// The field was set as "Content-Length" but is found with the lower-case name.
		assertEquals("3", answer.getField("content-length"));
		assertEquals(200, answer.getCode());
	}
	
	@Test
	void sessionsPairAnswersWithRequestsAndWaitersWake() throws Exception {
		final Connection connection = (Connection) new Service().getConnection();
		ByteArrayOutputStream requests = new ByteArrayOutputStream(), answers = new ByteArrayOutputStream();
		connection.setServer(answers);
		connection.setClient(requests);
		// A request split across writes, byte by byte.
		for (byte b : "HEAD http://h/a HTTP/1.1\r\nX-Flag\r\n\r\nGET http://h/b HTTP/1.1\r\n\r\n".getBytes())
			connection.getClient().write(b);
		assertEquals(3, connection.getSessions().size());
		Session head = connection.getSessions().get(0);
		// A field line without a colon gives an empty value, and is forwarded as "X-Flag:".
		assertEquals("", head.getClient().getField("x-flag"));
		final List<Integer> sizes = new ArrayList<Integer>();
		Thread waiter = new Thread() {
			@Override
			public void run() {
				synchronized (connection) {
					try {
						connection.wait(5000);
					} catch (InterruptedException e) {
					}
					sizes.add(connection.getSessions().size());
				}
			}
		};
		// The waiter is started while this thread holds the lock, so it enters its own
		// synchronized block only after this one ends; the sleep gives it time to reach wait
		// before the server writes below.
		synchronized (connection) {
			waiter.start();
		}
		Thread.sleep(100);
		// The answer to HEAD has no body, whatever its length says.
		String text = "HTTP/1.1 200 OK\r\nContent-Length: 4\r\n\r\n";
		connection.getServer().write(text.getBytes());
		// The waiter wakes on a notify or after 5 seconds and records the session count at that
		// moment; the test expects 2.
		waiter.join();
		text += "HTTP/1.1 200 OK\r\nContent-Length: 2\r\n\r\nok";
		// text now holds both answers, but only the part after the first blank line, the GET
		// answer, is written here; the output must still equal all of text.
		connection.getServer().write(text.substring(text.indexOf("\r\n\r\n") + 4).getBytes());
		assertEquals("[2]", sizes.toString());
		assertEquals(1, connection.getSessions().size());
		assertEquals(200, head.getServer().getCode());
		assertArrayEquals(text.getBytes(), answers.toByteArray());
		assertTrue(requests.toString().startsWith("HEAD http://h/a HTTP/1.1\r\nX-Flag:\r\n"));
	}
	
	@Test
	void pathsAndReferencesResolveAgainstThePage() throws Exception {
		// With no scheme the path gets "https" and a trailing slash gets "index.html"; in the next
		// line the "." and "x/.." segments drop out, leaving "a" and "b?q=1", and the port stays
		// with the host.
		assertArrayEquals(new String[] {"https", "h", "dir", "index.html"}, PathStream.getPath("h/dir/"));
		assertArrayEquals(new String[] {"http", "h:8080", "a", "b?q=1"}, PathStream.getPath("http://h:8080/a/./x/../b?q=1"));
		PathStream page = new PathStream(null, new NullStream());
		page.head("GET", "http://h/dir/page.html", "HTTP/1.1");
		// Relative references resolve against "dir/", ".." climbs one level, a leading "//"
		// replaces the host, and a space becomes "%20".
		assertEquals("http://h/dir/x.html", page.getURL("x.html"));
		assertEquals("http://h/x.html", page.getURL("../x.html"));
		assertEquals("http://h/root/", page.getURL("/root/"));
		assertEquals("http://other/y", page.getURL("//other/y"));
		assertEquals("http://h/dir/a%20b", page.getURL("a b"));
	}
	
}
