package valravan.hyperpool.stream;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Discards what is written; flush and close go to the wrapped stream, if any.
 */
public class NullStream extends OutputStream {
	
	private OutputStream outputstream;
	
	public NullStream() {
	}
	
	public NullStream(OutputStream outputstream) {
		this.outputstream = outputstream;
	}
	
	@Override
	public void write(int b) {
	}
	
	@Override
	public void write(byte[] b, int off, int len) {
	}
	
	@Override
	public void flush() throws IOException {
		if (outputstream != null)
			outputstream.flush();
	}
	
	@Override
	public void close() throws IOException {
		if (outputstream != null)
			outputstream.close();
	}
	
}
