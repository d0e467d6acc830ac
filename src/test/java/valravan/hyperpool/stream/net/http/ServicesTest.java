/*
 * Tests three services. A LogService wraps a ContentSelector that sends each request to one of two
 * BaseService lines by content type; the test checks the answers, the records each line stores,
 * the selector's notifications and the report lines. The other two tests check that LogService
 * starts a new report file in a later period, and that ResourceService serves a resource with its
 * mapped type and refuses a path that leaves its folder.
 */
package valravan.hyperpool.stream.net.http;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.DataInputStream;
import java.io.File;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.jupiter.api.Test;

import valravan.hyperpool.Group;
import valravan.hyperpool.Line;
import valravan.hyperpool.Reader;
import valravan.hyperpool.TestSupport;
import valravan.hyperpool.Writer;
import valravan.hyperpool.stream.ControlListSelectorMBean;
import valravan.hyperpool.stream.net.InService;
import valravan.hyperpool.stream.net.NetTest;

class ServicesTest {
	
	/**
	 * Builds a Line holding a BaseService that stores records under dir and hands requests on to
	 * an OutService.
	 */
	static Line line(String dir) throws Exception {
		TestSupport.home();
		BaseService base = new BaseService(new Writer(null));
		base.setDir(dir);
		base.setElement(new OutService());
		Line line = new Line();
		line.setObject(base);
		return line;
	}
	
	@Test
	void requestsGoByTypeAndAreLoggedAndRecorded() throws Exception {
		Site site = HttpTest.site();
		site.pages.put("/page", ExplorerTest.PAGE);
		site.pages.put("/plain", "HTTP/1.1 200 OK\r\nContent-Length: 1\r\n\r\nx");
		ContentSelector selector = new ContentSelector();
		Group group = new Group();
		group.getObjects().add(line("other"));
		group.getObjects().add(line("html"));
		selector.setGroup(group);
		// The lists pair with the group's lines by position: "other" takes no type, "html" takes
		// "text/html".
		selector.setList(Arrays.asList(new ArrayList<Object>(), new ArrayList<Object>(Arrays.asList("text/html"))));
		selector.setName("test:name=content");
		TestSupport.Panel panel = new TestSupport.Panel(ControlListSelectorMBean.class, "test:name=content").connect();
		LogService log = new LogService(1);
		log.setFile("logs/report");
		log.setDelimiter(";");
		log.setElement(selector);
		InService in = NetTest.in(log);
		// A request goes after the answer before it, as browsers do.
		Socket socket = new Socket("127.0.0.1", in.getPort());
		for (String path : new String[] {"/page", "/plain"}) {
			socket.getOutputStream().write(("GET " + site.url(path) + " HTTP/1.1\r\nReferer: x\r\n\r\n").getBytes());
			byte[] answer = new byte[site.pages.get(path).length()];
			new DataInputStream(socket.getInputStream()).readFully(answer);
			assertEquals(site.pages.get(path), new String(answer));
		}
		socket.close();
		
		// Stored folders name the host with '#' before the port instead of ':'.
		String host = "127.0.0.1#" + site.server.getLocalPort();
		File home = TestSupport.home();
		// A log line is written just after its answer has gone out.
		final File report = new File(home, "logs/report");
		TestSupport.until(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return report.exists() && Files.readAllLines(report.toPath()).size() == 2;
			}
		});
		// Reads back the record the "html" line stored for "/page".
		Session record = (Session) new Reader(null).getObject(new File(home, "html/" + host + "/page"));
		assertEquals("GET", record.getClient().getMethod());
		assertEquals(site.url("/page"), record.getClient().getFile());
		assertEquals("text/html", record.getServer().getField("content-type"));
		// The default line also carried the HEAD requests that found the types.
		assertEquals("HEAD", ((Session) new Reader(null).getObject(new File(home, "other/" + host + "/page"))).getClient().getMethod());
		assertFalse(new File(home, "html/" + host + "/plain").exists());
		TestSupport.flushSwing();
		// "/plain" has no type, so it took the default line without a "seek".
		assertEquals(Arrays.asList("current init", "other list", "other seek"), panel.seen);
		assertEquals("text/html", panel.values.get("seek"));
		
		List<String> lines = Files.readAllLines(report.toPath());
		// The second report line, split on the ";" delimiter; for "/plain" fields 1, 2, 3 and 5
		// hold "true", the client address, "1" and the URL.
		String[] part = lines.get(1).split(";");
		assertEquals(Arrays.asList("true", "127.0.0.1", "1", site.url("/plain")), Arrays.asList(part[1], part[2], part[3], part[5]));
		in.stop();
	}
	
	@Test
	void reportStartsANewFileInANewPeriod() throws Exception {
		LogService log = new LogService(2);
		log.setFile("logs/period");
		File home = TestSupport.home();
		Date now = new Date();
		log.store(now);
		// 86400000 ms is one day: a store one day on still goes to the first file, while one three
		// days on starts "period2".
		log.store(new Date(now.getTime() + 86400000L));
		assertFalse(new File(home, "logs/period2").exists());
		log.store(new Date(now.getTime() + 3 * 86400000L));
		assertTrue(new File(home, "logs/period2").exists());
	}
	
	@Test
	void resourcesAreServedWithTheirTypeFromTheirFolderAlone() throws Exception {
		ResourceService resources = new ResourceService();
		// Files ending in "properties" are served as text/plain, and only from under dir.
		resources.map.put("properties", "text/plain");
		resources.dir = "/valravan/hyperpool/resources/";
		InService in = NetTest.in(resources);
		String answer = Site.exchange(in.getPort(), "GET /valravan/hyperpool/resources/application.properties HTTP/1.1\r\nConnection: close\r\n\r\n");
		// The status line has an empty reason phrase after 200.
		assertTrue(answer.startsWith("HTTP/1.1 200 \r\nContent-Type: text/plain\r\n"));
		assertTrue(answer.endsWith("Connection: close\r\n\r\nname=HyperPool\n"));
		// A ".." that climbs out of the folder gets a 404.
		assertTrue(Site.exchange(in.getPort(), "GET /valravan/hyperpool/resources/../Start.class HTTP/1.1\r\nConnection: close\r\n\r\n").startsWith("HTTP/1.1 404"));
		in.stop();
	}
	
}
