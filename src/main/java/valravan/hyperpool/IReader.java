package valravan.hyperpool;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.management.ManagementFactory;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import javax.management.JMX;
import javax.management.MBeanServerConnection;
import javax.management.ObjectName;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;
import javax.xml.transform.TransformerConfigurationException;

/**
 * The console-side reader. It keeps the panels (IService) its scripts create, connects them to a
 * server, and sends sources to that server's MReader.
 */
public class IReader extends Reader {
	
	private List<IService> services = new ArrayList<IService>();
	private MBeanServerConnection server;
	
	public IReader(String transformer) throws TransformerConfigurationException {
		super(transformer);
	}
	
	/**
	 * A panel made after connect is connected at once.
	 */
	@Override
	protected synchronized void put(Object object) {
		if (!(object instanceof IService))
			return;
		services.add((IService) object);
		if (server != null)
			try {
				((IService) object).connect(server);
			} catch (Exception e) {
				Start.logger.log(Level.SEVERE, e.getMessage(), e);
			}
	}
	
	/**
	 * @param url a JMX service URL, or null for the MBean server of this JVM
	 */
	public synchronized void connect(String url) throws Exception {
		if (url == null)
			server = ManagementFactory.getPlatformMBeanServer();
		else
			server = JMXConnectorFactory.connect(new JMXServiceURL(url)).getMBeanServerConnection();
		for (IService service : services)
			service.connect(server);
	}
	
	/**
	 * @param source a URL, or else a file path
	 */
	public void send(String source) throws Exception {
		URL url;
		try {
			url = new URL(source);
		} catch (MalformedURLException e) {
			send(new File(source));
			return;
		}
		send(url.openStream());
	}
	
	public void send(File file) throws Exception {
		send(new FileInputStream(Utils.getFile(file)));
	}
	
	private void send(InputStream input) throws Exception {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		try {
			byte[] buffer = new byte[8192];
			int length;
			while ((length = input.read(buffer)) != -1)
				output.write(buffer, 0, length);
		} finally {
			input.close();
		}
		JMX.newMBeanProxy(server, new ObjectName(MReader.NAME), MReaderMBean.class).send(output.toByteArray());
	}
	
}
