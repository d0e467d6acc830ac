package valravan.hyperpool.stream;

import java.io.IOException;
import java.io.OutputStream;

/**
 * One side of a connection. Writes go to outputstream; close closes it and sets it to null, and
 * closing the client side removes the connection from its service.
 */
public class Stream extends OutputStream {
	
	public transient Connection connection;
	public transient OutputStream outputstream;
	
	public Stream() {
	}
	
	public Stream(Connection connection, OutputStream outputstream) {
		this.connection = connection;
		this.outputstream = outputstream;
	}
	
	@Override
	public void write(int b) throws IOException {
		if (outputstream == null)
			throw new BreakException();
		outputstream.write(b);
	}
	
	@Override
	public void write(byte[] b, int off, int len) throws IOException {
		if (outputstream == null)
			throw new BreakException();
		outputstream.write(b, off, len);
	}
	
	@Override
	public void flush() throws IOException {
		if (outputstream != null)
			outputstream.flush();
	}
	
	@Override
	public void close() throws IOException {
		OutputStream output = outputstream;
		outputstream = null;
		try {
			if (output != null)
				output.close();
		} finally {
			if (connection != null && connection.getClient() == this)
				((Service) connection.element).remove(connection);
		}
	}
	
}
