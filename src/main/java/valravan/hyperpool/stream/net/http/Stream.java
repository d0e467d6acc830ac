package valravan.hyperpool.stream.net.http;

import java.io.IOException;
import java.io.OutputStream;
import java.util.LinkedHashMap;
import java.util.Map;

import valravan.hyperpool.stream.BreakException;

/**
 * An HTTP message. The bytes written to it are parsed into head, field, header, content and end;
 * each of these records its part and writes it to outputstream, so calling them directly composes
 * a message. The chunk framing of a chunked body goes straight to outputstream, its data through
 * content. Fields are kept in order under lower-case names.
 */
public abstract class Stream extends valravan.hyperpool.stream.net.Stream {
	
	private static final int HEAD = 0, FIELDS = 1, BODY = 2, CLOSE = 3, CHUNK = 4, DATA = 5, CHUNK_END = 6, TRAILER = 7;
	
	public transient Session session;
	private String version;
	private Map<String, String> fields = new LinkedHashMap<String, String>();
	private transient StringBuilder line = new StringBuilder();
	private transient int state;
	private transient long length;
	
	public Stream() {
	}
	
	public Stream(Session session, OutputStream outputstream) {
		super(session == null ? null : session.connection, outputstream);
		this.session = session;
	}
	
	@Override
	public void write(int b) throws IOException {
		b &= 0xff;
		switch (state) {
		case BODY:
		case CLOSE:
			content(b);
			return;
		case DATA:
			if (--length == 0)
				state = CHUNK_END;
			content(b);
			return;
		case CHUNK:
		case CHUNK_END:
		case TRAILER:
			put(b);
		}
		if (b != '\n') {
			line.append((char) b);
			return;
		}
		int end = line.length();
		if (end > 0 && line.charAt(end - 1) == '\r')
			end--;
		String text = line.substring(0, end);
		line.setLength(0);
		switch (state) {
		case HEAD:
			// Blank lines between messages are skipped.
			if (text.length() > 0)
				head(text);
			break;
		case FIELDS:
			if (text.length() == 0)
				header();
			else {
				int colon = text.indexOf(':');
				if (colon == -1)
					field(text.trim(), "");
				else
					field(text.substring(0, colon).trim(), text.substring(colon + 1).trim());
			}
			break;
		case CHUNK:
			int semicolon = text.indexOf(';');
			length = Long.parseLong((semicolon == -1 ? text : text.substring(0, semicolon)).trim(), 16);
			state = length == 0 ? TRAILER : DATA;
			break;
		case CHUNK_END:
			state = CHUNK;
			break;
		case TRAILER:
			if (text.length() == 0)
				end();
		}
	}
	
	@Override
	public void write(byte[] b, int off, int len) throws IOException {
		for (int i = off; i < off + len; i++)
			write(b[i]);
	}
	
	private void put(int b) throws IOException {
		if (outputstream == null)
			throw new BreakException();
		outputstream.write(b);
	}
	
	void print(String text) throws IOException {
		for (int i = 0; i < text.length(); i++)
			put(text.charAt(i));
	}
	
	/**
	 * Parses the first line of a message.
	 */
	abstract void head(String line) throws IOException;
	
	/**
	 * Starts a message: its fields are cleared.
	 */
	void begin(String version, String line) throws IOException {
		this.version = version;
		fields.clear();
		state = FIELDS;
		print(line + "\r\n");
	}
	
	public void field(String name, String value) throws IOException {
		fields.put(name.toLowerCase(), value);
		print(name + (value.length() == 0 ? ":" : ": " + value) + "\r\n");
	}
	
	/**
	 * Ends the fields and decides the body from them as they stand.
	 */
	public void header() throws IOException {
		print("\r\n");
		String encoding = getField("transfer-encoding");
		String size = getField("content-length");
		if (!hasBody())
			end();
		else if (encoding != null && !encoding.equalsIgnoreCase("identity"))
			state = CHUNK;
		else if (size != null) {
			length = Long.parseLong(size.trim());
			state = BODY;
			if (length <= 0)
				end();
		} else if (toClose())
			state = CLOSE;
		else
			end();
	}
	
	/**
	 * @return false when the message has no body whatever its fields say
	 */
	boolean hasBody() {
		return true;
	}
	
	/**
	 * @return true when a body without length lasts until the stream closes
	 */
	boolean toClose() {
		return false;
	}
	
	public void content(int b) throws IOException {
		put(b);
		if (state == BODY && --length == 0)
			end();
	}
	
	/**
	 * The message is complete.
	 */
	public void end() {
		state = HEAD;
	}
	
	/**
	 * A body that lasts until close ends here.
	 */
	@Override
	public void close() throws IOException {
		if (state == CLOSE)
			end();
		super.close();
	}
	
	public String getField(String name) {
		return fields.get(name.toLowerCase());
	}
	
	public void removeField(String name) {
		fields.remove(name.toLowerCase());
	}
	
	public Map<String, String> getFields() {
		return fields;
	}
	
	public void setFields(Map<String, String> fields) {
		this.fields = fields;
	}
	
	public String getVersion() {
		return version;
	}
	
	public void setVersion(String version) {
		this.version = version;
	}
	
}
