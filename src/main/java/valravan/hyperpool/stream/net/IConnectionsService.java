/*
 * Remote-access proxy typed to ConnectionsServiceMBean; the constructor passes that interface and
 * the name to IService.
 */
package valravan.hyperpool.stream.net;

import valravan.hyperpool.IService;

/**
 * Интерфейс удаленного доступа к ConnectionsService
 */
public class IConnectionsService extends IService implements ConnectionsServiceMBean {
	public IConnectionsService(String name) {
		super(ConnectionsServiceMBean.class, name);
	}
}
