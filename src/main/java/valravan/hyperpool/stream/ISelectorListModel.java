package valravan.hyperpool.stream;

import javax.swing.DefaultComboBoxModel;

/**
 * The names of a selector's lines, in line order.
 */
public class ISelectorListModel extends DefaultComboBoxModel {
	
	private static final long serialVersionUID = 1L;
	
	public ISelectorListModel(Object[] names) {
		super(names);
	}
	
}
