/*
 * Tests a crawling task service against an in-process HTTP site and a socket that never answers.
 * Tests add a task item with "add", start it with "go", poll until the task is READY, then compare
 * the paths the site served with the files stored under the home directory. An autorun item is
 * saved, the service is rebuilt and started, and "stop" and "break" are checked against its
 * status. A last test fetches an object page through an XSL path.
 */
package valravan.hyperpool.stream.net.http.html;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.jupiter.api.Test;

import valravan.hyperpool.Reader;
import valravan.hyperpool.TestSupport;
import valravan.hyperpool.Writer;
import valravan.hyperpool.stream.net.InService;
import valravan.hyperpool.stream.net.NetTest;
import valravan.hyperpool.stream.net.http.OutService;
import valravan.hyperpool.stream.net.http.Site;

public class TaskTest {
	
	/**
	 * Content-Length is the body's char count, which matches its byte count only because every
	 * body here is ASCII.
	 */
	static String page(String type, String body) {
		return "HTTP/1.1 200 OK\r\nContent-Type: " + type + "\r\nContent-Length: " + body.length() + "\r\n\r\n" + body;
	}
	
	/** Linked pages under /in/: links, an image, a redirect, a page beyond the prefix, one too deep. */
	public static Site site() throws Exception {
		Site site = new Site();
		// Besides a.html, i.png and r, the index links to a fragment, a page above /in/, a
		// javascript: URL and a script s.js; the five-hit assertion requires that none of these is
		// requested.
		site.pages.put("/in/index.html", page("text/html", "<html><body><a href=\"a.html\">a</a><a href=\"#top\">top</a><img src=\"i.png\">"
				+ "<a href=\"r\">r</a><a href=\"../out.html\">out</a><a href=\"javascript:go()\">js</a><script src=\"s.js\"></script></body></html>"));
		site.pages.put("/in/a.html", page("text/html", "<html><a href=\"b.html\">b</a></html>"));
		site.pages.put("/in/i.png", page("image/png", "png"));
		// The relative Location is expected to resolve to /in/moved.html.
		site.pages.put("/in/r", "HTTP/1.1 302 Found\r\nLocation: moved.html\r\nContent-Length: 0\r\n\r\n");
		site.pages.put("/in/moved.html", page("text/html", "<html>moved</html>"));
		return site;
	}
	
	static TaskService service() throws Exception {
		TestSupport.home();
		TaskService service = new TaskService(new Reader(null), new Writer(null), "cache", "base");
		service.setElement(new OutService());
		service.setPath("tasks.xml");
		return service;
	}
	
	/**
	 * With level 1, pages linked from the start page are fetched but not pages linked from those,
	 * which is why b.html is never stored.
	 */
	static TaskItem item(String address, String start, String dir) {
		TaskItem item = new TaskItem();
		item.setAddress(address);
		item.setStart(start);
		item.setLevel(1);
		item.setThreads(2);
		item.setDir(new File(dir).getPath());
		return item;
	}
	
	/**
	 * Polls through TestSupport.until until the first item reports READY.
	 */
	static void ready(final TaskService service) throws Exception {
		TestSupport.until(new Callable<Boolean>() {
			public Boolean call() {
				return service.getItems().get(0).status == Task.Status.READY;
			}
		});
	}
	
	@Test
	void taskFetchesLinkedPagesWithinPrefixAndLevel() throws Exception {
		final Site site = site();
		TaskService service = service();
		service.setAttribute("add", item(site.url("/in/index.html"), site.url("/in/"), "crawl"));
		TaskItem item = service.getItems().get(0);
		service.setAttribute("go", item);
		// moved.html is reached last, through the redirect, but ready is still awaited so that
		// every fetch has finished before hits are counted.
		TestSupport.until(new Callable<Boolean>() {
			public Boolean call() {
				return site.hits.containsKey("/in/moved.html");
			}
		});
		ready(service);
		assertEquals(Arrays.asList(1, 1, 1, 1, 1), Arrays.asList(site.hits.get("/in/index.html"), site.hits.get("/in/a.html"), site.hits.get("/in/i.png"),
				site.hits.get("/in/r"), site.hits.get("/in/moved.html")));
		assertEquals(5, site.hits.size());
		assertEquals(5, service.getItems().get(0).size);
		// The stored path joins the item's dir, "cache", and host and port separated by '#'.
		File stored = new File(TestSupport.home(), "crawl/cache/127.0.0.1#" + site.server.getLocalPort() + "/in");
		assertTrue(new File(stored, "a.html").isFile());
		assertTrue(new File(stored, "i.png").isFile());
		assertFalse(new File(stored, "b.html").exists());
	}
	
	@Test
	void autorunTaskStartsAgainAfterARestartAndStopAndBreakEndIt() throws Exception {
		// This socket accepts connections but never replies, so a fetch to it stays running.
		ServerSocket silent = new ServerSocket(0);
		TaskService service = service();
		service.setAttribute("add", item("http://127.0.0.1:" + silent.getLocalPort() + "/", "http://127.0.0.1", "silent"));
		TaskItem item = service.getItems().get(0);
		item.setAutorun(true);
		service.setAttribute("edit", item);
		// The task is kept from a stop to the next start.
		service.stop();
		// A fresh service built on the same tasks.xml path must find the saved autorun item and
		// start it itself.
		service = service();
		service.start();
		item = service.getItems().get(0);
		// accept blocks until the restarted task connects, so the RUN check cannot race the start.
		silent.accept();
		assertEquals(Task.Status.RUN, service.getItems().get(0).status);
		// Stop lets the running fetch go on; break ends it.
		service.setAttribute("stop", item);
		assertEquals(Task.Status.STOP, service.getItems().get(0).status);
		// Only break ends the blocked fetch, after which the task returns to READY.
		service.setAttribute("break", item);
		ready(service);
		silent.close();
	}
	
	@Test
	void objectPageIsTheObjectTransformedByTheXslAskedFor() throws Exception {
		XMLService pages = new XMLService();
		pages.object = new java.awt.Point(1, 2);
		InService in = NetTest.in(pages);
		String answer = Site.exchange(in.getPort(), "GET /valravan/hyperpool/script.xsl HTTP/1.1\r\nConnection: close\r\n\r\n");
		assertTrue(answer.startsWith("HTTP/1.1 200 \r\nContent-Type: text/html\r\n"));
		// The transformed page lists the class of the object set on the service.
		assertTrue(answer.endsWith("<classes><class>java.awt.Point</class></classes>"));
		in.stop();
	}
	
}
