/*
 * A client keyed by its address string, with its own traffic limit in MB. Equality and hash use
 * only the name, so items with the same address but different sizes match.
 */
package valravan.hyperpool.stream.net;

import java.io.Serializable;

/**
 * A client, named by its address, with its own traffic limit in MB.
 */
public class ClientsItem implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	private String name;
	private long size;
	
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public long getSize() {
		return size;
	}
	
	public void setSize(long size) {
		this.size = size;
	}
	
	@Override
	public boolean equals(Object object) {
		// Through String.valueOf, a null name compares as the text "null".
		return object instanceof ClientsItem && String.valueOf(name).equals(String.valueOf(((ClientsItem) object).name));
	}
	
	@Override
	public int hashCode() {
		return String.valueOf(name).hashCode();
	}
	
	@Override
	public String toString() {
		return name;
	}
	
}
