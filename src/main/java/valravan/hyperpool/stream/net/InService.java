package valravan.hyperpool.stream.net;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import valravan.hyperpool.Start;

/**
 * The head of a chain: listens on host:port and passes each accepted client down the chain.
 * "port" moves it to another port; "init" answers with the host, then notifies the port.
 */
public class InService extends Service implements InServiceMBean {
	
	private String host;
	private int port;
	private transient ServerSocket server;
	
	public String getHost() {
		return host;
	}
	
	public void setHost(String host) {
		this.host = host;
	}
	
	public int getPort() {
		return port;
	}
	
	public void setPort(int port) {
		this.port = port;
	}
	
	@Override
	public synchronized void start() throws Exception {
		listen(bind(port));
	}
	
	private ServerSocket bind(int port) throws IOException {
		return new ServerSocket(port, 50, host == null ? null : InetAddress.getByName(host));
	}
	
	private void listen(final ServerSocket server) {
		this.server = server;
		new Thread() {
			@Override
			public void run() {
				try {
					for (;;)
						serve(server.accept());
				} catch (IOException e) {
					Start.logger.fine(e.getMessage());
				}
			}
		}.start();
	}
	
	/**
	 * Each client gets its own thread, since the chain may keep it waiting.
	 */
	private void serve(final Socket socket) {
		new Thread() {
			@Override
			public void run() {
				try {
					Transfer.run(socket.getInputStream(), get(new Stream(socket)));
				} catch (Exception e) {
					Start.logger.fine(String.valueOf(e));
					try {
						socket.close();
					} catch (IOException x) {
					}
				}
			}
		}.start();
	}
	
	@Override
	public synchronized void stop() throws Exception {
		if (server != null)
			server.close();
		server = null;
	}
	
	@Override
	public synchronized void setAttribute(String attribute, Object value) throws Exception {
		if (attribute.equals("port")) {
			// The new port is bound first, so a port in use leaves the old one listening.
			ServerSocket moved = bind(((Number) value).intValue());
			stop();
			port = moved.getLocalPort();
			listen(moved);
			sendAttribute("port", port);
		} else if (attribute.equals("init")) {
			sendAttribute("init", host);
			sendAttribute("port", port);
		} else
			super.setAttribute(attribute, value);
	}
	
}
