/*
 * Connection that also holds the client's address, which ConnectionsService fills in and compares
 * per address.
 */
package valravan.hyperpool.stream.net;

import java.net.InetAddress;

import valravan.hyperpool.stream.Element;

/**
 * Соединение, запоминающее адрес клиента
 */
class ConnectionsConnection extends Connection {
	InetAddress address;

	ConnectionsConnection(Element element) {
		super(element);
	}
}
