package valravan.hyperpool.stream;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A link of a chain of services.
 */
public interface Element {
	
	/**
	 * @param output the stream that carries answers back towards the client
	 * @return the stream into which the client's bytes are to be written
	 */
	OutputStream get(OutputStream output) throws IOException;
	
}
