/*
 * Manages a file cache split into two trees. Bodies live under dir2path(), which appends the cache
 * name. Stored session records sit at the same relative path under the base folder. getBase and
 * getCache map a path between the trees by swapping the root prefix. receive tracks the bytes
 * held, and put, remove, fill and clear keep it in step. checkRemove uses it to prune above the
 * size limit. select and listFiles walk the record tree, filtering by content-type prefix and
 * period.
 */
package valravan.hyperpool.stream.net.http;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.xml.transform.TransformerException;

import valravan.hyperpool.Reader;
import valravan.hyperpool.Utils;
import valravan.hyperpool.Writer;
import valravan.hyperpool.stream.FileService;
import valravan.hyperpool.stream.PeriodControl;

public class ExplorerService extends FileService implements ExplorerServiceMBean, Serializable {
	/**
	 * Both limits are in megabytes, and Long.MAX_VALUE turns each one off.
	 */
	private long size, max;
	private transient Reader reader;
	transient Writer writer;
	private transient String cache, base;
	private transient long receive;

	public ExplorerService() {
	}

	public ExplorerService(int def, Reader reader, Writer writer, String cache, String base) {
		super(def);
		this.reader = reader;
		this.writer = writer;
		this.cache = cache;
		this.base = base;
	}

	public void setSize(long size) {
		// Changing size on a service that has a folder repacks at once, so the new limit takes
		// effect.
		if (getDir() != null && this.size != size) {
			this.size = size;
			pack();
		} else {
			this.size = size;
		}
	}

	public long getSize() {
		return size;
	}

	public void setMax(long max) {
		this.max = max;
	}

	public long getMax() {
		return max;
	}

	public boolean checkPut(File file) {
		// For example, max 5 accepts files of up to 5242880 bytes.
		return max == Long.MAX_VALUE || file.length() <= max * 1048576;
	}

	public boolean checkRemove(File file) {
		// Removal starts once received bytes exceed size megabytes. For example, size 10 means
		// more than 10485760 bytes. Long.MAX_VALUE turns it off, as in checkPut.
		return size != Long.MAX_VALUE && receive > size * 1048576;
	}

	protected synchronized void delete(File file) {
		// The record is removed with its body so that the two trees stay paired.
		super.delete(getBase(file));
		super.delete(file);
	}

	/**
	 * Cuts the cache root and one separator off the absolute path, then places the rest under the
	 * base root.
	 */
	File getBase(File file) {
		return new File(Utils.getFile(new File(super.dir2path(), base)), file.getAbsolutePath().substring(
				Utils.getFile(new File(dir2path())).getAbsolutePath().length() + 1));
	}

	/**
	 * This is the reverse of getBase: it maps a record path back to its body in the cache tree.
	 */
	private File getCache(File file) {
		return new File(Utils.getFile(new File(dir2path())), file.getAbsolutePath().substring(
				Utils.getFile(new File(super.dir2path(), base)).getAbsolutePath().length() + 1));
	}

	protected synchronized void add(File file) {
		receive += file.length();
	}

	protected void put(File file) {
		super.put(file);
		add(file);
	}

	public synchronized void remove(File file) {
		super.remove(file);
		receive -= file.length();
	}

	public Connection getConnection() {
		return new ExplorerConnection(this);
	}

	protected synchronized void fill() {
		// With no size limit, the byte count is not rebuilt.
		if (size == Long.MAX_VALUE)
			return;
		receive = 0;
		super.fill();
	}

	public synchronized void clear() {
		super.clear();
		receive = 0;
	}

	protected void clear(File file) {
		// Clearing the cache root also clears the base root, so no record is left without its
		// body.
		if (file.equals(Utils.getFile(new File(dir2path())))) {
			super.clear(Utils.getFile(new File(super.dir2path(), base)));
		}
		super.clear(file);
	}

	public String dir2path() {
		return super.dir2path() + File.separatorChar + cache;
	}

	public void setAttribute(String name, Object a) throws Exception {
		// "options" carries a whole ExplorerService. Its size and max are copied before the base
		// class handles the attribute.
		if (name.equals("options")) {
			setSize(((ExplorerService)a).getSize());
			setMax(((ExplorerService)a).getMax());
		}
		super.setAttribute(name, a);
	}

	/**
	 * True as soon as any file below matches the types and period. Returns false early when
	 * cancel is set.
	 */
	private boolean sel(File file, PeriodControl pc, String[] types) throws IOException, TransformerException {
		File[] files = file.listFiles();
		if (files == null)
			return false;
		for (File file0 : files) {
			if (cancel)
				return false;
			// Yields on each entry so that long walks let other threads run.
			Thread.yield();
			if (file0.isFile()) {
				// Each file in this tree is a record, and its stored server content-type decides
				// the match.
				if (chk(file0, pc, types, ((Session)reader.getObject(file0)).getServer().getField("content-type"))) {
					return true;
				}
			} else {
				if (sel(file0, pc, types)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Returns the subdirectories holding at least one match, starting from the base root when file
	 * is null. Returns null if listing fails or cancel is set.
	 */
	public File[] select(File file, PeriodControl pc, String[] types) throws IOException, TransformerException {
		if (file == null)
			file = Utils.getFile(new File(super.dir2path(), base));
		List<File> result = new ArrayList<File>();
		File[] files = file.listFiles(new FileFilter() {
			public boolean accept(File file) {
				return file.isDirectory();
			}
		});
		if (files == null)
			return null;
		for (File file0 : files) {
			if (cancel)
				return null;
			Thread.yield();
			if (sel(file0, pc, types)) {
				result.add(file0);
			}
		}
		return result.toArray(new File[0]);
	}

	public ExplorerFile[] listFiles(File file, PeriodControl pc, String[] types) throws Exception {
		if (file == null)
			file = Utils.getFile(new File(super.dir2path(), base));
		List<ExplorerFile> result = new ArrayList<ExplorerFile>();
		// A folder that a clear removed holds nothing.
		File[] files = file.isDirectory() ? file.listFiles() : new File[0];
		for (File file0 : files) {
			if (file0.isFile()) {
				Session session = (Session)reader.getObject(file0);
				if (chk(file0, pc, types, session.getServer().getField("content-type"))) {
					// The row points at the body file in the cache tree, so that file's time
					// becomes the check date.
					result.add(new ExplorerFile(getCache(file0), session));
				}
			}
		}
		return result.toArray(new ExplorerFile[0]);
	}

	private boolean chk(File file, PeriodControl pc, String[] types, String type) {
		if (type == null)
			return false;
		for (String s : types) {
			// Types match by prefix, so "image/" matches "image/png". Only the first matching
			// prefix's period check counts.
			if (type.startsWith(s)) {
				return pc.check(new Date(file.lastModified()));
			}
		}
		return false;
	}
}
