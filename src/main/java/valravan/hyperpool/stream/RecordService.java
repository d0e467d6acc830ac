/*
 * File cache that keeps receive as the total length of cached files and evicts the oldest files
 * while receive exceeds size megabytes; every file found is accepted.
 */
package valravan.hyperpool.stream;

import java.io.File;
import java.io.Serializable;

import valravan.hyperpool.Start;

public class RecordService extends FileService implements RecordServiceMBean, Serializable {
	
	transient String client;
	transient String server;
	
	private long size; //MB
	/**
	The received data size.
	 */
	protected long receive;
	
	public RecordService() {
	}
	
	public RecordService(int cachesize, String client, String server) {
		super(cachesize);
		this.client = client;
		this.server = server;
	}
	
	public void setSize(long size) {
		if (getDir() != null && this.size != size) {
			this.size = size;
			pack();
		} else
			this.size = size;
	}
	
	public long getSize() {
		return size;
	}
	
	public Connection getConnection() {
		return new RecordConnection(this);
	}
	
	public boolean checkPut(File f) {
		return true;
	}
	
	public boolean checkRemove(File file) {
		// With size 2 the limit is 2097152 bytes, so files are removed while receive is above
		// that.
		return receive > size * 1048576L;
	}
	
	protected synchronized void add(File file) {
		receive += file.length();
	    Start.logger.finest("receive:" + receive);
	}
	@Override
	protected void put(File file) {
		super.put(file);
		add(file);
	}
	
	public synchronized void remove(File file) {
		super.remove(file);
		// zap calls remove before delete, so the length subtracted here is still the file's length
		// on disk.
		receive -= file.length();
	    Start.logger.finest("receive:" + receive);
	}
	
	@Override
	protected synchronized void fill() {
		// receive restarts at zero because the scan puts every file again.
		receive = 0;
		super.fill();
	}
	
	@Override
	public synchronized void clear() {
		super.clear();
		receive = 0;
	}
	
	@Override
	public void setAttribute(String attribute, Object value) throws Exception {
		// A new size may start packing before the parent handles the options' path.
		if (attribute.equals("options"))
			setSize(((RecordService) value).getSize());
		super.setAttribute(attribute, value);
	}
	
	@Override
	public FileData getFileData() {
		return new RecordData(super.getFileData().isDirExists, receive);
	}
	
}
