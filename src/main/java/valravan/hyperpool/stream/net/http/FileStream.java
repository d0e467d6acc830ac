/*
 * Maps a request URL to a file under dir before passing the head on. The second path element drops
 * anything up to '@' and turns ':' into '#'. The remaining elements become folders. A path
 * containing any of :;"*>< or |, or longer than 254 characters with dir, becomes that element plus
 * a counter value. Any result that lands outside dir becomes a counter name alone.
 */
package valravan.hyperpool.stream.net.http;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.atomic.AtomicLong;

public class FileStream extends PathStream {
	private File dir;
	/**
	 * Seeded from the clock and shared by all instances, so generated names differ across runs.
	 */
	private static AtomicLong count = new AtomicLong(System.currentTimeMillis());
	public File localFile;

	public FileStream() {
	}

	public FileStream(Session session, OutputStream outputstream, File dir) {
		super(session, outputstream);
		this.dir = dir;
	}

	protected void head(String method, String file, String version, String[] path) throws IOException {
		int at;
		if ((at = path[1].indexOf('@')) != -1) {
			path[1] = path[1].substring(at + 1);
		}
		path[1] = path[1].replace(':', '#');
		String fullPath = "";
		int i = 1;
		while (i < path.length - 1) {
			fullPath = fullPath + path[i] + File.separatorChar;
			++i;
		}
		fullPath = fullPath + path[i];
		boolean check = false;
		for (char c : (":;\"*><|").toCharArray()) {
			if (fullPath.indexOf(c) != -1) {
				check = true;
				break;
			}
		}
		if (check || (dir.getAbsolutePath() + fullPath).length() > 254) {
			fullPath = path[1] + File.separatorChar + count.getAndIncrement();
		} else {
			// Otherwise "%20" becomes a space and '?' becomes '#'.
			fullPath = fullPath.replace("%20", " ").replace("?", "#");
		}
		localFile = new File(dir, fullPath);
		if (!isInside(dir, localFile)) {
			localFile = new File(dir, String.valueOf(count.getAndIncrement()));
		}
		super.head(method, file, version, path);
	}

	private static boolean isInside(File base, File file) throws IOException {
		String basePath = base.getCanonicalPath();
		// Canonical paths resolve ".." segments. The trailing separator keeps a sibling such as
		// "dir2" from matching "dir".
		if (!basePath.endsWith(File.separator)) {
			basePath = basePath + File.separator;
		}
		return file.getCanonicalPath().startsWith(basePath);
	}
}
