/*
 * Chooses the downstream route for each request by its content type. For an http GET or POST, it
 * sends a HEAD for the same URL over a side connection. That connection is built on first use from
 * the selector's default entry. It reads the answer's content-type without parameters and maps it
 * to an index through the list selector. Other requests use the default index. When the index
 * differs from the current one, the current route is reconnected and a new output is fetched
 * before the head is passed on.
 */
package valravan.hyperpool.stream.net.http;

import java.io.IOException;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;

import valravan.hyperpool.Element;
import valravan.hyperpool.ElementMBean;
import valravan.hyperpool.LineMBean;
import valravan.hyperpool.Start;
import valravan.hyperpool.stream.ListSelector;
import valravan.hyperpool.stream.Selector;
import valravan.hyperpool.stream.net.Stream;

class ContentClientStream extends ClientStream {
	ContentClientStream(Session session, OutputStream outputstream) {
		super(session, outputstream);
	}

	public void head(String method, String file, String version) throws IOException {
		URL url;
		try {
			url = new URL(file);
		} catch (MalformedURLException e) {
			// A file with no scheme is retried as https, so it is not checked and falls to the
			// default index.
			url = new URL("https://" + file);
		}
		int find;
		if (url.getProtocol().equalsIgnoreCase("http")
				&& (method.equalsIgnoreCase("GET") || method.equalsIgnoreCase("POST"))) {
			if (((ContentConnection)connection).side == null
					|| ((ContentConnection)connection).side.getClient().outputstream == null) {
				Service service = new ContentHeadService();
				service.setElement((ElementMBean)((LineMBean)((Selector)connection.element).getGroup().getObjects().get(
						((Selector)connection.element).getDef())).getObject());
				((ContentConnection)connection).side = (Connection)((Stream)service.get(connection.getServer())).connection;
			}
			ClientStream clientstream = (ClientStream)((ContentConnection)connection).side.getClient().outputstream;
			clientstream.head("HEAD", file, version);
			clientstream.field("Host", url.getAuthority());
			clientstream.field("User-Agent", Start.SYSTEM_NAME + "/" + Start.VERSION);
			clientstream.header();
			((ContentConnection)connection).side.getClient().flush();
			// Waits for the HEAD answer only while the side connection has more than one session.
			// The wait lasts at most 60 seconds and ends early on a notify.
			synchronized (((ContentConnection)connection).side) {
				if (((ContentConnection)connection).side.getSessions().size() > 1)
					try {
						((ContentConnection)connection).side.wait(60000);
					} catch (InterruptedException e) {
					}
			}
			String content = clientstream.session.getServer().getField("content-type");
			if (content == null) {
				find = ((Selector)connection.element).getDef();
			} else {
				// For example, "text/html; charset=utf-8" becomes "text/html".
				int pos = content.indexOf(';');
				if (pos != -1) {
					content = content.substring(0, pos);
				}
				((Element)connection.element).sendAttribute("seek", content);
				find = ((ListSelector)connection.element).getIndex(content);
			}
		} else {
			find = ((Selector)connection.element).getDef();
		}
		if (((ContentConnection)connection).index != find) {
			if (outputstream != null) {
				reconnect();
			}
			((ContentConnection)connection).index = find;
			outputstream = ((Selector)connection.element).get(connection.getServer(), find);
		}
		super.head(method, file, version);
	}

	/**
	 * Closing also closes the side connection's client, and any failure there is ignored.
	 */
	public void close() throws IOException {
		super.close();
		try {
			((ContentConnection)connection).side.getClient().close();
		} catch (Exception e) {
		}
	}
}
