package valravan.hyperpool.stream;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.logging.Level;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import valravan.hyperpool.Start;

/**
 * A file service panel that lists by period. comboBox chooses pc among the time tables: all,
 * today, the last week, the last month. buttonStart and dialogStart are the clear button and its
 * confirmation. buttonStop stops the service; buttonPause shows dialogPeriod, whose buttonHold
 * pauses the service (stops it) and buttonSet recalls it from the pause (starts it again).
 */
public abstract class IPeriodService extends IFileService {
	
	private static final int[] DAYS = {0, 1, 7, 30};
	
	protected PeriodControl pc = new PeriodControl();
	private JDialog dialogPeriod;
	
	public IPeriodService(Class<?> c, String name, JButton buttonStart, JDialog dialogStart, JButton buttonStop, JButton buttonPause,
			final JComboBox comboBox, JDialog dialogPeriod, AbstractButton buttonHold, AbstractButton buttonSet) {
		super(c, name, buttonStart, dialogStart);
		this.dialogPeriod = dialogPeriod;
		comboBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				pc = new PeriodControl(DAYS[comboBox.getSelectedIndex()]);
			}
		});
		buttonStop.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				call(false);
			}
		});
		buttonPause.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				IPeriodService.this.dialogPeriod.setLocationRelativeTo(IPeriodService.this.dialogPeriod.getOwner());
				IPeriodService.this.dialogPeriod.setVisible(true);
			}
		});
		buttonHold.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				IPeriodService.this.dialogPeriod.setVisible(false);
				call(false);
			}
		});
		buttonSet.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				IPeriodService.this.dialogPeriod.setVisible(false);
				call(true);
			}
		});
	}
	
	private void call(boolean start) {
		try {
			if (start)
				start();
			else
				stop();
		} catch (Exception x) {
			Start.logger.log(Level.SEVERE, x.getMessage(), x);
		}
	}
	
	@Override
	public void updateUI() {
		SwingUtilities.updateComponentTreeUI(dialogPeriod);
		super.updateUI();
	}
	
}
