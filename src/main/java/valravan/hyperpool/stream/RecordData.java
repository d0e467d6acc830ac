package valravan.hyperpool.stream;

public class RecordData extends FileData {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * The bytes the recorded files hold.
	 */
	public long receive;
	
	public RecordData(boolean isDirExists, long receive) {
		super(isDirExists);
		this.receive = receive;
	}
	
}
