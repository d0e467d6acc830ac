package valravan.hyperpool.stream.net;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import valravan.hyperpool.Utils;
import valravan.hyperpool.stream.ControlListSelector;

/**
 * Sends each client, by its address, to the line whose list holds it, else to the default line,
 * and counts its traffic. A client past its size in MB (its item's own, else the selector's) goes
 * to the line baseIndex. Clients new to this run are notified as "seek"; "reset" clears the
 * statistics; "options" takes path, size and baseIndex. The statistics are kept in the file path
 * across a stop and start.
 */
public class ClientsSelector extends ControlListSelector implements ClientsSelectorMBean, Serializable {
	
	private static final long serialVersionUID = 1L;
	
	public String path;
	private long size;
	private int baseIndex;
	private transient Map<String, ClientsStat> stats = new HashMap<String, ClientsStat>();
	
	public long getSize() {
		return size;
	}
	
	public void setSize(long size) {
		this.size = size;
	}
	
	public int getBaseIndex() {
		return baseIndex;
	}
	
	public void setBaseIndex(int baseIndex) {
		this.baseIndex = baseIndex;
	}
	
	public String getPath() {
		return path;
	}
	
	public void setPath(String path) {
		this.path = path;
	}
	
	@Override
	public OutputStream get(OutputStream output) throws IOException {
		String address = Stream.getAddress(output);
		ClientsItem item = new ClientsItem();
		item.setName(address == null ? "" : address);
		ClientsStat stat;
		synchronized (this) {
			stat = stats.get(item.getName());
			if (stat == null) {
				stat = new ClientsStat();
				stats.put(item.getName(), stat);
			}
			if (!stat.seen)
				sendAttribute("seek", item);
			stat.seen = true;
			stat.connections++;
		}
		int index = getIndex(item);
		long limit = size;
		for (Object list : getList())
			for (Object key : (List) list)
				if (key.equals(item))
					limit = ((ClientsItem) key).getSize();
		if (stat.count > limit * 1048576L)
			index = baseIndex;
		// A network connection, so the elements after this one still find the client's socket.
		Connection connection = new Connection(this);
		connection.setServer(new Counter(output, stat));
		add(connection);
		connection.setClient(new Counter(get(connection.getServer(), index), stat));
		return connection.getClient();
	}
	
	/**
	 * Adds what is written to a client's count.
	 */
	private static class Counter extends Stream {
		private ClientsStat stat;
		
		Counter(OutputStream output, ClientsStat stat) {
			super(null, output);
			this.stat = stat;
		}
		
		@Override
		public void write(int b) throws IOException {
			super.write(b);
			stat.count++;
		}
		
		@Override
		public void write(byte[] b, int off, int len) throws IOException {
			super.write(b, off, len);
			stat.count += len;
		}
	}
	
	/**
	 * A key may also be a client's address, as the console's key field gives it.
	 */
	@Override
	public int getIndex(Object key) {
		if (key instanceof String) {
			ClientsItem item = new ClientsItem();
			item.setName((String) key);
			key = item;
		}
		return super.getIndex(key);
	}
	
	public ClientsSelector getOptions() {
		return this;
	}
	
	public synchronized void setClientStat(String key, ClientsStat stat) {
		stats.put(key, stat);
	}
	
	public synchronized List<ClientsStat> getStat(List<Object> data) {
		List<ClientsStat> list = new ArrayList<ClientsStat>();
		for (Object item : data)
			list.add(stats.get(((ClientsItem) item).getName()));
		return list;
	}
	
	@Override
	public void setAttribute(String attribute, Object value) throws Exception {
		if (attribute.equals("reset")) {
			synchronized (this) {
				stats.clear();
			}
		} else if (attribute.equals("options")) {
			ClientsSelector options = (ClientsSelector) value;
			path = options.path;
			size = options.getSize();
			baseIndex = options.getBaseIndex();
		}
		super.setAttribute(attribute, value);
	}
	
	@Override
	public synchronized void start() throws Exception {
		super.start();
		File file = Utils.getFile(new File(path));
		if (!file.exists())
			return;
		ObjectInputStream input = new ObjectInputStream(new FileInputStream(file));
		try {
			stats = (Map<String, ClientsStat>) input.readObject();
		} finally {
			input.close();
		}
	}
	
	@Override
	public synchronized void stop() throws Exception {
		File file = Utils.getFile(new File(path));
		file.getParentFile().mkdirs();
		ObjectOutputStream output = new ObjectOutputStream(new FileOutputStream(file));
		try {
			output.writeObject(stats);
		} finally {
			output.close();
		}
		super.stop();
	}
	
}
