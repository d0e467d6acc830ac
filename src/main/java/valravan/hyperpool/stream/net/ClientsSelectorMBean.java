package valravan.hyperpool.stream.net;

import java.util.List;

import valravan.hyperpool.stream.ControlListSelectorMBean;

/**
 * Routes clients by their address and counts their traffic.
 */
public interface ClientsSelectorMBean extends ControlListSelectorMBean {
	
	ClientsSelector getOptions();
	
	void setClientStat(String key, ClientsStat stat);
	
	/**
	 * @return the statistics of the clients (ClientsItem) of data, in its order
	 */
	List<ClientsStat> getStat(List<Object> data);
	
	long getSize();
	
}
