package valravan.hyperpool.stream.net.http;

import java.io.File;

import valravan.hyperpool.Reader;
import valravan.hyperpool.Utils;
import valravan.hyperpool.stream.FileService;

/**
 * Serves pages from the folder an ExplorerService stores them in: a stored page is revalidated
 * with If-Modified-Since, or completed with a Range request, and sent from disk. Counts the bytes
 * served from the site (external) and from disk (internal).
 */
public class CacheService extends Service {
	
	final Reader reader;
	final String cache;
	private final String base;
	private long external, internal;
	
	/**
	 * @param reader reads the stored session records
	 * @param cache the folder of the pages, under dir
	 * @param base the folder of their session records, under dir
	 */
	public CacheService(Reader reader, String cache, String base) {
		this.reader = reader;
		this.cache = cache;
		this.base = base;
	}
	
	/**
	 * Keeps nothing: the folder is always the one of the explorer after this service (dir2path).
	 */
	public void setDir(String dir) {
	}
	
	/**
	 * The folder of the explorer after this service, so that the pages are read where it stores
	 * them, whatever folder its options give it.
	 */
	public String dir2path() {
		return ((FileService) getElement()).getDir().replace('/', File.separatorChar);
	}
	
	/**
	 * Maps a page under the cache folder to its session record under the base folder.
	 */
	File getBase(File file) {
		return new File(Utils.getFile(new File(dir2path(), base)), file.getAbsolutePath().substring(
				Utils.getFile(new File(dir2path(), cache)).getAbsolutePath().length() + 1));
	}
	
	synchronized void add(long external, long internal) {
		this.external += external;
		this.internal += internal;
	}
	
	public synchronized long getExternal() {
		return external;
	}
	
	public synchronized long getInternal() {
		return internal;
	}
	
	@Override
	public valravan.hyperpool.stream.Connection getConnection() {
		return new Connection(this) {
			@Override
			protected Session getSession() {
				return new CacheSession(this);
			}
		};
	}
	
}
