/*
 * When an upstream answer ends with a nonzero status, this stores the session record for the
 * client's local file through the service's writer.
 */
package valravan.hyperpool.stream.net.http;

import java.io.File;
import java.io.OutputStream;
import java.util.logging.Level;

import valravan.hyperpool.Start;

public class BaseStream extends ServerStream {
	public BaseStream() {
	}

	BaseStream(Session session, OutputStream outputstream) {
		super(session, outputstream);
	}

	public void end() {
		super.end();
		if (session.getServer().getCode() == 0)
			return;

		File localFile = ((FileStream)session.getClient()).localFile, lastFile = localFile;
		// This climbs to the nearest existing ancestor. If that ancestor is a file, it would block
		// creating the folders below, so it is deleted.
		while (!(lastFile = lastFile.getParentFile()).exists()) {
			;
		}
		if (lastFile.isFile()) {
			lastFile.delete();
		}
		try {
			((BaseService)connection.element).writer.putObject(session, localFile);
		} catch (Exception e) {
			Start.logger.log(Level.SEVERE, e.getMessage(), e);
		}
	}
}
