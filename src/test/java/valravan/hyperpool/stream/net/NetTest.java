/*
 * Tests the network services over loopback sockets: InService listening, moving ports and refusing
 * a port in use; ConnectionsService limiting threads, connections per address and waiting time;
 * and ClientsSelector routing, counting and reset. Helpers here also serve INetTest and
 * ExplorerTest: freePort finds a port, in starts a listener in front of a chain, open sends one
 * byte and reads the echo, refused waits for a port to stop listening, and clients builds the
 * selector.
 */
package valravan.hyperpool.stream.net;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.IOException;
import java.net.BindException;
import java.net.ConnectException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

import valravan.hyperpool.ElementMBean;
import valravan.hyperpool.TestSupport;
import valravan.hyperpool.stream.Echo;
import valravan.hyperpool.stream.SelectorTest;

public class NetTest {
	
	/**
	 * Binds port 0 to let the system pick, then frees it; another process could take it before it
	 * is used.
	 */
	public static int freePort() throws IOException {
		ServerSocket socket = new ServerSocket(0);
		int port = socket.getLocalPort();
		socket.close();
		return port;
	}
	
	public static InService in(ElementMBean next) throws Exception {
		InService in = new InService();
		in.setHost("127.0.0.1");
		in.setPort(freePort());
		in.setElement(next);
		in.start();
		return in;
	}
	
	/** Opens a connection and has one byte echoed; -1 when the chain refused it. */
	static int open(InService in, List<Socket> sockets) throws IOException {
		// The socket is added to sockets before the read so the caller can close it later.
		Socket socket = new Socket("127.0.0.1", in.getPort());
		sockets.add(socket);
		socket.getOutputStream().write('x');
		return socket.getInputStream().read();
	}
	
	/** The port stops listening (a closed listener lets go of it once its accept returns). */
	static void refused(final int port) throws Exception {
		// Retries for up to about 10 s, until a connect fails with ConnectException.
		TestSupport.until(new Callable<Boolean>() {
			public Boolean call() throws IOException {
				try {
					new Socket("127.0.0.1", port).close();
					return false;
				} catch (ConnectException e) {
					return true;
				}
			}
		});
	}
	
	@Test
	void inServiceListensMovesAndRefusesAPortInUse() throws Exception {
		final InService in = in(new Echo());
		in.setName("test:name=in");
		TestSupport.Panel panel = new TestSupport.Panel(InServiceMBean.class, "test:name=in").connect();
		assertEquals('x', open(in, new ArrayList<Socket>()));
		int first = in.getPort();
		final int moved = freePort();
		// Moving the port through the panel: the new port answers and the old one stops listening.
		panel.setAttribute("port", moved);
		assertEquals('x', open(in, new ArrayList<Socket>()));
		refused(first);
		final ServerSocket taken = new ServerSocket(0);
		// The bind fails with BindException and the service keeps listening on moved.
		assertThrows(BindException.class, new Executable() {
			public void execute() throws Throwable {
				in.setAttribute("port", taken.getLocalPort());
			}
		});
		assertEquals(moved, in.getPort());
		assertEquals('x', open(in, new ArrayList<Socket>()));
		in.stop();
		refused(moved);
		TestSupport.flushSwing();
		// The panel heard "init" and then two "port" notifications, the last with moved.
		assertEquals(Arrays.asList("current init", "other port", "other port"), panel.seen);
		assertEquals(moved, panel.values.get("port"));
		taken.close();
	}
	
	@Test
	void connectionsAreLimitedPerAddress() throws Exception {
		// 300 is the wait after which a waiting connection is refused; max 3 per address, one
		// thread.
		ConnectionsService connections = new ConnectionsService(300);
		connections.setMax(3);
		connections.setThreads(1);
		connections.setElement(new Echo());
		InService in = in(connections);
		List<Socket> sockets = new ArrayList<Socket>();
		assertEquals('x', open(in, sockets));
		// A second active connection waits until the first leaves.
		Socket second = new Socket("127.0.0.1", in.getPort());
		second.getOutputStream().write('y');
		Thread.sleep(100);
		// With one thread busy, nothing has been echoed to the second after 100 ms.
		assertEquals(0, second.getInputStream().available());
		sockets.get(0).close();
		assertEquals('y', second.getInputStream().read());
		// Three threads: second and two more connections from the address are open together, so
		// the next is refused with -1.
		connections.setThreads(3);
		assertEquals('x', open(in, sockets));
		assertEquals('x', open(in, sockets));
		// The fourth from one address is refused.
		assertEquals(-1, open(in, sockets));
		// One that waits past age is refused when it wakes.
		connections.setThreads(1);
		Socket late = new Socket("127.0.0.1", in.getPort());
		late.getOutputStream().write('z');
		Thread.sleep(400);
		sockets.get(1).close();
		assertEquals(-1, late.getInputStream().read());
		in.stop();
	}
	
	@Test
	void clientsAreRoutedCountedAndReset() throws Exception {
		ClientsSelector selector = clients();
		selector.setName("test:name=clients");
		InService in = in(selector);
		TestSupport.Panel panel = new TestSupport.Panel(ClientsSelectorMBean.class, "test:name=clients").connect();
		Echo[] ends = SelectorTest.ends;
		int[] before = {ends[0].connections, ends[1].connections};
		// Listed at line 0 with size 0: the first connection goes there, the next, past its size,
		// to baseIndex.
		List<Socket> sockets = new ArrayList<Socket>();
		open(in, sockets);
		open(in, sockets);
		assertEquals(before[0] + 1, ends[0].connections);
		assertEquals(before[1] + 1, ends[1].connections);
		// The elements after the selector still find the client's socket.
		assertEquals(sockets.get(1).getLocalPort(), ((Stream) ends[1].back).getSocket().getPort());
		final List<ClientsStat> stat = selector.getStat((List<Object>) selector.getList().get(0));
		// Both connections are counted for the item, and 'x' in and out twice makes 4 bytes.
		assertEquals(2, stat.get(0).connections);
		// The echo may reach the client just before its bytes are counted.
		TestSupport.until(new Callable<Boolean>() {
			public Boolean call() {
				return stat.get(0).count == 4;
			}
		});
		panel.setAttribute("reset");
		open(in, sockets);
		assertEquals(before[0] + 2, ends[0].connections);
		TestSupport.flushSwing();
		// Order heard: init, the selector's list and seek notifications, reset, and seek for the
		// new connection.
		assertEquals(Arrays.asList("current init", "other list", "other seek", "other reset", "other seek"), panel.seen);
		// The options notification carries a ClientsSelector whose size is copied into the running
		// one.
		ClientsSelector options = new ClientsSelector();
		options.setSize(5);
		panel.setAttribute("options", options);
		assertEquals(5, selector.getSize());
		in.stop();
	}
	
	static ClientsSelector clients() throws Exception {
		ClientsSelector selector = new ClientsSelector();
		selector.setGroup(SelectorTest.selector(0).getGroup());
		ClientsItem item = new ClientsItem();
		item.setName("127.0.0.1");
		List<List<Object>> list = new ArrayList<List<Object>>();
		list.add(new ArrayList<Object>(Arrays.<Object>asList(item)));
		selector.setList(list);
		selector.setDef(1);
		selector.setBaseIndex(1);
		selector.setSize(1);
		selector.path = "clients/stat";
		// Sets the home property so the relative stat path resolves under the test folder.
		TestSupport.home();
		return selector;
	}
	
}
