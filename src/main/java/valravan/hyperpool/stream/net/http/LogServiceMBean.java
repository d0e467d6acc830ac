package valravan.hyperpool.stream.net.http;

import valravan.hyperpool.ServiceMBean;

/**
 * Writes a line for each answered request.
 */
public interface LogServiceMBean extends ServiceMBean {
}
