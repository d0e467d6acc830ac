/*
 * Manages a table of crawl tasks on a remote task service from Swing. After connect, a one-second
 * Swing Timer polls getItems and replaces the table rows. The previously selected task is selected
 * again, and the button states are recomputed from its status. Edit and the fall-through action
 * both use one option dialog to build a TaskItem. Each choice is sent with setAttribute as "add",
 * "edit", "go", "stop", "break" or "remove". The propertyChange handler hides the dialog when a
 * button sets the pane's value, which lets the code after setVisible(true) read the answer.
 */
package valravan.hyperpool.stream.net.http.html;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.reflect.UndeclaredThrowableException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.logging.Level;

import javax.management.MBeanServerConnection;
import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JSlider;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.filechooser.FileSystemView;
import javax.swing.text.JTextComponent;

import valravan.hyperpool.IService;
import valravan.hyperpool.Start;

public class ITaskService extends IService implements TaskServiceMBean, ActionListener, PropertyChangeListener, ListSelectionListener {

    /**
     * The model's data list is swapped by the poll. Rows hold the task in column 0.
     */
    private JTable table;
    private ITaskModel model;

    /**
     * One dialog serves both new and edited tasks. The fields are read into a TaskItem by
     * set(TaskItem).
     */
    private JDialog dialogNew;
    private JOptionPane optionPaneNew;
    private JTextField textNewAddress;
    private JSlider sliderNewLevel;
    private JTextField textNewStart;
    private JSlider sliderNewThreads;
    private JTextField textNewSave;
    private AbstractButton buttonAutorun;
    
    private JButton buttonEdit;
    private JButton buttonGo;
    private JButton buttonStop;
    private JButton buttonBreak;
    private JButton buttonDelete;
    
    /**
     * The prefix is put in front of the host name to suggest a save folder for a new task.
     */
    private String prefix;
    private Component parent;
    private FileSystemView fsv;

    private JFileChooser chooser;
    
    /**
     * Each task button starts disabled until a row is selected.
     */
    public ITaskService(String name, JTable table, JDialog dialog, JTextField textAddress, JSlider sliderLevel, JTextField textStart, JSlider sliderThreads, JTextField textSave, JButton buttonEdit, JButton buttonGo, JButton buttonStop, JButton buttonBreak, JButton buttonDelete, String prefix, AbstractButton buttonAutorun, Component parent, FileSystemView fsv) {
        super(TaskServiceMBean.class, name);

        table.getSelectionModel().addListSelectionListener(this);
        this.table = table;
        this.model = (ITaskModel) table.getModel();

        this.dialogNew = dialog;
        this.optionPaneNew = (JOptionPane) dialog.getContentPane();
        optionPaneNew.addPropertyChangeListener(this);
        this.textNewAddress = textAddress;
        this.sliderNewLevel = sliderLevel;
        this.textNewStart = textStart;
        this.sliderNewThreads = sliderThreads;
        this.textNewSave = textSave;

        buttonEdit.setEnabled(false);
        buttonEdit.addActionListener(this);
        this.buttonEdit = buttonEdit;
        buttonGo.setEnabled(false);
        buttonGo.addActionListener(this);
        this.buttonGo = buttonGo;
        buttonStop.setEnabled(false);
        buttonStop.addActionListener(this);
        this.buttonStop = buttonStop;
        buttonBreak.setEnabled(false);
        buttonBreak.addActionListener(this);
        this.buttonBreak = buttonBreak;
        buttonDelete.setEnabled(false);
        buttonDelete.addActionListener(this);
        this.buttonDelete = buttonDelete;
        
        this.prefix = prefix;
        this.buttonAutorun = buttonAutorun;
        this.parent = parent;
        this.fsv = fsv;
        
        updateUI();
    }
    
    /**
     * Selection changes caused by the poll rebuilding the rows are ignored, because the poll calls
     * set() itself once it has restored the selection.
     */
    public void valueChanged(ListSelectionEvent e) {
        if (!e.getValueIsAdjusting() && !isTimer) {
            set();
        }
    }

    /**
     * This field is true only while the poll replaces the model data.
     */
    private boolean isTimer;
    
    /**
     * Enables each button from the selected task's status. Edit and Go are enabled only in READY,
     * Stop only in RUN, Break in RUN or STOP, and Delete for any status.
     */
    void set() {
        int row = table.getSelectedRow();
        if (row == -1) {
            set(buttonEdit, false);
            set(buttonGo, false);
            set(buttonStop, false);
            set(buttonBreak, false);
            set(buttonDelete, false);
        } else {
            Task data = (Task) model.getValueAt(row, 0);
            set(buttonEdit,  data.status == Task.Status.READY);
            set(buttonGo, data.status == Task.Status.READY);
            set(buttonStop, data.status == Task.Status.RUN);
            set(buttonBreak, data.status == Task.Status.RUN || data.status == Task.Status.STOP);
            set(buttonDelete, true);
        }
    }
    
    /**
     * Calls setEnabled only when the state actually changes, which spares repaints on every
     * one-second poll.
     */
    private void set(AbstractButton button, boolean is) {
        if (button.isEnabled() && !is || !button.isEnabled() && is) {
            button.setEnabled(is);
        }
    }

    /**
     * Handles the poll timer, then the task buttons, then the "browse" command. Any other event
     * opens the dialog for a new task.
     */
    public void actionPerformed(ActionEvent ev) {
        Object object = ev.getSource();
        if (object instanceof Timer) {
            // Polls only while the table is on screen. A null list means the remote call failed,
            // and that tick is skipped.
            if (table.isShowing()) {
                List data = getItems();
                if (data == null) {
                    return;
                }
                int row = table.getSelectedRow();
                // The selected item is remembered before the rows are replaced, because
                // fireTableDataChanged clears the selection.
                TaskItem selectedItem = row == -1 ? null : (TaskItem) model.data.get(row);
                isTimer = true;
                model.data = data;
                model.fireTableDataChanged();
                isTimer = false;
                // The selection is restored by indexOf, so it depends on TaskItem equality. A task
                // that has disappeared leaves nothing selected.
                if (selectedItem != null) {
                    int index = data.indexOf(selectedItem);
                    if (index != -1) {
                        table.setRowSelectionInterval(index, index);
                    }
                }
                set();
            }
            return;
        }
        // Each button sends the task in the selected row. The buttons are enabled only while a row
        // is selected.
        if (object == buttonDelete) {
            try {
                setAttribute("remove", model.getValueAt(table.getSelectedRow(), 0));
            } catch (Exception ex) {
                Start.logger.log(Level.SEVERE, ex.getMessage(), ex);
            }
            return;
        }
        // Fills the dialog from the selected task. On OK the same item is updated and sent as
        // "edit".
        if (object == buttonEdit) {
            TaskItem item = (TaskItem) model.getValueAt(table.getSelectedRow(), 0);
            textNewAddress.setText(item.getAddress());
            sliderNewLevel.setValue(item.getLevel());
            textNewStart.setText(item.getStart());
            sliderNewThreads.setValue(item.getThreads());
            textNewSave.setText(item.getDir());
            buttonAutorun.setSelected(item.isAutorun());
            dialogNew.setLocationRelativeTo(dialogNew.getOwner());
            dialogNew.setVisible(true);
            // UNINITIALIZED_VALUE means that the dialog closed without a button being pressed.
            Object value = optionPaneNew.getValue();
            if (value == JOptionPane.UNINITIALIZED_VALUE) {
                return;
            }
            // The value is reset so the next choice of the same button fires a property change
            // again.
            optionPaneNew.setValue(JOptionPane.UNINITIALIZED_VALUE);
            // Anything but OK leaves the task as it was.
            if (((Integer) value).intValue() != JOptionPane.OK_OPTION) {
                return;
            }
            set(item);
            try {
                setAttribute("edit", item);
            } catch (Exception ex) {
                Start.logger.log(Level.SEVERE, ex.getMessage(), ex);
            }
            return;
        }
        if (object == buttonGo) {
            try {
                setAttribute("go", model.getValueAt(table.getSelectedRow(), 0));
            } catch (Exception ex) {
                Start.logger.log(Level.SEVERE, ex.getMessage(), ex);
            }
            return;
        }
        if (object == buttonStop) {
            try {
                setAttribute("stop", model.getValueAt(table.getSelectedRow(), 0));
            } catch (Exception ex) {
                Start.logger.log(Level.SEVERE, ex.getMessage(), ex);
            }
            return;
        }
        if (object == buttonBreak) {
            try {
                setAttribute("break", model.getValueAt(table.getSelectedRow(), 0));
            } catch (Exception ex) {
                Start.logger.log(Level.SEVERE, ex.getMessage(), ex);
            }
            return;
        }
        if (ev.getActionCommand().equals("browse")) {
            // The chooser is created once and reused, so it keeps the last folder. It accepts only
            // directories.
            if (chooser == null) {
                chooser = new JFileChooser(fsv);
                chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
            }
            if (chooser.showSaveDialog(parent) == JFileChooser.APPROVE_OPTION) {
                textNewSave.setText(chooser.getSelectedFile().getPath());
            }
            return;
        }
        JTextComponent text = new JTextField();
        text.paste();
        String string = text.getText();
        try {
            // Text that is not a URL is ignored, and the fields keep what they held before.
            URL url = new URL(string);
            textNewAddress.setText(string);
            textNewStart.setText(url.getProtocol() + "://" + url.getHost());
            textNewSave.setText(prefix + url.getHost());
        } catch (MalformedURLException e) {
        }
        // The new item is sent as "add" only when OK was pressed.
        dialogNew.setLocationRelativeTo(dialogNew.getOwner());
        dialogNew.setVisible(true);
        Object value = optionPaneNew.getValue();
        if (value == JOptionPane.UNINITIALIZED_VALUE) {
            return;
        }
        optionPaneNew.setValue(JOptionPane.UNINITIALIZED_VALUE);
        if (((Integer) value).intValue() != JOptionPane.OK_OPTION) {
            return;
        }
        TaskItem item = new TaskItem();
        set(item);
        try {
            setAttribute("add", item);
        } catch (Exception ex) {
            Start.logger.log(Level.SEVERE, ex.getMessage(), ex);
        }
    }
    
    /**
     * Copies the dialog into the item, and spaces in the address and start become %20, so "a b" is
     * stored as "a%20b". The save folder is copied as typed.
     */
    private void set(TaskItem item) {
        item.setAddress(textNewAddress.getText().replace(" ", "%20"));
        item.setLevel(sliderNewLevel.getValue());
        item.setStart(textNewStart.getText().replace(" ", "%20"));
        item.setThreads(sliderNewThreads.getValue());
        item.setDir(textNewSave.getText());
        item.setAutorun(buttonAutorun.isSelected());
    }
    
    public void propertyChange(PropertyChangeEvent ev) {
        String prop = ev.getPropertyName();
        // Hiding the dialog when the value property changes is what lets the waiting code after
        // setVisible(true) continue.
        if (dialogNew.isVisible() && ev.getSource() == optionPaneNew && (prop.equals(JOptionPane.VALUE_PROPERTY) || prop.equals(JOptionPane.INPUT_VALUE_PROPERTY))) {
            dialogNew.setVisible(false);
        }
    }

    @Override
    public void updateUI() {
        SwingUtilities.updateComponentTreeUI(dialogNew);
    }
    
    private Timer timer;
    
    /**
     * Starts a poll every 1000 ms with this object as the listener. Swing Timer ticks run on the
     * event thread, so they reach actionPerformed alongside button events.
     */
    public void connect(MBeanServerConnection server) throws Exception {
        super.connect(server);
        timer = new Timer(1000, this);
        timer.start();
    }
    
    public void disconnect() throws Exception {
        // The poll stops even when the remote disconnect fails.
        timer.stop();
        super.disconnect();
    }
    
    /**
     * Returns null when the remote call throws an UndeclaredThrowableException. The poll treats
     * that as no data.
     */
    public List<TaskItem> getItems() {
        try {
            return ((TaskServiceMBean) melement).getItems();    
        } catch (UndeclaredThrowableException e) {
        }
        return null;
    }
}
