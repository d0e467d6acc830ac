package valravan.hyperpool;

/**
 * The server's reader, as a connected console sees it.
 */
public interface MReaderMBean {
	
	/**
	 * Loads the source with the server's transformer.
	 */
	void send(byte[] source) throws Exception;
	
}
