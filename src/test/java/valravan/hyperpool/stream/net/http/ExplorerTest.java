/*
 * Tests the HTTP cache in front of a local test site: CacheService serves stored pages and hands
 * the rest to an ExplorerService, which stores pages under its folder's "cache" and "base"
 * subfolders and reaches the site through OutService. The first test follows one page through
 * storing, revalidation, completion by Range, bypass, the size limit, clear and a folder change,
 * checking the internal and external byte counters. The second checks that reserved characters and
 * dot paths in URLs stay inside the folder, and that an unreadable record does not stop the page.
 */
package valravan.hyperpool.stream.net.http;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.RandomAccessFile;

import org.junit.jupiter.api.Test;

import valravan.hyperpool.Reader;
import valravan.hyperpool.TestSupport;
import valravan.hyperpool.Writer;
import valravan.hyperpool.stream.NullStream;
import valravan.hyperpool.stream.net.InService;
import valravan.hyperpool.stream.net.NetTest;

public class ExplorerTest {
	
	/**
	 * Body "<p>page</p" is exactly 10 characters, matching Content-Length; Last-Modified lets the
	 * explorer revalidate it.
	 */
	static final String PAGE = "HTTP/1.1 200 OK\r\nContent-Type: text/html\r\nContent-Length: 10\r\nAccept-Ranges: bytes\r\n"
			+ "Last-Modified: Mon, 01 Jun 2026 10:00:00 GMT\r\n\r\n<p>page</p";
	
	/** Explorer and cache on one folder, in front of the site. */
	public static ExplorerService explorer(String dir) throws Exception {
		TestSupport.home();
		ExplorerService explorer = new ExplorerService(1000, new Reader(null), new Writer(null), "cache", "base");
		explorer.setDir(dir);
		explorer.setSize(10);
		explorer.setMax(1);
		explorer.setElement(new OutService());
		explorer.start();
		return explorer;
	}
	
	static String get(InService in, Site site, String fields) throws Exception {
		return get(in, site, "/page", fields);
	}
	
	static String get(InService in, Site site, String path, String fields) throws Exception {
		// Sends the request and then GET /close on the same connection, and cuts the /close answer
		// off the end.
		String answer = Site.exchange(in.getPort(), "GET " + site.url(path) + " HTTP/1.1\r\n" + fields + "\r\nGET " + site.url("/close") + " HTTP/1.1\r\n\r\n");
		return answer.substring(0, answer.length() - HttpTest.CLOSE.length());
	}
	
	@Test
	void pagesAreStoredRevalidatedCompletedBypassedAndFollowTheFolder() throws Exception {
		Site site = HttpTest.site();
		site.pages.put("/page", PAGE);
		// "#304" and "#206" keys give the site's answers to revalidation and to a Range request.
		site.pages.put("/page#304", HttpTest.NOT_MODIFIED);
		site.pages.put("/page#206", "HTTP/1.1 206 Partial\r\nContent-Range: bytes 4-9/10\r\nContent-Length: 6\r\n\r\nage</p");
		ExplorerService explorer = explorer("explorer");
		CacheService cache = new CacheService(new Reader(null), "cache", "base");
		cache.setElement(explorer);
		InService in = NetTest.in(cache);
		File home = TestSupport.home();
		File page = new File(home, "explorer/cache/127.0.0.1#" + site.server.getLocalPort() + "/page");
		
		assertEquals(PAGE, get(in, site, ""));
		assertTrue(page.exists());
		assertTrue(new File(home, "explorer/base/127.0.0.1#" + site.server.getLocalPort() + "/page").isFile());
		// Stored: the site says 304, and the client gets the stored page, to a HEAD its fields alone.
		String stored = get(in, site, "\r\nHEAD " + site.url("/page") + " HTTP/1.1\r\n");
		String fields = stored.substring(0, stored.indexOf("<p>"));
		assertTrue(fields.startsWith("HTTP/1.1 200 \r\ncontent-type: text/html\r\ncontent-length: 10\r\n"));
		assertEquals(fields + "<p>page</p" + fields, stored);
		// 10 bytes were served from the store.
		assertEquals(10, cache.getInternal());
		// A shorter copy is completed with a Range request (and the exchange's /close passes too).
		long external = cache.getExternal();
		// Cut to 4 bytes, the copy is completed by the 206 with bytes 4-9: internal grows by 4 to
		// 14 and external by 6 plus the /close answer's body from "<html>" on.
		RandomAccessFile shorter = new RandomAccessFile(page, "rw");
		shorter.setLength(4);
		shorter.close();
		assertTrue(get(in, site, "").endsWith("\r\n\r\n<p>page</p"));
		assertEquals(14, cache.getInternal());
		assertEquals(external + 6 + HttpTest.CLOSE.length() - HttpTest.CLOSE.indexOf("<html>"), cache.getExternal());
		// The client's own no-cache goes to the site.
		assertEquals(PAGE, get(in, site, "Pragma: no-cache\r\n"));
		
		// Pages over max MB are not kept.
		explorer.setMax(0);
		site.pages.put("/other", PAGE);
		assertEquals(PAGE, get(in, site, "/other", ""));
		assertFalse(new File(page.getParentFile(), "other").exists());
		explorer.clear();
		assertFalse(page.exists());
		assertFalse(new File(home, "explorer/base/127.0.0.1#" + site.server.getLocalPort()).exists());
		// After a folder change, pages are stored in the new folder and served from it.
		explorer.setDir("moved");
		explorer.setMax(1);
		get(in, site, "");
		assertTrue(get(in, site, "").endsWith("\r\n\r\n<p>page</p"));
		assertEquals(24, cache.getInternal());
		// With no size limit, checkRemove declines the file.
		explorer.setSize(Long.MAX_VALUE);
		assertFalse(explorer.checkRemove(page));
		in.stop();
	}
	
	@Test
	void unreadableRecordsReservedCharactersAndDotsStayHarmless() throws Exception {
		File dir = new File(TestSupport.home(), "paths");
		FileStream stream = new FileStream(null, new NullStream(), dir);
		// The colon in "a:b" does not add a folder: the file stays directly under "h", and a ".."
		// host stays directly in dir.
		stream.head("GET", "http://h/a:b", "HTTP/1.1");
		assertEquals(new File(dir, "h"), stream.localFile.getParentFile());
		stream.head("GET", "http://../x", "HTTP/1.1");
		assertEquals(dir, stream.localFile.getParentFile());
		
		Site site = HttpTest.site();
		site.pages.put("/page", PAGE);
		ExplorerService explorer = explorer("unreadable");
		CacheService cache = new CacheService(new Reader(null), "cache", "base");
		cache.setElement(explorer);
		InService in = NetTest.in(cache);
		get(in, site, "");
		File record = new File(TestSupport.home(), "unreadable/base/127.0.0.1#" + site.server.getLocalPort() + "/page");
		// Overwrites the stored record with text; the client still gets the whole page.
		TestSupport.write(record.getPath().substring(TestSupport.home().getPath().length() + 1), "not a record".getBytes());
		assertEquals(PAGE, get(in, site, ""));
		assertFalse(site.pages.containsKey("/page#304"));
		in.stop();
	}
	
}
