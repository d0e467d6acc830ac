package valravan.hyperpool.stream.net;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;

import valravan.hyperpool.stream.BreakException;
import valravan.hyperpool.stream.Element;

/**
 * Тема пула для контроля соединений к серверу
 */
public class ConnectionsService extends Service implements ConnectionsServiceMBean {
	private long age;
	private int max;
	private int threads;

	/**
	 * Here age stays 0, so any wait that lasts past 0 ms ends in BreakException.
	 */
	public ConnectionsService() {
	}

	/**
	 * @param age максимальное время ожидания соединения в ms
	 */
	public ConnectionsService(long age) {
		this.age = age;
	}

	/** @return количество одновременных соединений с одного IP (меньше 0 - нет ограничений) */
	public int getMax() {
		return max;
	}

	/** @param max устанавливает количество одновременных соединений с одного IP */
	public void setMax(int max) {
		this.max = max;
	}

	/** @return количество одновременно активных соединений с одного IP (меньше 0 - нет ограничений) */
	public int getThreads() {
		return threads;
	}

	/** @param threads устанавливает количество одновременно активных соединений с одного IP */
	public void setThreads(int threads) {
		this.threads = threads;
	}

	/** Ждет, пока число активных соединений с IP клиента не станет меньше допустимого, и
	 * затем устанавливает соединение со следующим элементом
	 *
	 * @param output соединение с клиентом
	 * @return соединение со следующим элементом
	 * @throws BreakException при превышении числа соединений или времени ожидания
	 */
	@Override
	public synchronized OutputStream get(OutputStream output) throws IOException {
		ConnectionsConnection connection = new ConnectionsConnection(this);
		connection.setServer(output);
		// Added before the limit check, so isWait() counts this connection too.
		add(connection);
		long time = System.currentTimeMillis();
		// Without a socket there is no address, and no limits apply.
		Socket socket = ((Stream) connection.getServer()).getSocket();
		try {
			if (socket != null) {
				connection.address = socket.getInetAddress();
				while (isWait(connection.address)) {
					try {
						// The wait releases the monitor, and remove() wakes it with notifyAll().
						// The 10 s timeout makes sure the age check still runs when no one leaves.
						wait(10000);
					} catch (InterruptedException ex) {
						// An interrupted wait ends as a refusal, and the thread keeps its status.
						Thread.currentThread().interrupt();
						throw new BreakException();
					}
					if (System.currentTimeMillis() - time > age) {
						throw new BreakException();
					}
				}
			}
			connection.setClient(((Element) getElement()).get(connection.getServer()));
		} catch (IOException ex) {
			// Drops the connection so it stops counting against its address.
			super.remove(connection);
			throw ex;
		} catch (RuntimeException ex) {
			super.remove(connection);
			throw ex;
		}
		return connection.getClient();
	}

	/**
	 * Throws BreakException when the address has too many connections. Returns true while too many
	 * of them are active.
	 */
	private boolean isWait(InetAddress address) {
		if (max < 0) {
			return false;
		}
		int active = 0;
		int number = 0;
		for (valravan.hyperpool.stream.Connection connection : getConnections()) {
			// Assumes every connection in the list was created by get().
			if (((ConnectionsConnection) connection).address == null) {
				continue;
			}
			if (!((ConnectionsConnection) connection).address.equals(address)) {
				continue;
			}
			// The caller's own entry counts here. With max 3, three connections from one address
			// live at once and a fourth is refused. Max 0 refuses every connection.
			number++;
			if (number > max) {
				throw new BreakException();
			}
			// A connection counts as active once it has a client. The caller's own connection has
			// none yet.
			if (connection.getClient() != null) {
				active++;
			}
		}
		if (threads < 0) {
			return false;
		}
		if (active >= threads) {
			return true;
		}
		return false;
	}

	@Override
	public synchronized void remove(valravan.hyperpool.stream.Connection connection) {
		super.remove(connection);
		notifyAll();
	}
}
