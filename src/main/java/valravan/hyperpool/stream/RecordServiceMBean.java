/*
 * Management interface that adds nothing to FileServiceMBean's file reads, options, start and
 * stop.
 */
package valravan.hyperpool.stream;

public interface RecordServiceMBean extends FileServiceMBean {
}
