package valravan.hyperpool.stream;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.Comparator;
import java.util.SortedSet;
import java.util.TreeSet;

import valravan.hyperpool.Start;
import valravan.hyperpool.Utils;

/**
 * Keeps a set of the files under dir, ordered oldest first. noscan, nozap and clear track the
 * background jobs; setDir and clear wait on this monitor until the jobs report done.
 */
public abstract class FileService extends Service implements FileServiceMBean, Runnable, Serializable {

	private transient int cachesize;
	private transient SortedSet<File> map;
	private String dir;
	private boolean noscan;
	private boolean nozap;
	private boolean clear;
	protected boolean cancel;
	
	/**
	 * get returns at most 102400 bytes per call.
	 */
	private static int BUFFER = 100 * 1024;
	
	public FileService() {
	}
	
	public FileService(int cachesize) {
		this.cachesize = cachesize;
		// The set is ordered by modification time, then by path, so two files with the same time
		// are still both kept. first() is the oldest.
		map = new TreeSet<File>(new Comparator<File>() {
			public int compare(File o1, File o2) {
				long l = o1.lastModified() - o2.lastModified();
				return (l == 0)? o1.getPath().compareTo(o2.getPath()): (l < 0)? -1: 1;
			}
		});
	}
	
	public String getDir() {
		return dir;
	}
	
	/*
	Setting the same directory only updates the field.
	Setting a new directory:
		Canceling the scanning,
		waiting for the scanning, deleting and clearing to end,
		updating the directory field,
		clearing the cache and packing it again.
	In both cases the directory is created if it doesn't exist.
	 */
	public synchronized void setDir(String dir) {
		// map is null after the no-argument constructor or deserialization, because it is
		// transient.
		if (map == null)
			this.dir = dir;
		else {
			if (this.dir == null || this.dir.equals(dir))
				this.dir = dir;
			else {
				// cancel makes the scan, zap and clear loops return. wait() releases the monitor
				// until they call notifyAll.
				cancel = true;
				for(;;) {
					if (noscan && nozap && !clear)
						break;
					try {
						wait();
					} catch (InterruptedException e) {
					}
				}
				cancel = false;
				this.dir = dir;
				map.clear();
				// With the map empty, pack starts a fresh scan of the new directory.
				pack();
			}
			
			//create dir
			Utils.getFile(new File(dir.replace('/', File.separatorChar))).mkdirs();
		}
	}
	
	public String dir2path() {
		return dir.replace('/', File.separatorChar);
	}
	public void path2dir(String path) {
		setDir(path.replace(File.separatorChar, '/'));
	}
	
	/**
	 * Scan and zap run on this thread. noscan is set only after both finish, so pack starts
	 * nothing new meanwhile.
	 */
	public void run() {
		File f = Utils.getFile(new File(dir2path()));
		if (f.exists())
			scan(f);
		zap();
		synchronized (this) {
			noscan = true;
			this.notifyAll();
		}
	}
	/**
	Scanning the directory.
	@param f the directory to scan.
	 */
	private void scan(File f) {
		
		File[] dir = f.listFiles();
		// Empty or unlistable directories are removed; delpath never removes the cache root.
		if (dir == null || dir.length == 0) {
			delete(f);
			return;
		}
		
		for(int i = 0; i < dir.length; i++) {
			// Cancellation is checked for each entry; yield keeps this low-priority scan from
			// holding the processor.
			if (cancel)
				return;
			Thread.yield();
			if (dir[i].isFile()) {
				if (checkPut(dir[i]))
					put(dir[i]);
				else
					delete(dir[i]);
			} else
				scan(dir[i]);
		}
		
	}
	
	public abstract boolean checkPut(File f);
	
	/**
	Fills the cache in the background when it is empty,
	otherwise removes old records in the background.
	Does nothing while scanning, removing or clearing is running.
	The method does not block when executing.
	 */
	public void pack() {
		synchronized (this) {
			// Only one background job runs at a time. Otherwise the call does nothing.
			if (!noscan || !nozap || clear)
				return;
			if (map.size() == 0)
				noscan = false;
			else
				nozap = false;
		}

		if (map.size() == 0)
			fill();
		else
			new Thread() {
				@Override
				public void run() {
					zap();
				}
			}.start();
	}
	
	protected void zap() {
		while (!cancel) {
			Thread.yield();

			// Only the oldest file is tested. Removal stops at the first file checkRemove keeps,
			// since all later files are newer. The set is read under the monitor, since put and
			// remove change it from other threads.
			File f;
			synchronized (this) {
				if (map.size() <= 0)
					break;
				f = map.first();
			}
			if (checkRemove(f)) {
				remove(f);
				delete(f);
			} else
				break;
		}
		
		synchronized (this) {
			// Listeners get the current directory state before nozap is set and waiters are woken.
			sendAttribute("zap", getFileData());
			nozap = true;
			this.notifyAll();
		}
	}
	
	public abstract boolean checkRemove(File file);
	
	protected synchronized void delete(File file) {
		delpath(file);
	}
	/**
	 * After deleting the file, parents left empty are removed upward, stopping at the cache root.
	 */
	public void delpath(File file) {
		
		File d = Utils.getFile(new File(dir.replace('/', File.separatorChar)));
		if (file.equals(d))
			return;
		file.delete();
		
		File parent = file.getParentFile();
		if (parent == null)
			return;
			
		File[] files = parent.listFiles();
		if (files == null)
			return;
			
		if (files.length == 0)
			delpath(parent);
	}
	
	public void clear() {
		synchronized (this) {
			if (clear)
				return;
			// A second clear while one runs returns at once. Otherwise this waits for scan and zap
			// to finish, and the clear flag then blocks pack and setDir.
			for(;;) {
				if (noscan && nozap)
					break;
				try {
					wait();
				} catch (InterruptedException e) {
				}
			}
			clear = true;
		}
		
		clear(Utils.getFile(new File(this.dir2path())));
		map.clear();
		
		synchronized (this) {
			sendAttribute("clear", getFileData());
			clear = false;
			this.notifyAll();
		}
	}
	protected void clear(File file) {
		
		File[] dir = file.listFiles();
		if (dir != null)
			for(int i = 0; i < dir.length; i++) {
				if (cancel)
					return;
				Thread.yield();
				if (dir[i].isFile())
					dir[i].delete();
				else
					clear(dir[i]);
			}
		
		// The root directory itself is kept; only its contents go.
		if (!file.equals(Utils.getFile(new File(this.dir.replace('/', File.separatorChar)))))
			file.delete();
	}

	protected synchronized void put(File file) {
		map.add(file);
		// Above cachesize, the newest entry is dropped. With cachesize 3, the set keeps the three
		// oldest files.
		if (map.size() > cachesize)
			map.remove(map.last());
		
	    Start.logger.finest("map.size:" + map.size());
	}
	
	public synchronized void remove(File file) {
		map.remove(file);
		Start.logger.finest("map.size:" + map.size());
	}
	
	protected void fill() {
		Thread t = new Thread(this);
		t.setPriority(Thread.MIN_PRIORITY);
		t.start();
	}
	
	@Override
	public void start() throws Exception {
		super.start();
		// A service started again after stop scans, zaps and clears again.
		cancel = false;
		fill();
	}
	
	@Override
	synchronized public void stop() throws Exception {
		// Stops any running scan, zap or clear loop.
		cancel = true;
		super.stop();
	}
	
	public byte[] get(File f, long start) throws IOException {
		InputStream is = new BufferedInputStream(new FileInputStream(f));
	    is.skip(start);
	    
	    ByteArrayOutputStream os = new ByteArrayOutputStream();
	    
	    // Reads from offset start. For a 250 KiB file, offsets 0, 102400 and 204800 give 100, 100
	    // and 50 KiB; past the end the array is empty.
	    for (int i = 0; i < BUFFER; i++) {
	    	Thread.yield();
	    	int c = is.read();
	    	if (c == -1)
	    		break;
	    	os.write(c);
	    }
	    
	    is.close();
	    os.close();
	    
	    return os.toByteArray();
	}
	
	@Override
	public void setAttribute(String attribute, Object value) throws Exception {
		// "options" carries another FileService whose path was set by getOptions. Other attributes
		// are forwarded with the current FileData, not with value.
		if (attribute.equals("options"))
			path2dir(((FileService) value).path);
		else if (attribute.equals("clear"))
			clear();
		else
			super.setAttribute(attribute, getFileData());
	}
	
	public FileData getFileData() {
		File f = Utils.getFile(new File(dir.replace('/', File.separatorChar)));
		// True only when the directory exists and holds at least one entry.
		return new FileData(f.exists() && f.list().length > 0);
	}
	
	@Override
	public FileService getOptions() {
		path = dir.replace('/', File.separatorChar);
		return this;
	}
	public String path;
	
}
