package valravan.hyperpool.stream.net.http;

import java.io.File;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * A folder in the explorer's tree. It is never a leaf, so it can always be expanded.
 */
public class IExplorerNode extends DefaultMutableTreeNode {
	
	private static final long serialVersionUID = 1L;
	
	public File dir;
	
	/**
	 * @param name the name shown, or null for the folder's own name
	 */
	public IExplorerNode(File dir, String name) {
		super(name);
		this.dir = dir;
	}
	
	@Override
	public boolean isLeaf() {
		return false;
	}
	
	@Override
	public String toString() {
		return userObject != null ? userObject.toString() : dir.getName();
	}
	
}
