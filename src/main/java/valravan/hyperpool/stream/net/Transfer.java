/*
 * Static helpers that copy a stream or a datagram into an OutputStream, logging failures instead
 * of throwing them. start runs the stream copy on a new thread.
 */
package valravan.hyperpool.stream.net;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.util.logging.Level;

import valravan.hyperpool.Start;
import valravan.hyperpool.stream.BreakException;

/**
 * Осуществляет передачу данных от InputStream к OutputStream
 * <p>
 * По окончании передачи закрывает оба потока
 */
public class Transfer {
	public static void run(InputStream input, OutputStream output) throws IOException {
		try {
			byte[] array = new byte[8192];
			int length;
			// A read of 0 or -1 ends the copy; output is flushed only when no more input is
			// available, so a burst of reads goes out in one flush.
			while ((length = input.read(array)) > 0) {
				Thread.yield();
				output.write(array, 0, length);
				int available;
				try {
					available = input.available();
				} catch (IOException ex) {
					break;
				}
				if (available == 0) {
					output.flush();
				}
			}
		} catch (IOException ex) {
			Start.logger.fine(ex.getMessage());
		} catch (BreakException ex) {
		} finally {
			input.close();
			output.close();
		}
	}

	public static void start(final InputStream input, final OutputStream output) {
		Thread thread = new Thread() {
			@Override
			public void run() {
				try {
					Transfer.run(input, output);
				} catch (Exception ex) {
					Start.logger.log(Level.SEVERE, ex.getMessage(), ex);
				}
			}
		};
		thread.start();
	}

	/**
	 * Writes bytes 0 to getLength()-1 of the packet buffer one at a time, then flushes; unlike the
	 * stream copy, it leaves output open.
	 */
	public static void run(DatagramPacket readPacket, OutputStream output) throws IOException {
		Start.logger.finest("length:" + readPacket.getLength());
		try {
			for (int i = 0; i < readPacket.getLength(); i++) {
				Thread.yield();
				output.write(readPacket.getData()[i]);
			}
			output.flush();
		} catch (IOException ex) {
			Start.logger.fine(ex.getMessage());
		} catch (BreakException ex) {
		}
	}
}
