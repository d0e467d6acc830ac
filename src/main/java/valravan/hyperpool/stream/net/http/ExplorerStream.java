/*
 * Copies a GET answer's body into the cache while passing it on. header() opens the local file,
 * fresh for a 200, or appended for a ranged answer whose start lies within the existing copy.
 * content() writes each byte after skipping the overlap. end() closes the file and drops it if it
 * is over the max. It then stores the session record for a 200, or touches the old record
 * otherwise. Finally it updates the byte count and packs.
 */
package valravan.hyperpool.stream.net.http;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.logging.Level;

import valravan.hyperpool.Start;
import valravan.hyperpool.Utils;
import valravan.hyperpool.stream.FileService;

public class ExplorerStream extends ServerStream {
	private OutputStream stream;
	private long skip;
	private static final String TE = "transfer-encoding";

	public ExplorerStream() {
	}

	ExplorerStream(Session session, OutputStream outputstream) {
		super(session, outputstream);
	}

	public void header() throws IOException {
		super.header();
		File file = ((FileStream)session.getClient()).localFile;
		// Only GET answers are cached, and a path already taken by a folder is left alone.
		if (session.getClient().getMethod() == null || !session.getClient().getMethod().equalsIgnoreCase("GET")
				|| file.exists() && !file.isFile())
			return;

		// The old copy leaves the byte count here and is added back once its new size is known.
		if (file.exists()) {
			((FileService)connection.element).remove(file);
		}

		try {
			if (getCode() == 200) {
				File lastFile = file;
				// Climbs to the nearest existing ancestor, stopping at the cache root. A file
				// found there blocks the folders below, so it is removed.
				while (!(lastFile = lastFile.getParentFile()).exists()
						&& !Utils.getFile(new File(((FileService)connection.element).dir2path())).equals(lastFile))
					;
				if (lastFile.isFile()) {
					((FileService)connection.element).remove(lastFile);
					lastFile.delete();
				}
				file.getParentFile().mkdirs();
				stream = new BufferedOutputStream(new FileOutputStream(file));
			} else {
				String range = getField("content-range");
				if (range != null && range.startsWith("bytes")) {
					StringTokenizer st = new StringTokenizer(range);
					st.nextToken();
					// For "bytes 400-999/1000" the tokens give 400.
					long front = Long.parseLong(st.nextToken("-").trim());
					// A start past the local end would leave a gap, so in that case the copy is
					// kept unchanged.
					if (!(front > file.length())) {
						stream = new BufferedOutputStream(new FileOutputStream(file, true));
						// With 1000 local bytes and a start of 400, the first 600 incoming bytes
						// are already on disk and are skipped.
						skip = file.length() - front;
						return;
					}
				}
				// Other codes keep the copy, and touching it marks it as checked now.
				file.setLastModified(new Date().getTime());
				((ExplorerService)connection.element).add(file);
			}
		} catch (Exception e) {
			// An old copy that is kept as it was, e.g. after a range that does not parse, is
			// counted again.
			if (stream == null && file.exists())
				((ExplorerService)connection.element).add(file);
		}
	}

	public void content(int b) throws IOException {
		if (stream != null) {
			if (skip > 0) {
				--skip;
			} else {
				stream.write(b);
			}
		}
		super.content(b);
	}

	public void flush() throws IOException {
		if (stream != null) {
			stream.flush();
		}
		super.flush();
	}

	public void end() {
		if (stream != null) {
			try {
				stream.close();
			} catch (Exception e) {
			}
			File file = ((FileStream)session.getClient()).localFile;
			if (!((FileService)connection.element).checkPut(file)) {
				((FileService)connection.element).delpath(file);
				super.end();
				return;
			}
			File baseFile = ((ExplorerService)connection.element).getBase(file);
			if (getCode() == 200) {
				File lastFile = baseFile;
				while (!(lastFile = lastFile.getParentFile()).exists()) {
					;
				}
				if (lastFile.isFile()) {
					lastFile.delete();
				}
				String te = getField(TE);
				// The stored body is whole, so a chunked marker is removed from the stored
				// headers.
				if (te != null && te.equalsIgnoreCase("chunked")) {
					removeField(TE);
				}
				try {
					((ExplorerService)connection.element).writer.putObject(session, baseFile);
				} catch (Exception e) {
					// A page whose record can't be written is not kept.
					Start.logger.log(Level.SEVERE, e.getMessage(), e);
					((ExplorerService)connection.element).delete(file);
					super.end();
					return;
				}
			} else if (baseFile.exists()) {
				// For a partial answer, the existing record is touched rather than rewritten.
				baseFile.setLastModified(new Date().getTime());
			}
			((ExplorerService)connection.element).add(file);
			((FileService)connection.element).pack();
		}
		super.end();
	}
}
