package valravan.hyperpool.stream.net;

import valravan.hyperpool.ServiceMBean;

/**
 * Listens for clients on a host and port.
 */
public interface InServiceMBean extends ServiceMBean {
}
