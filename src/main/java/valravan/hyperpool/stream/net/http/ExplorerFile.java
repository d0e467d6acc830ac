/*
 * Holds one row of the explorer listing, built from a cached file and its stored session. It keeps
 * the request URL, status code, content type, content length and Last-Modified date. It also keeps
 * the file's own modification time as the check date. toString() gives the last URL path segment
 * as the display name.
 */
package valravan.hyperpool.stream.net.http;

import java.io.File;
import java.io.Serializable;
import java.net.MalformedURLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.SimpleTimeZone;

import valravan.hyperpool.Start;

public class ExplorerFile implements Serializable {
	/**
	 * Last-Modified is tried in this form first, then in the form with the year last. Both are
	 * parsed in GMT.
	 */
	private static final SimpleDateFormat sdf = new SimpleDateFormat("E, dd MMM yyyy HH:mm:ss z", Locale.ENGLISH);
	private static final SimpleDateFormat sdf2 = new SimpleDateFormat("E MMM dd HH:mm:ss yyyy z", Locale.ENGLISH);
	static {
		SimpleTimeZone tz = new SimpleTimeZone(0, "GMT");
		sdf.setTimeZone(tz);
		sdf2.setTimeZone(tz);
	}
	public String url;
	public int code;
	public String type;
	public Long length;
	public Date create;
	File file;
	Date check;

	public ExplorerFile(File file, Session session) {
		this.file = file;
		if (file != null)
			check = new Date(file.lastModified());
		String clength = session.getServer().getField("content-length");
		if (clength != null)
			try {
				// A content-length that is not a number leaves length null, as a missing header
				// does.
				length = new Long(clength);
			} catch (NumberFormatException e) {
				Start.logger.fine(e.getMessage());
			}
		String modified = session.getServer().getField("last-modified");
		if (modified != null)
			try {
				create = sdf.parse(modified);
			} catch (ParseException e) {
				try {
					create = sdf2.parse(modified);
				} catch (ParseException e2) {
					Start.logger.fine(e2.getMessage());
				}
			}
		url = session.getClient().getFile();
		code = session.getServer().getCode();
		type = session.getServer().getField("content-type");
	}

	public String toString() {
		try {
			// Returns null when the URL cannot be split into a path.
			String[] path = PathStream.getPath(url);
			return path[path.length - 1];
		} catch (MalformedURLException e) {
			return null;
		}
	}
}
