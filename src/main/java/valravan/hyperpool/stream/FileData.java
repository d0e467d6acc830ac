package valravan.hyperpool.stream;

import java.io.Serializable;

/**
 * The state of a file service's folder, as its panel sees it.
 */
public class FileData implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * True when the folder exists and holds something.
	 */
	public boolean isDirExists;
	
	public FileData(boolean isDirExists) {
		this.isDirExists = isDirExists;
	}
	
}
