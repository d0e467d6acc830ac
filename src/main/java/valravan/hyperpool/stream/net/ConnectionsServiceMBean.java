package valravan.hyperpool.stream.net;

import valravan.hyperpool.ServiceMBean;

/**
 * Контролирует соединения с сервером
 */
public interface ConnectionsServiceMBean extends ServiceMBean {
}
