package valravan.hyperpool.stream;

/**
 * Ends a transfer: thrown when a connection is refused or its stream is already closed.
 */
public class BreakException extends RuntimeException {
	
	private static final long serialVersionUID = 1L;
	
}
