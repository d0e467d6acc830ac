/*
 * Makes each side of a connection a network Stream, which can trace back to the client's socket
 * through what it wraps.
 */
package valravan.hyperpool.stream.net;

import java.io.OutputStream;

import valravan.hyperpool.stream.Element;

/**
 * A connection whose sides are network streams.
 */
public class Connection extends valravan.hyperpool.stream.Connection {
	
	public Connection(Element element) {
		super(element);
	}
	
	@Override
	protected Stream getStream(OutputStream output) {
		return new Stream(this, output);
	}
	
}
