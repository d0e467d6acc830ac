package valravan.hyperpool.stream.net;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;

import valravan.hyperpool.stream.Connection;

/**
 * A side of a network connection; it knows the client's socket when it came from one.
 */
public class Stream extends valravan.hyperpool.stream.Stream {
	
	private transient Socket socket;
	
	public Stream() {
	}
	
	public Stream(Connection connection, OutputStream outputstream) {
		super(connection, outputstream);
	}
	
	/**
	 * Wraps an accepted socket's output, buffered until flushed.
	 */
	public Stream(Socket socket) throws IOException {
		super(null, new BufferedOutputStream(socket.getOutputStream()));
		this.socket = socket;
	}
	
	/**
	 * @return the client's socket, when this stream or the one it wraps came from one, else null
	 */
	public Socket getSocket() {
		if (socket != null)
			return socket;
		if (outputstream instanceof Stream)
			return ((Stream) outputstream).getSocket();
		return null;
	}
	
	/**
	 * @return the address of the client whose socket output leads to, else null
	 */
	public static String getAddress(OutputStream output) {
		Socket socket = output instanceof Stream ? ((Stream) output).getSocket() : null;
		return socket == null ? null : socket.getInetAddress().getHostAddress();
	}
	
}
