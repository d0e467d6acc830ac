package valravan.hyperpool.stream.net.http.html;

/**
 * The copy of a task that the console sees: equal to its task, and shown by its address.
 */
public class TaskItem extends Task {
	
	private static final long serialVersionUID = 1L;
	
	private int hash;
	
	public TaskItem() {
		hash = super.hashCode();
	}
	
	public TaskItem(Task task) {
		hash = task.hashCode();
		set(task);
		setDir(task.getDir());
		status = task.status;
		index = task.index;
		size = task.size;
	}
	
	@Override
	public int hashCode() {
		return hash;
	}
	
	@Override
	public String toString() {
		return getAddress();
	}
	
}
