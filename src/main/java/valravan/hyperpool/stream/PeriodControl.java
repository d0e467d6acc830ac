package valravan.hyperpool.stream;

import java.io.Serializable;
import java.util.Date;

/**
 * A period filter: with days 0 every date passes, else the dates of the last days days.
 */
public class PeriodControl implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	private int days;
	
	public PeriodControl() {
	}
	
	public PeriodControl(int days) {
		this.days = days;
	}
	
	public boolean check(Date date) {
		return days == 0 || date.getTime() >= System.currentTimeMillis() - days * 86400000L;
	}
	
}
