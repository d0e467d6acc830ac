/*
 * Client side of a file service: it forwards byte reads and options to melement and drives a clear
 * button through a yes/no confirmation dialog. Clearing runs on its own thread and holds the
 * button disabled. Later "zap" notifications are ignored until a "clear" notification reports the
 * directory state and releases the hold.
 */
package valravan.hyperpool.stream;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.logging.Level;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import valravan.hyperpool.IService;
import valravan.hyperpool.Start;

public abstract class IFileService extends IService implements FileServiceMBean, PropertyChangeListener {
	
	private JButton buttonClear;
	private JDialog dialogClear;
	private JOptionPane optionPaneClear;
	
	private boolean isHold;
	protected boolean isDirExists;

	public IFileService(Class<?> c, String name,
			JButton buttonClear, JDialog dialogClear) {
		super(c, name);
		this.buttonClear = buttonClear;
		buttonClear.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				IFileService.this.dialogClear.setLocationRelativeTo(IFileService.this.dialogClear.getOwner());
				IFileService.this.dialogClear.setVisible(true);

				// The pane's value is read after the dialog is shown, then reset to
				// UNINITIALIZED_VALUE so a later opening does not reuse the old answer; any answer
				// but YES stops here.
				Object object = IFileService.this.optionPaneClear.getValue();
				if (object == JOptionPane.UNINITIALIZED_VALUE)
					return;
				IFileService.this.optionPaneClear.setValue(JOptionPane.UNINITIALIZED_VALUE);
				if (((Integer) object).intValue() != JOptionPane.YES_OPTION)
					return;
				
				IFileService.this.hold();
				
				// setAttribute runs off the event thread, so the listener returns at once.
				new Thread() {
					@Override
					public void run() {
						try {
							IFileService.this.setAttribute("clear");
						} catch (Exception e) {
							Start.logger.log(Level.SEVERE, e.getMessage(), e);
						}
					}
				}.start();
			}
		});
		this.dialogClear = dialogClear;
		
		optionPaneClear = (JOptionPane) dialogClear.getContentPane();
		optionPaneClear.addPropertyChangeListener(this);
	}
	
	protected void hold() {
		isHold = true;
		buttonClear.setEnabled(false);
	}
	
	public byte[] get(File file, long start) throws IOException {
		return ((FileServiceMBean) melement).get(file, start);
	}
	
	/**
	 * Streams a file in pieces: each piece comes from get at offset index, which sums the bytes
	 * fetched so far. If the first piece holds 100 bytes, index is 100, and once those are read
	 * get(file, 100) is called; an empty piece makes read return -1.
	 */
	public InputStream getStream(final File file) throws IOException {
		
		return new InputStream() {
			private InputStream current = new ByteArrayInputStream(get(file, 0));
			private long index = current.available();
			@Override
			public int read() throws IOException {
				int c = current.read();
				if (c == -1) {
					current = new ByteArrayInputStream(get(file, index));
					index += current.available();
					c = current.read();
				}
				return c;
			}
			@Override
			public void close() throws IOException {
				current.close();
			}
		};
	}
	
	/**
	 * While the dialog holding the option pane is visible, a change of the pane's value or input
	 * value hides it.
	 */
	public void propertyChange(PropertyChangeEvent e) {
        Component c = ((JComponent)e.getSource()).getTopLevelAncestor();
		String prop = e.getPropertyName();
		if (c.isVisible()
                && (prop.equals("value") || prop.equals("inputValue")))
			c.setVisible(false);
    }
	
	public void updateUI() {
		SwingUtilities.updateComponentTreeUI(dialogClear);
	}
	
	protected void set() {
		buttonClear.setEnabled(isDirExists);
	}
	protected void set(FileData data) {
		isDirExists = data.isDirExists;
		isHold = false;
		set();
	}

	@Override
	protected void otherNotification(String notificationType, Object attributeValue) {
		// While a clear is held, zap results leave the button alone; a clear result always updates
		// it.
		if (notificationType.equals("zap")) {
			if (!isHold)
				set((FileData) attributeValue);
		} else if (notificationType.equals("clear"))
			set((FileData) attributeValue);
	}
	@Override
	protected void currentNotification(String type, Object value) {
		if (type.equals("clear") || type.equals("init"))
			set((FileData) value);
	}
	
	public Object getOptions() {
		return ((FileServiceMBean) melement).getOptions();
	}
	
}
