/*
 * Connects a Swing explorer window to an analyzer service reached through the inherited melement.
 * Folders come from select and files from listFiles. The constructor registers this object as the
 * listener for the address field, tree, table, buttons and options pane. User actions are sent to
 * the service with setAttribute under the names "go", "break" and "options". Replies come back
 * through otherNotification, which records the task status and drives the progress bar. hold()
 * disables Run, the tree and the file table, and set() enables them again from the current status,
 * so the two calls are used in pairs around work that rebuilds the tree.
 */
package valravan.hyperpool.stream.net.http.html;

import java.awt.Desktop;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.util.logging.Level;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.JSlider;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.text.JTextComponent;
import javax.swing.tree.DefaultTreeModel;

import valravan.hyperpool.Start;
import valravan.hyperpool.stream.FileData;
import valravan.hyperpool.stream.IFileService;
import valravan.hyperpool.stream.net.http.ExplorerFile;
import valravan.hyperpool.stream.net.http.IExplorerNode;

public class IAnalyzerService extends IFileService implements AnalyzerServiceMBean, TreeSelectionListener, ActionListener, ListSelectionListener, TreeExpansionListener {
    //Address
    private JTextField textAddress;
    //Folder
    private JTree tree;
    private DefaultTreeModel model;
    private IExplorerNode root;
    //Files
    private JTable table;
    private IAnalyzerModel fileModel;
    //Buttons
    private JButton buttonRun;
    private JButton buttonBreak;
    private JButton buttonOpen;
    //Options
    private JDialog dialog;
    private JOptionPane optionPane;
    private JTextField textDir;
    private JSlider sliderLevel;
    private JSlider sliderThreads;
    //INFO
    private JProgressBar bar;
    //STATUS
    private Task.Status status;

    /**
     * The tree and table must already carry a DefaultTreeModel whose root is an IExplorerNode and
     * an IAnalyzerModel, or the casts below fail. The dialog's content pane must be a JOptionPane.
     */
    public IAnalyzerService(String name, JButton buttonClear, JDialog dialogClear, JTextField textAddress, JTree tree, JTable table, JButton buttonRun, JButton buttonBreak, JButton buttonOpen, JDialog dialog, JTextField textDir, JSlider sliderLevel, JSlider sliderThreads, JProgressBar bar) {
        super(AnalyzerServiceMBean.class, name, buttonClear, dialogClear);
        //Address
        this.textAddress = textAddress;
        // Pressing Enter in the address field raises an action event, which actionPerformed turns
        // into a click on Run.
        textAddress.addActionListener(this);
        //Folder
        this.tree = tree;
        model = (DefaultTreeModel) tree.getModel();
        root = (IExplorerNode) model.getRoot();
        //Files
        this.table = table;
        fileModel = (IAnalyzerModel) table.getModel();
        tree.addTreeSelectionListener(this);
        tree.addTreeExpansionListener(this);
        table.getSelectionModel().addListSelectionListener(this);
        //Buttons
        this.buttonRun = buttonRun;
        buttonRun.addActionListener(this);
        this.buttonBreak = buttonBreak;
        // Break and Open start disabled. set() enables Break from the status, and table selection
        // enables Open.
        buttonBreak.setEnabled(false);
        buttonBreak.addActionListener(this);
        this.buttonOpen = buttonOpen;
        buttonOpen.setEnabled(false);
        buttonOpen.addActionListener(this);
        //Options
        this.dialog = dialog;
        // The options pane reports its value changes to this object as PropertyChangeListener.
        optionPane = (JOptionPane) dialog.getContentPane();
        optionPane.addPropertyChangeListener(this);
        this.textDir = textDir;
        this.sliderLevel = sliderLevel;
        this.sliderThreads = sliderThreads;
        //INFO
        this.bar = bar;
        // Runs the look-and-feel refresh once, so the dialog and bar match the rest of the window
        // from the start.
        updateUI();
    }

    /**
     * Shows the files of the selected folder in the table.
     */
    public void valueChanged(TreeSelectionEvent e) {
        IExplorerNode treeNode = (IExplorerNode) tree.getLastSelectedPathComponent();
        // An empty selection falls back to the root, so the table then lists the root folder.
        if (treeNode == null) {
            treeNode = root;
        }
        try {
            // A failed remote listing is only logged, and the table keeps its previous rows.
            fileModel.setData(listFiles(treeNode.dir));
        } catch (Exception ex) {
            Start.logger.log(Level.SEVERE, ex.getMessage(), ex);
        }
    }

    public void valueChanged(ListSelectionEvent e) {
        // Skips the intermediate events fired while a selection is still being dragged, so the
        // clipboard is written once per final choice.
        if (e.getValueIsAdjusting()) {
            return;
        }
        if (table.getSelectedRow() == -1) {
            buttonOpen.setEnabled(false);
        } else {
            buttonOpen.setEnabled(true);
            //Puts the url of the selected file on the clipboard.
            final JTextComponent text = new JTextField(((ExplorerFile) table.getValueAt(table.getSelectedRow(), 1)).url);
            text.selectAll();
            text.copy();
        }
    }

    /**
     * Blocks user input while the tree is being rebuilt. The table is hidden rather than disabled,
     * and set() shows it again.
     */
    protected void hold() {
        super.hold();
        //Buttons
        buttonRun.setEnabled(false);
        //Folder
        tree.setEnabled(false);
        //Files
        table.setVisible(false);
    }

    /**
     * Dispatches on the event source, and each handled source returns. Any other source falls
     * through to the options dialog at the end.
     */
    public void actionPerformed(ActionEvent ev) {
        Object object = ev.getSource();
        // Opens the selected file's URL in the desktop browser. Any failure, such as a bad URI or
        // no browser support, is logged.
        if (object == buttonOpen) {
            try {
                java.awt.Desktop.getDesktop().browse(new URI(((ExplorerFile) table.getValueAt(table.getSelectedRow(), 1)).url));
            } catch (Exception ex) {
                Start.logger.log(Level.SEVERE, ex.getMessage(), ex);
            }
            return;
        }
        if (object == buttonRun) {
            String string = textAddress.getText();
            try {
                new URL(string);
            } catch (MalformedURLException e) {
                string = "http://" + string;
                textAddress.setText(string);
            }
            try {
                // Starts the analysis remotely. The result arrives later as a "go" notification,
                // not as a return value.
                setAttribute("go", string);
            } catch (Exception ex) {
                Start.logger.log(Level.SEVERE, ex.getMessage(), ex);
            }
            return;
        }
        if (object == buttonBreak) {
            try {
                setAttribute("break");
            } catch (Exception ex) {
                Start.logger.log(Level.SEVERE, ex.getMessage(), ex);
            }
            return;
        }
        // Enter in the address field behaves exactly like pressing Run, including the URL check.
        if (object == textAddress) {
            buttonRun.doClick();
            return;
        }
        // The options dialog is filled from the service's current options before it is shown.
        AnalyzerService options = (AnalyzerService) getOptions();
        //Folder
        textDir.setText(options.path);
        //Index
        sliderLevel.setValue(options.getLevel());
        sliderThreads.setValue(options.getThreads());
        dialog.setLocationRelativeTo(dialog.getOwner());
        // The pane's value is read once setVisible returns, and UNINITIALIZED_VALUE means that no
        // button was pressed.
        dialog.setVisible(true);
        Object value = optionPane.getValue();
        // Returns here without the reset below, because the value is still unset.
        if (value == JOptionPane.UNINITIALIZED_VALUE) {
            return;
        }
        //OPTIONS
        optionPane.setValue(JOptionPane.UNINITIALIZED_VALUE);
        // Resetting the value first lets the next choice fire a property change even when the same
        // button is pressed again. Any answer other than OK discards the edits.
        if (((Integer) value).intValue() != JOptionPane.OK_OPTION) {
            return;
        }
        // The edited fields are written into the same options object and then sent back as a
        // whole.
        options.path = textDir.getText();
        options.setLevel(sliderLevel.getValue());
        options.setThreads(sliderThreads.getValue());
        try {
            setAttribute("options", options);
        } catch (Exception ex) {
            Start.logger.log(Level.SEVERE, ex.getMessage(), ex);
        }
    }

    /**
     * Enables controls from the last status received. Run is enabled only in READY and Break only
     * in RUN.
     */
    protected void set() {
        super.set();
        //Buttons
        buttonRun.setEnabled(status == Task.Status.READY);
        buttonBreak.setEnabled(status == Task.Status.RUN);
        //Folder
        tree.setEnabled(isDirExists);
        if (!isDirExists) {
            root.removeAllChildren();
            model.reload();
        }
        //Files
        table.setVisible(true);
    }

    /**
     * The dialog and the bar are refreshed explicitly, after which the superclass refreshes its
     * own components.
     */
    public void updateUI() {
        SwingUtilities.updateComponentTreeUI(dialog);
        bar.updateUI();
        super.updateUI();
    }

    //FOLDER
    public void treeExpanded(TreeExpansionEvent e) {
        // Disables input now, and fills the expanded node in a later event-queue task, which ends
        // with set().
        hold();
        final IExplorerNode childNode = (IExplorerNode) e.getPath().getLastPathComponent();
        // Runs after the current expansion event has been handled, so the node is cleared and
        // refilled only once the tree has finished expanding it.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                childNode.removeAllChildren();
                model.reload(childNode);
                // A null result leaves the node empty, but set() still runs, so the controls are
                // always re-enabled.
                File files[] = select(childNode.dir);
                if (files != null) {
                    for (File file : files) {
                        Thread.yield();
                        childNode.add(new IExplorerNode(file, null));
                        // The node is reloaded after each add so the folders appear one by one
                        // while the list is built.
                        model.reload(childNode);
                    }
                }
                set();
            }
        });
    }

    public void treeCollapsed(TreeExpansionEvent e) {
    }

    /**
     * Delegates to the remote service. These two methods implement the MBean interface by
     * forwarding each call to melement.
     */
    public File[] select(File folder) {
        return ((AnalyzerServiceMBean) melement).select(folder);
    }

    public ExplorerFile[] listFiles(File folder) throws Exception {
        return ((AnalyzerServiceMBean) melement).listFiles(folder);
    }

    /**
     * The status is stored before the superclass handles the data, and set() reads it to decide
     * Run and Break.
     */
    protected void set(FileData fileData) {
        status = ((AnalyzerData) fileData).status;
        super.set(fileData);
    }

    /**
     * Handles the notification types of this service and then always passes the type on to the
     * superclass.
     */
    protected void otherNotification(String type, Object userData) {
        if (type.equals("go")) {
            set((FileData) userData);
            // Collapsing and re-expanding row 0 calls treeExpanded on the root, which reloads the
            // whole first level.
            tree.collapseRow(0);
            tree.expandRow(0);
        } else if (type.equals("index")) {
            // Shows progress as value/maximum. For example, index 3 with a maximum of 10 reads
            // "3/10", and a later "size" of 12 turns it into "3/12".
            bar.setValue(((Integer) userData).intValue());
            bar.setString(userData + "/" + bar.getMaximum());
        } else if (type.equals("size")) {
            bar.setMaximum(((Integer) userData).intValue());
            bar.setString(bar.getValue() + "/" + userData);
        } else if (type.equals("clear")) {
            // The maximum is set to 1 rather than 0, and the text is emptied until the next "size"
            // and "index" arrive.
            bar.setValue(0);
            bar.setMaximum(1);
            bar.setString("");
        }
        super.otherNotification(type, userData);
    }
}
