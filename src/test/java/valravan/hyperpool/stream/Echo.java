package valravan.hyperpool.stream;

import java.io.FilterOutputStream;
import java.io.OutputStream;

import valravan.hyperpool.Service;

/**
 * The end of a test chain: writes the client's bytes back, and closes the way back when the
 * client side closes.
 */
public class Echo extends Service implements Element {
	
	public int connections;
	public OutputStream back;
	
	public synchronized OutputStream get(OutputStream back) {
		connections++;
		this.back = back;
		return new FilterOutputStream(back);
	}
	
}
