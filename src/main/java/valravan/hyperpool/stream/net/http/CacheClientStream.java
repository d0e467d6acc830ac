package valravan.hyperpool.stream.net.http;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

import valravan.hyperpool.Utils;

class CacheClientStream extends FileStream {
	private boolean bypass;
	private String ifModified;
	private static final String IFMODS = "If-Modified-Since";
	boolean notModified;

	CacheClientStream(Session session, OutputStream outputstream) {
		super(session, outputstream, Utils.getFile(new File(((CacheService)session.connection.element).dir2path(),
				((CacheService)session.connection.element).cache)));
	}

	public void header() throws IOException {
		check();
		super.header();
	}

	private void check() throws IOException {
		// With bypass set, only the client's own If-Modified-Since is passed on.
		if (bypass) {
			if (ifModified != null) {
				super.field(IFMODS, ifModified);
			}
			return;
		}
		if (!localFile.exists())
			return;

		File baseFile = ((CacheService)session.connection.element).getBase(localFile);
		if (!baseFile.exists() || baseFile.isDirectory())
			return;

		// If the record fails to load or parse, the exception is dropped and the request keeps
		// whatever headers it already has.
		try {
			Session osession = (Session)((CacheService)connection.element).reader.getObject(baseFile);
			if (!osession.getClient().getFile().equals(getFile()))
				return;

			String modified = osession.getServer().getField("last-modified");
			if (modified == null)
				return;

			// When the client's date equals the stored one, notModified lets CacheServerStream
			// pass the upstream 304 straight to the client.
			if (ifModified != null && ifModified.equals(modified)) {
				notModified = true;
				super.field(IFMODS, ifModified);
				return;
			}

			String clength = osession.getServer().getField("content-length");
			if (clength == null)
				return;

			long alength = localFile.length();
			// A shorter local file is a partial copy. For 400 of 1000 bytes, this asks for
			// "bytes=400-".
			if (alength < Long.parseLong(clength)) {
				String ranges = osession.getServer().getField("accept-ranges");
				if (ranges == null)
					return;

				if (!ranges.equalsIgnoreCase("bytes"))
					return;

				field("Range", "bytes=" + alength + "-");

			} else {
				super.field(IFMODS, modified);
			}

			((CacheSession)session).session = osession;
		} catch (Exception e) {
		}
	}

	public void field(String name, String value) throws IOException {
		if (name.equalsIgnoreCase("Pragma") && value.equalsIgnoreCase("no-cache") || name.equalsIgnoreCase("Range")) {
			bypass = true;
		}
		if (name.equalsIgnoreCase(IFMODS)) {
			ifModified = value;
		} else {
			super.field(name, value);
		}
	}
}
