package valravan.hyperpool.stream;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.logging.Level;

import javax.management.MBeanServerConnection;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JProgressBar;
import javax.swing.JTable;
import javax.swing.Timer;
import javax.swing.table.DefaultTableModel;

import valravan.hyperpool.IService;
import valravan.hyperpool.Start;

/**
 * The console side of a list selector, around its default line. current shows the lines and
 * chooses one: the default line on "init" and "def", the line of a key looked up in currentCode
 * (Enter), the line that new keys go to. currentTable lists the keys of the line chosen in
 * current. done makes the chosen line the default one. A Swing timer runs action() every
 * currentPort seconds while connected, and progress counts down to its next run.
 */
public class IDefSelector extends IService implements ControlListSelectorMBean {
	
	protected ISelectorModel model;
	private ISelectorListModel lines;
	private JComboBox current;
	private JTable currentTable;
	private JFormattedTextField currentPort;
	private JProgressBar progress;
	private Timer timer;
	private int tick;
	
	public IDefSelector(Class<?> c, String name, ISelectorListModel lines, ISelectorModel model, JComboBox current, JTable currentTable,
			final JFormattedTextField currentCode, JFormattedTextField currentPort, JButton done, JProgressBar progress) {
		super(c, name);
		this.model = model;
		model.selector = this;
		this.lines = lines;
		this.current = current;
		this.currentTable = currentTable;
		this.currentPort = currentPort;
		this.progress = progress;
		current.setModel(lines);
		current.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				showKeys();
			}
		});
		currentCode.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				IDefSelector.this.current.setSelectedIndex(getIndex(currentCode.getValue()));
			}
		});
		done.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					setAttribute("def", getLine());
				} catch (Exception x) {
					Start.logger.log(Level.SEVERE, x.getMessage(), x);
				}
			}
		});
		timer = new Timer(1000, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				int period = ((Number) IDefSelector.this.currentPort.getValue()).intValue();
				if (++tick >= period) {
					tick = 0;
					action();
				}
				IDefSelector.this.progress.setMaximum(period);
				IDefSelector.this.progress.setValue(period - tick);
			}
		});
	}
	
	/**
	 * Runs every currentPort seconds: refreshes the keys of the chosen line.
	 */
	protected void action() {
		showKeys();
	}
	
	private void showKeys() {
		int index = getLine();
		DefaultTableModel keys = new DefaultTableModel(new Object[] {model.getColumnName(0)}, 0);
		List list = getList();
		if (list != null && index < list.size())
			for (Object key : (List) list.get(index))
				keys.addRow(new Object[] {key});
		currentTable.setModel(keys);
	}
	
	/**
	 * @return the line chosen in current, else the default line
	 */
	int getLine() {
		int index = current.getSelectedIndex();
		return index == -1 ? getDef() : index;
	}
	
	Object getLineName(int index) {
		return lines.getElementAt(index);
	}
	
	@Override
	public void connect(MBeanServerConnection server) throws Exception {
		super.connect(server);
		timer.start();
	}
	
	@Override
	public void disconnect() throws Exception {
		super.disconnect();
		timer.stop();
	}
	
	@Override
	protected void currentNotification(String type, Object value) {
		if (type.equals("init"))
			current.setSelectedIndex((Integer) value);
	}
	
	@Override
	protected void otherNotification(String type, Object value) {
		if (type.equals("def"))
			current.setSelectedIndex((Integer) value);
	}
	
	public List getList() {
		return ((ControlListSelectorMBean) melement).getList();
	}
	
	public void setList(List list) {
		((ControlListSelectorMBean) melement).setList(list);
	}
	
	public int getIndex(Object key) {
		return ((ControlListSelectorMBean) melement).getIndex(key);
	}
	
	public int getDef() {
		return ((ControlListSelectorMBean) melement).getDef();
	}
	
}
