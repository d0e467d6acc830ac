package valravan.hyperpool.stream.net;

import java.io.Serializable;

/**
 * The traffic of a client: the bytes that crossed its connections, and their number.
 */
public class ClientsStat implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	public long count;
	public int connections;
	/**
	 * Not kept across a restart, so a client kept from an earlier run is new to the next one.
	 */
	transient boolean seen;
	
}
