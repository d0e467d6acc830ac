/*
 * Swing-side proxy for InService through InServiceMBean, editing the listening port and showing
 * the host. Any edit to the port field enables the apply button; pressing it disables the button
 * again and sends the value as the "port" attribute. A BindException from that call is shown in
 * the error dialog, whose JOptionPane is watched by propertyChange so that a button press hides
 * it. Notifications fill the fields: "init" sets the host text, and other notifications set the
 * port value.
 */
package valravan.hyperpool.stream.net;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.net.BindException;
import java.util.logging.Level;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import valravan.hyperpool.IService;
import valravan.hyperpool.Start;

/**
 * Интерфейс удаленного доступа к InService
 */
public class IInService extends IService implements InServiceMBean, ActionListener,
				DocumentListener, PropertyChangeListener {
	private JTextField textHost;
	private JFormattedTextField textPort;
	private JButton buttonOK;
	private JDialog dialog;
	private JOptionPane optionPane;

	/**
	 * @param textHost  поле для адреса хоста
	 * @param textPort  поле, содержащее порт
	 * @param buttonOK кнопка применения порта
	 * @param dialog    диалоговое окно сообщения об ошибке
	 */
	public IInService(String name, JTextField textHost, JFormattedTextField textPort, JButton buttonOK, JDialog dialog) {
		super(InServiceMBean.class, name);
		this.textHost = textHost;
		textPort.getDocument().addDocumentListener(this);
		this.textPort = textPort;
		// The button stays disabled until the port field's document changes.
		buttonOK.setEnabled(false);
		buttonOK.addActionListener(this);
		this.buttonOK = buttonOK;
		this.dialog = dialog;
		// The dialog's content pane must be a JOptionPane, or this cast fails.
		optionPane = (JOptionPane) dialog.getContentPane();
		optionPane.addPropertyChangeListener(this);
	}

	public void actionPerformed(ActionEvent ev) {
		buttonOK.setEnabled(false);
		try {
			setAttribute("port", textPort.getValue());
		} catch (Exception ex) {
			Start.logger.log(Level.SEVERE, ex.getMessage(), ex);
		}
	}

	public void insertUpdate(DocumentEvent ev) {
		update();
	}

	public void removeUpdate(DocumentEvent ev) {
		update();
	}

	public void changedUpdate(DocumentEvent ev) {
		update();
	}

	private void update() {
		buttonOK.setEnabled(true);
	}

	public void updateUI() {
		SwingUtilities.updateComponentTreeUI(dialog);
	}

	public void propertyChange(PropertyChangeEvent event) {
		// Hides the error dialog once a button sets the pane's value, letting setAttribute
		// continue after setVisible.
		Component top = ((JComponent) event.getSource()).getTopLevelAncestor();
		String prop = event.getPropertyName();
		if (!top.isVisible()
						|| !(prop.equals(JOptionPane.VALUE_PROPERTY) || prop.equals(JOptionPane.INPUT_VALUE_PROPERTY))) {
			return;
		}
		top.setVisible(false);
	}

	protected void currentNotification(String type, Object object) {
		if (type.equals("init")) {
			textHost.setText((String) object);
		}
	}

	protected void otherNotification(String type, Object object) {
		textPort.setValue(object);
	}

	/**
	 * Only BindException is handled here, by showing its message and then clearing the pane value
	 * so the next display starts unset; other exceptions reach the caller, which logs them.
	 */
	public void setAttribute(String key, Object object) throws Exception {
		try {
			super.setAttribute(key, object);
		} catch (BindException ex) {
			optionPane.setMessage(ex.getMessage());
			dialog.pack();
			dialog.setLocationRelativeTo(dialog.getOwner());
			dialog.setVisible(true);
			if (optionPane.getValue() == JOptionPane.UNINITIALIZED_VALUE) {
				return;
			}
			optionPane.setValue(JOptionPane.UNINITIALIZED_VALUE);
		}
	}
}
