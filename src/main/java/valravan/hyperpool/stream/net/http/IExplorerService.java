/*
 * Binds a Swing file browser to the explorer service's managed element: a folder tree, a file
 * table, open and refresh buttons, and an options dialog. Expanding a tree node calls hold() to
 * block the panel. It then refills that node's children from select() on the event thread and
 * calls set() to give the panel back. Selecting a node fills the table from listFiles(), filtered
 * by whichever extension buttons are selected. The options dialog copies the service's path, size
 * and maximum count into its fields and writes them back through the "options" attribute.
 */
package valravan.hyperpool.stream.net.http;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import javax.swing.AbstractButton;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultTreeModel;

import valravan.hyperpool.Start;
import valravan.hyperpool.stream.IPeriodService;
import valravan.hyperpool.stream.PeriodControl;

public class IExplorerService extends IPeriodService implements ExplorerServiceMBean, TreeSelectionListener, ActionListener, ListSelectionListener, TreeExpansionListener {
    private JTree tree;
    private JTable table;
    private IExplorerModel fileModel;
    private DefaultTreeModel model;
    /**
     * Cached once in the constructor; used as the fallback when the tree has no selection.
     */
    private IExplorerNode root;
    private javax.swing.JButton buttonRefresh;
    private javax.swing.JButton buttonOpen;
    private javax.swing.JButton buttonOpenLocal;
    private javax.swing.JDialog dialog;
    private javax.swing.JOptionPane optionPane;
    private javax.swing.JTextField textDir;
    private javax.swing.JFormattedTextField textMax;
    private javax.swing.JFormattedTextField textSize;
    private AbstractButton[] buttonType;

    /**
     * Creates new wrapper for HTTP-explorer service.
     * 
     * @param name MBean ObjectName.
     * @param buttonStart Start button.
     * @param dialogStart Start dialog.
     * @param buttonStop Stop button.
     * @param buttonPause Pause button.
     * @param comboBox Time tables comboBox.
     * @param dialogPeriod Dialog to set pause.
     * @param buttonHold Button to set pause time.
     * @param buttonSet Button to recall from pause.
     * @param tree JTree wrapper to tree-model of file-system.
     * @param table JTable wrapper to table-model of appropriate files.
     * @param buttonRefresh JButton wrapper to refresh action.
     * @param buttonOpen JButton wrapper to open action.
     * @param buttonOpenLocal JButton wrapper to open local action.
     * @param dialogOptions JDialog wrapper to manage options.
     * @param textDir JTextField wrapper for default path.
     * @param textSize JFormattedTextField wrapper for default size.
     * @param textMax JFormattedTextField wrapper for default maximum count.
     * @param buttonType Array of AbstractButtons wrapper for type extension.
     */
    public IExplorerService(String name, javax.swing.JButton buttonStart, javax.swing.JDialog dialogStart, javax.swing.JButton buttonStop, javax.swing.JButton buttonPause, javax.swing.JComboBox comboBox, javax.swing.JDialog dialogPeriod, javax.swing.AbstractButton buttonHold, javax.swing.AbstractButton buttonSet,
            JTree tree, JTable table, javax.swing.JButton buttonRefresh, javax.swing.JButton buttonOpen, javax.swing.JButton buttonOpenLocal, javax.swing.JDialog dialogOptions, javax.swing.JTextField textDir, javax.swing.JFormattedTextField textSize, javax.swing.JFormattedTextField textMax, javax.swing.AbstractButton[] buttonType) {
        super(ExplorerServiceMBean.class, name, buttonStart, dialogStart, buttonStop, buttonPause, comboBox, dialogPeriod, buttonHold, buttonSet);
        this.tree = tree;
        // The tree and table must carry DefaultTreeModel and IExplorerModel models with an
        // IExplorerNode root, or these casts throw ClassCastException.
        this.model = (DefaultTreeModel) tree.getModel();
        this.root = (IExplorerNode) model.getRoot();
        this.table = table;
        this.fileModel = (IExplorerModel) table.getModel();
        tree.addTreeSelectionListener(this);
        tree.addTreeExpansionListener(this);
        table.getSelectionModel().addListSelectionListener(this);
        this.buttonRefresh = buttonRefresh;
        this.buttonRefresh.addActionListener(this);
        this.buttonOpen = buttonOpen;
        // Both open buttons stay disabled until a table row is selected.
        buttonOpen.setEnabled(false);
        this.buttonOpen.addActionListener(this);
        this.buttonOpenLocal = buttonOpenLocal;
        this.buttonOpenLocal.setEnabled(false);
        this.buttonOpenLocal.addActionListener(this);
        this.dialog = dialogOptions;
        // The options dialog's content pane must be a JOptionPane, because actionPerformed reads
        // the user's choice from it.
        this.optionPane = (javax.swing.JOptionPane) dialogOptions.getContentPane();
        optionPane.addPropertyChangeListener(this);
        this.textDir = textDir;
        this.textSize = textSize;
        this.textMax = textMax;
        this.buttonType = buttonType;
        // Refreshes the options dialog's look before the inherited UI update.
        updateUI();
    }

    public void valueChanged(TreeSelectionEvent e) {
        // With no selection the root folder is listed, so clearing the selection still shows
        // files.
        IExplorerNode node = (IExplorerNode) tree.getLastSelectedPathComponent();
        if (node == null) {
            node = root;
        }
        try {
            // pc is the inherited period control; the listing is filtered by the extensions from
            // getType().
            fileModel.setData(listFiles(node.dir, pc, getType()));
        } catch (Exception x) {
            Start.logger.log(Level.SEVERE, x.getMessage(), x);
        }
    }

    public void valueChanged(ListSelectionEvent e) {
        // Ignores intermediate events while a selection is still being dragged, so the clipboard
        // and button states change once per final selection.
        if (e.getValueIsAdjusting()) {
            return;
        }
        // getSelectedRow returns -1 when no row is selected.
        if (table.getSelectedRow() == -1) {
            buttonOpen.setEnabled(false);
            buttonOpenLocal.setEnabled(false);
        } else {
            buttonOpen.setEnabled(true);
            // Column 0 holds the ExplorerFile object itself, which carries both the URL and the
            // local file.
            ExplorerFile file = (ExplorerFile) table.getValueAt(table.getSelectedRow(), 0);
            // copy the selected URL to the clipboard
            javax.swing.text.JTextComponent c = new javax.swing.JTextField(file.url);
            // copy() only copies selected text, so the whole field is selected first.
            c.selectAll();
            c.copy();
            // Open local is enabled only when the selected row's file exists on disk.
            buttonOpenLocal.setEnabled(file.file.exists());
        }
    }

    protected void hold() {
        super.hold();
        // Hides the table and disables refresh and the tree while a listing runs; set() restores
        // them.
        buttonRefresh.setEnabled(false);
        tree.setEnabled(false);
        table.setVisible(false);
    }

    public void actionPerformed(ActionEvent e) {
        Object source = e.getSource();
        if (source == buttonOpen) {
            try {
                java.awt.Desktop.getDesktop().browse(new java.net.URI(((ExplorerFile) table.getValueAt(table.getSelectedRow(), 0)).url));
            } catch (Exception x) {
                Start.logger.log(Level.SEVERE, x.getMessage(), x);
            }
        } else if (source == buttonRefresh) {
            // Collapsing and re-expanding row 0 fires treeExpanded for the root, which rebuilds
            // its children from disk.
            tree.collapseRow(0);
            tree.expandRow(0);
        } else if (source == buttonOpenLocal) {
            String address = ((ExplorerFile) table.getValueAt(table.getSelectedRow(), 0)).file.getAbsolutePath();
            // Builds a file URI path: separators become '/', and '%' is escaped first so the %20
            // and %23 added next are not escaped twice. For example C:\My Docs\a#1 becomes
            // C:/My%20Docs/a%231.
            address = address.replace(java.io.File.separatorChar, '/').replace("%", "%25").replace(" ", "%20").replace("#", "%23");
            try {
                java.awt.Desktop.getDesktop().browse(new java.net.URI("file:" + address));
            } catch (java.io.IOException ex) {
                // If browse fails with an I/O error, the button is disabled until the next row
                // selection sets it again.
                buttonOpenLocal.setEnabled(false);
            } catch (java.net.URISyntaxException ex) {
                try {
                    // If the escaped path still is not a valid URI, the bare path is tried before
                    // giving up.
                    java.awt.Desktop.getDesktop().browse(new java.net.URI(address));
                } catch (Exception x) {
                    Start.logger.finer(x.getMessage());
                    buttonOpenLocal.setEnabled(false);
                }
            }
        } else {
            // Any other action source opens the options dialog, which is pre-filled from the
            // current service options.
            ExplorerService service = (ExplorerService) getOptions();
            textDir.setText(service.path);
            textSize.setValue(service.getSize());
            textMax.setValue(service.getMax());
            dialog.setLocationRelativeTo(dialog.getOwner());
            dialog.setVisible(true);
            // The pane's value is read right after setVisible returns, so this depends on the
            // dialog blocking until it is closed.
            Object value = optionPane.getValue();
            if (value == javax.swing.JOptionPane.UNINITIALIZED_VALUE) {
                return;
            }
            // Resets the value so the next showing does not see this choice again.
            optionPane.setValue(javax.swing.JOptionPane.UNINITIALIZED_VALUE);
            // Cancel or closing the dialog discards the edits; the value must be an Integer option
            // code.
            if (((Integer) value).intValue() != javax.swing.JOptionPane.OK_OPTION) {
                return;
            }
            service.path = textDir.getText();
            // The formatted fields must hold Long values, or these casts throw ClassCastException.
            service.setSize((Long) textSize.getValue());
            service.setMax((Long) textMax.getValue());
            try {
                setAttribute("options", service);
            } catch (Exception x) {
                Start.logger.log(Level.SEVERE, x.getMessage(), x);
            }
        }
    }

    protected void set() {
        super.set();
        // isDirExists is inherited state: when the folder is missing, the tree stays disabled and
        // is emptied down to its root.
        buttonRefresh.setEnabled(isDirExists);
        tree.setEnabled(isDirExists);
        if (!isDirExists) {
            root.removeAllChildren();
            model.reload();
        }
        table.setVisible(true);
    }

    public void updateUI() {
        SwingUtilities.updateComponentTreeUI(dialog);
        super.updateUI();
    }

    public void treeExpanded(TreeExpansionEvent event) {
        hold();
        // hold() runs first so the user cannot act on the tree while its children are replaced.
        final IExplorerNode node = (IExplorerNode) event.getPath().getLastPathComponent();
        // The rebuild is queued on the event thread to run after this expansion event has been
        // handled.
        SwingUtilities.invokeLater(new Runnable() {

            public void run() {
                // Old children are dropped first, so each expansion rebuilds from disk rather than
                // adding duplicates.
                node.removeAllChildren();
                model.reload(node);
                try {
                    File[] files = select(node.dir, pc, getType());
                    if (files != null) {
                        for (File folder : files) {
                            Thread.yield();
                            node.add(new IExplorerNode(folder, null));
                            // The model is reloaded after each folder, so the tree grows entry by
                            // entry.
                            model.reload(node);
                        }
                    }
                } catch (Exception x) {
                    Start.logger.log(Level.SEVERE, x.getMessage(), x);
                }
                // A failed listing gives the tree back too.
                set();
            }
        });
    }

    /**
     * Collapsing keeps the children; the next expansion rebuilds them anyway.
     */
    public void treeCollapsed(TreeExpansionEvent event) {
    }

    public File[] select(File folder, PeriodControl pc, String[] type) throws Exception {
        // Delegates to the managed element; the folders it returns become child nodes in
        // treeExpanded.
        return ((ExplorerServiceMBean) melement).select(folder, pc, type);
    }

    public ExplorerFile[] listFiles(File folder, PeriodControl pc, String[] type) throws Exception {
        return ((ExplorerServiceMBean) melement).listFiles(folder, pc, type);
    }

    /**
     * Collects the action commands of the selected extension buttons; the result is an empty array
     * when none is selected.
     */
    private String[] getType() {
        List<String> list = new ArrayList<String>();
        for (AbstractButton button : buttonType) {
            if (button.isSelected()) {
                list.add(button.getActionCommand());
            }
        }
        return list.toArray(new String[0]);
    }
}
