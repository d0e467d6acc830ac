package valravan.hyperpool.stream.net.http;

import valravan.hyperpool.ServiceMBean;

/**
 * Shows the live connections and their requests.
 */
public interface MonitorServiceMBean extends ServiceMBean {
}
