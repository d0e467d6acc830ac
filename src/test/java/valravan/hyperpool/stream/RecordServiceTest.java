/*
 * Tests RecordService, which records each connection's client and server bytes as files in a
 * folder under home, keeps the folder under its size by deleting the oldest first, reports its
 * state in "zap" notifications and serves files back in chunks. The first test passes two
 * connections through an Echo chain and watches a connected TestSupport.Panel; the others check
 * the received count, the order of deletion and the chunk reads.
 */
package valravan.hyperpool.stream;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.util.concurrent.Callable;

import org.junit.jupiter.api.Test;

import valravan.hyperpool.TestSupport;

class RecordServiceTest {
	
	/**
	 * 400 KiB per direction per connection.
	 */
	static final int SIDE = 400 * 1024;
	
	@Test
	void recordsEachConnectionAndDropsTheOldestPastItsSize() throws Exception {
		final File folder = new File(TestSupport.home(), "record");
		final RecordService service = new RecordService(100, "client", "server");
		service.setDir("record");
		// A limit of 1 with two connections of 800 KiB each puts the folder past it after the
		// second.
		service.setSize(1);
		service.setElement(new Echo());
		service.setName("test:name=record");
		service.start();
		// clear waits for the first scan, which would count a file being written twice.
		service.clear();
		final TestSupport.Panel panel = new TestSupport.Panel(RecordServiceMBean.class, "test:name=record").connect();
		TestSupport.flushSwing();
		// After clear the "init" state reports no folder.
		assertFalse(((FileData) panel.values.get("init")).isDirExists);
		
		byte[] data = new byte[SIDE];
		// A non-zero last byte makes a truncated echo fail the compare.
		data[SIDE - 1] = 7;
		for (int i = 0; i < 2; i++) {
			ByteArrayOutputStream back = new ByteArrayOutputStream();
			OutputStream output = service.get(back);
			output.write(data);
			output.close();
			assertArrayEquals(data, back.toByteArray());
		}
		// 1.6 MB went through; the first connection's files go, and its folder with them. A pack
		// asked for while another runs does nothing, so the test asks again as later connections
		// would.
		TestSupport.until(new Callable<Boolean>() {
			public Boolean call() {
				service.pack();
				// Done when one connection folder is left and the panel has seen a "zap" state
				// counting 2 * SIDE, the two files of that connection.
				return folder.list().length == 1 && panel.values.get("zap") != null && ((RecordData) panel.values.get("zap")).receive == 2 * SIDE;
			}
		});
		String[] left = folder.list();
		assertEquals(SIDE, new File(folder, left[0] + "/client").length());
		assertEquals(SIDE, new File(folder, left[0] + "/server").length());
		RecordData state = (RecordData) panel.values.get("zap");
		assertTrue(state.isDirExists);
		assertEquals(2 * SIDE, state.receive);
		
		// Clearing through the panel deletes the last folder and comes back as an "other clear"
		// notification reporting no folder.
		panel.setAttribute("clear");
		TestSupport.flushSwing();
		assertEquals(0, folder.list().length);
		assertEquals("other clear", panel.seen.get(panel.seen.size() - 1));
		assertFalse(((FileData) panel.values.get("clear")).isDirExists);
	}
	
	@Test
	void bothFilesAreCountedWhenTheClientSideCloses() throws Exception {
		RecordService service = new RecordService(100, "c", "s");
		service.setDir("ends");
		// The client side writes 3 bytes and the server side 5; receive counts both, 8, once the
		// client closes.
		Stream client = (Stream) service.get(new ByteArrayOutputStream());
		client.connection.getServer().write(new byte[5]);
		client.write(new byte[3]);
		client.close();
		assertEquals(8, ((RecordData) service.getFileData()).receive);
	}
	
	@Test
	void oldestGoesFirstEvenWeeksApart() throws Exception {
		// Both files together are 1.6 MiB, past the limit of 1; the old one is dated 30 days
		// earlier and is the only one start's scan removes.
		final File old = TestSupport.write("apart/old", new byte[SIDE * 2]);
		File recent = TestSupport.write("apart/recent", new byte[SIDE * 2]);
		old.setLastModified(recent.lastModified() - 30 * 86400000L);
		RecordService service = new RecordService(100, "c", "s");
		service.setDir("apart");
		service.setSize(1);
		service.start();
		TestSupport.until(new Callable<Boolean>() {
			public Boolean call() {
				return !old.exists();
			}
		});
		assertTrue(recent.exists());
	}
	
	@Test
	void getReadsAFileInChunksAndAnEmptyFileAsNothing() throws Exception {
		RecordService service = new RecordService(1, "c", "s");
		service.setDir("chunks");
		// 256001 bytes: chunks of 102400 give a last chunk of 51201 from offset 204800, whose
		// index 51200 holds the final 9.
		byte[] data = new byte[250 * 1024 + 1];
		data[data.length - 1] = 9;
		File file = TestSupport.write("chunks/data", data);
		assertEquals(102400, service.get(file, 0).length);
		assertEquals(51201, service.get(file, 204800).length);
		assertEquals(9, service.get(file, 204800)[51200]);
		// An offset at the end, or an empty file, gives an empty array.
		assertEquals(0, service.get(file, data.length).length);
		assertEquals(0, service.get(TestSupport.write("chunks/empty", new byte[0]), 0).length);
	}
	
}
