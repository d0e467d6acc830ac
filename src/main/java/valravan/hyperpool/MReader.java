package valravan.hyperpool;

import java.io.ByteArrayInputStream;
import java.lang.management.ManagementFactory;

import javax.management.ObjectName;

/**
 * The server-side reader. It registers itself in the platform MBean server, so a console
 * elsewhere can send it sources to load.
 */
public class MReader extends Reader implements MReaderMBean {
	
	public static final String NAME = "valravan.hyperpool:type=MReader";
	
	public MReader(String transformer) throws Exception {
		super(transformer);
		ManagementFactory.getPlatformMBeanServer().registerMBean(this, new ObjectName(NAME));
	}
	
	public void send(byte[] source) throws Exception {
		getObject(new ByteArrayInputStream(source), null);
	}
	
}
