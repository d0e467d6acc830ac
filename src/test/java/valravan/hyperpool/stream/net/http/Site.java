/*
 * Serves the tests' HTTP answers from a loopback socket on a free port: the constructor binds and
 * starts the accept loop as a daemon thread, and each accepted socket gets its own thread running
 * serve. serve reads request after request on that socket, counts each path in hits, reads the
 * fields and any body, and writes back the chosen text; exchange is the client side for tests that
 * read one whole connection.
 */
package valravan.hyperpool.stream.net.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;

/**
 * A small site on 127.0.0.1 for the tests: keeps connections alive, and answers each path with
 * the text given for it ("/echo" sends a POST's body back; "/close" ends by closing). The text
 * for path#304 answers a request with If-Modified-Since, the one for path#206 a Range request.
 */
public class Site extends Thread {
	
	public final ServerSocket server;
	/**
	 * Read without a lock by the serving threads, so tests fill it before sending the requests
	 * that use it.
	 */
	public final Map<String, String> pages = new HashMap<String, String>();
	/**
	 * Guarded by its own monitor, since several serving threads update it.
	 */
	public final Map<String, Integer> hits = new HashMap<String, Integer>();
	
	public Site() throws IOException {
		server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
		setDaemon(true);
		start();
	}
	
	public String url(String path) {
		return "http://127.0.0.1:" + server.getLocalPort() + path;
	}
	
	@Override
	public void run() {
		try {
			for (;;) {
				final Socket socket = server.accept();
				new Thread() {
					@Override
					public void run() {
						try {
							serve(socket);
						} catch (IOException e) {
						}
					}
				}.start();
			}
		} catch (IOException e) {
		}
	}
	
	/**
	 * Reads one line byte by byte, each byte taken as one char, dropping CR; returns null if the
	 * stream ends before a LF.
	 */
	static String line(InputStream input) throws IOException {
		StringBuilder line = new StringBuilder();
		for (int c; (c = input.read()) != '\n';) {
			if (c == -1)
				return null;
			if (c != '\r')
				line.append((char) c);
		}
		return line.toString();
	}
	
	void serve(Socket socket) throws IOException {
		InputStream input = socket.getInputStream();
		OutputStream output = socket.getOutputStream();
		for (String head; (head = line(input)) != null;) {
			String path = head.split(" ")[1];
			synchronized (hits) {
				hits.put(path, hits.containsKey(path) ? hits.get(path) + 1 : 1);
			}
			int length = 0;
			String variant = "";
			// "content-length:" is 15 characters, hence substring(15); if both If-Modified-Since
			// and Range come, the later field picks the variant.
			for (String field; (field = line(input)).length() > 0;) {
				if (field.toLowerCase().startsWith("content-length:"))
					length = Integer.parseInt(field.substring(15).trim());
				if (field.toLowerCase().startsWith("if-modified-since:"))
					variant = "#304";
				if (field.toLowerCase().startsWith("range:"))
					variant = "#206";
			}
			byte[] body = new byte[length];
			for (int i = 0; i < length; i++)
				body[i] = (byte) input.read();
			String page = pages.get(path);
			// Order of choice: "/echo", then the variant entry, then the plain entry, then a 404
			// with no body; GET "/length" with If-Modified-Since takes "/length#304".
			if (path.equals("/echo"))
				page = "HTTP/1.1 200 OK\r\nContent-Length: " + length + "\r\n\r\n" + new String(body, "ISO-8859-1");
			else if (pages.containsKey(path + variant))
				page = pages.get(path + variant);
			else if (page == null)
				page = "HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\n\r\n";
			if (head.startsWith("HEAD"))
				page = page.substring(0, page.indexOf("\r\n\r\n") + 4);
			output.write(page.getBytes("ISO-8859-1"));
			output.flush();
			// Only "/close" ends the loop, so the socket closes right after that answer.
			if (path.equals("/close"))
				break;
		}
		socket.close();
	}
	
	/**
	 * Sends text to the port and reads until the other side closes.
	 */
	public static String exchange(int port, String text) throws IOException {
		Socket socket = new Socket("127.0.0.1", port);
		// ISO-8859-1 maps each byte to one char and back, so answers compare byte for byte.
		socket.getOutputStream().write(text.getBytes("ISO-8859-1"));
		socket.getOutputStream().flush();
		ByteArrayOutputStream read = new ByteArrayOutputStream();
		InputStream input = socket.getInputStream();
		for (int c; (c = input.read()) != -1;)
			read.write(c);
		socket.close();
		return read.toString("ISO-8859-1");
	}
	
}
