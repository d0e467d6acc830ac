package valravan.hyperpool.stream;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import valravan.hyperpool.Utils;

/**
 * Writes what crosses the connection into a folder of its own under the service's folder: the
 * client's bytes into the file named by the service's client string, the answers into the one
 * named by its server string. Each file is put in the service's set when its side closes, and
 * both are when the client's side closes, since the connection ends with it.
 */
public class RecordConnection extends Connection {
	
	private static long count = System.currentTimeMillis();
	private File folder;
	private Record answers;
	
	public RecordConnection(RecordService service) {
		super(service);
		synchronized (RecordConnection.class) {
			folder = new File(Utils.getFile(new File(service.dir2path())), String.valueOf(count++));
		}
	}
	
	@Override
	public void setServer(OutputStream output) throws IOException {
		super.setServer(answers = new Record(output, ((RecordService) element).server));
	}
	
	@Override
	public void setClient(OutputStream output) throws IOException {
		super.setClient(new Record(output, ((RecordService) element).client) {
			@Override
			public void close() throws IOException {
				try {
					super.close();
				} finally {
					answers.end();
				}
			}
		});
	}
	
	private class Record extends OutputStream {
		private OutputStream output;
		private File file;
		private OutputStream record;
		
		Record(OutputStream output, String name) throws IOException {
			this.output = output;
			file = new File(folder, name);
			folder.mkdirs();
			record = new FileOutputStream(file);
		}
		
		@Override
		public void write(int b) throws IOException {
			synchronized (this) {
				if (record != null)
					record.write(b);
			}
			if (output != null)
				output.write(b);
		}
		
		@Override
		public void write(byte[] b, int off, int len) throws IOException {
			synchronized (this) {
				if (record != null)
					record.write(b, off, len);
			}
			if (output != null)
				output.write(b, off, len);
		}
		
		@Override
		public void flush() throws IOException {
			synchronized (this) {
				if (record != null)
					record.flush();
			}
			if (output != null)
				output.flush();
		}
		
		/**
		 * Closes the file and puts it in the service's set, once.
		 */
		void end() throws IOException {
			synchronized (this) {
				if (record == null)
					return;
				record.close();
				record = null;
			}
			RecordService service = (RecordService) element;
			service.put(file);
			service.pack();
		}
		
		@Override
		public void close() throws IOException {
			end();
			if (output != null)
				output.close();
		}
	}
	
}
