package valravan.hyperpool.stream.net.http;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.net.URL;

import valravan.hyperpool.stream.net.Transfer;

/**
 * The last element of a chain: opens a socket to the host and port of each request's URL (80 by
 * default), writes the request there in origin form, and passes the answers back. A socket
 * closed by the site closes the way back; one closed from the client's side does not.
 */
public class OutService extends Service {
	
	@Override
	public valravan.hyperpool.stream.Connection getConnection() {
		return new OutConnection();
	}
	
	private class OutConnection extends Connection {
		private Socket socket;
		private String address;
		private boolean closed;
		
		OutConnection() {
			super(OutService.this);
		}
		
		@Override
		protected Session getSession() {
			Session session = new Session(this);
			session.setClient(new ClientStream(session, downstream) {
				@Override
				public void head(String method, String file, String version) throws IOException {
					URL url = new URL(file);
					outputstream = open(url.getHost(), url.getPort() == -1 ? 80 : url.getPort());
					super.head(method, url.getFile().length() == 0 ? "/" : url.getFile(), version);
				}
				
				@Override
				public void close() throws IOException {
					synchronized (OutConnection.this) {
						closed = true;
					}
					try {
						super.close();
					} finally {
						synchronized (OutConnection.this) {
							if (socket != null)
								socket.close();
						}
					}
				}
			});
			return session;
		}
		
		/**
		 * @return the stream to the site, reusing the open socket when it leads there
		 */
		synchronized OutputStream open(String host, int port) throws IOException {
			String target = host + ":" + port;
			if (socket == null || socket.isClosed() || !target.equals(address)) {
				final Socket old = socket;
				socket = new Socket(host, port);
				address = target;
				if (old != null)
					old.close();
				downstream = new BufferedOutputStream(socket.getOutputStream());
				final Socket current = socket;
				Transfer.start(socket.getInputStream(), new OutputStream() {
					@Override
					public void write(int b) throws IOException {
						getServer().write(b);
					}
					
					@Override
					public void write(byte[] b, int off, int len) throws IOException {
						getServer().write(b, off, len);
					}
					
					@Override
					public void flush() throws IOException {
						getServer().flush();
					}
					
					@Override
					public void close() throws IOException {
						if (!closed && current == socket)
							getServer().close();
					}
				});
			}
			return downstream;
		}
	}
	
}
