package valravan.hyperpool.stream.net.http;

import java.io.IOException;
import java.io.OutputStream;

import valravan.hyperpool.stream.ControlListSelector;

/**
 * Sends each request to the line whose list holds the content type that a HEAD request for it
 * finds, else to the default line. Each type met is notified as "seek".
 */
public class ContentSelector extends ControlListSelector {
	
	@Override
	public valravan.hyperpool.stream.Connection getConnection() {
		return new ContentConnection(this);
	}
	
	/**
	 * The line is chosen by each request, so none is joined here.
	 */
	@Override
	public OutputStream get(OutputStream output) throws IOException {
		valravan.hyperpool.stream.Connection connection = getConnection();
		connection.setServer(output);
		add(connection);
		connection.setClient(null);
		return connection.getClient();
	}
	
}
