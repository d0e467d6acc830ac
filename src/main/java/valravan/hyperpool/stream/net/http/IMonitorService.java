/*
 * Shows live HTTP streams in a Swing tree grouped as root, then client, then an optional host,
 * then the stream item, and lets the user break selected streams. A full list arrives through
 * currentNotification and is added to the tree. Single events arrive through otherNotification:
 * "client", "open", "end" and any other kind insert, move, mark or remove nodes. Items without a
 * host sit directly under their client. An open with a host moves the item under a host node, and
 * its end moves it back with its name cleared. Nodes are matched by equals on their user objects.
 */
package valravan.hyperpool.stream.net.http;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.logging.Level;

import javax.swing.JButton;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

import valravan.hyperpool.IService;
import valravan.hyperpool.Start;

public class IMonitorService extends IService implements MonitorServiceMBean, TreeSelectionListener, ActionListener {
    private JTree tree;
    private JButton buttonClose;
    private DefaultTreeModel model;
    private DefaultMutableTreeNode root;

    /**
     * Creates new wrapper for HTTP-monitor service.
     * 
     * @param name MBean ObjectName.
     * @param tree JTree wrapper to tree-model of streams.
     * @param buttonClose JButton wrapper to close action.
     */
    public IMonitorService(String name, JTree tree, JButton buttonClose) {
        super(MonitorServiceMBean.class, name);
        this.tree = tree;
        this.buttonClose = buttonClose;
        model = (DefaultTreeModel) tree.getModel();
        root = (DefaultMutableTreeNode) model.getRoot();
        tree.addTreeSelectionListener(this);
        // Disabled until a node is selected.
        buttonClose.setEnabled(false);
        buttonClose.addActionListener(this);
    }

    public void valueChanged(TreeSelectionEvent e) {
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) tree.getLastSelectedPathComponent();
        // Enabled for any selected node except a root with no children; closing the root breaks
        // every stream below it.
        buttonClose.setEnabled(node != null && (node != root || node.getChildCount() > 0));
    }

    public void actionPerformed(ActionEvent e) {
        // Relies on the button being enabled only while a node is selected.
        close((DefaultMutableTreeNode) tree.getLastSelectedPathComponent());
    }

    /**
     * Walks the subtree depth first, children before the node itself. It removes no nodes, so the
     * index walk over children stays valid.
     */
    private void close(DefaultMutableTreeNode node) {
        int i = 0;
        while (i < node.getChildCount()) {
            close((DefaultMutableTreeNode) node.getChildAt(i));
            i++;
        }
        Object obj = node.getUserObject();
        if (obj instanceof MonitorItem) {
            try {
                // Each stream is identified to the service by its MonitorItem hash code, boxed as
                // an Integer.
                setAttribute("break", Integer.valueOf(((MonitorItem) obj).hashCode()));
            } catch (Exception x) {
                Start.logger.log(Level.SEVERE, x.getMessage(), x);
            }
        }
    }

    protected void currentNotification(String kind, Object obj) {
        DefaultMutableTreeNode node, newnode;
        // obj must be a List whose elements are all MonitorItem; client and host nodes are created
        // the first time they are needed.
        for (Object item : (List) obj) {
            node = getNode(root, ((MonitorItem) item).client);
            if (node == null) {
                node = new DefaultMutableTreeNode(((MonitorItem) item).client);
                model.insertNodeInto(node, root, root.getChildCount());
                tree.expandPath(new javax.swing.tree.TreePath(root.getPath()));
            }
            // An item with no host is placed directly under its client node.
            if (((MonitorItem) item).host == null) {
                newnode = new DefaultMutableTreeNode(item);
                model.insertNodeInto(newnode, node, node.getChildCount());
                tree.expandPath(new javax.swing.tree.TreePath(node.getPath()));
                continue;
            }
            newnode = getNode(node, ((MonitorItem) item).host);
            if (newnode == null) {
                newnode = new DefaultMutableTreeNode(((MonitorItem) item).host);
                model.insertNodeInto(newnode, node, node.getChildCount());
                tree.expandPath(new javax.swing.tree.TreePath(node.getPath()));
            }
            // node is reused here for the new item node, which goes under the host node.
            node = new DefaultMutableTreeNode(item);
            model.insertNodeInto(node, newnode, newnode.getChildCount());
            tree.expandPath(new javax.swing.tree.TreePath(newnode.getPath()));
        }
    }

    protected void otherNotification(String kind, Object obj) {
        // A new stream for a client is always placed directly under the client node, since its
        // host is not handled in this branch.
        if (kind.equals("client")) {
            DefaultMutableTreeNode node = getNode(root, ((MonitorItem) obj).client);
            if (node == null) {
                node = new DefaultMutableTreeNode(((MonitorItem) obj).client);
                model.insertNodeInto(node, root, root.getChildCount());
                tree.expandPath(new javax.swing.tree.TreePath(root.getPath()));
            }
            DefaultMutableTreeNode newnode = new DefaultMutableTreeNode(obj);
            model.insertNodeInto(newnode, node, node.getChildCount());
            tree.expandPath(new javax.swing.tree.TreePath(node.getPath()));
        } else if (kind.equals("open")) {
            DefaultMutableTreeNode node = getNode(root, ((MonitorItem) obj).client);
            if (node == null) {
                return;
            }
            // The item is found by equals among the client's direct children; if it is absent, the
            // event is ignored.
            DefaultMutableTreeNode newnode = getNode(node, obj);
            if (newnode == null) {
                return;
            }
            if (((MonitorItem) obj).host == null) {
                // Without a host, the stored object is replaced by the newer one and only
                // repainted.
                newnode.setUserObject(obj);
                model.nodeChanged(newnode);
            } else {
                // move the item under its host node
                model.removeNodeFromParent(newnode);
                DefaultMutableTreeNode hostnode = getNode(node, ((MonitorItem) obj).host);
                if (hostnode == null) {
                    hostnode = new DefaultMutableTreeNode(((MonitorItem) obj).host);
                    model.insertNodeInto(hostnode, node, node.getChildCount());
                    tree.expandPath(new javax.swing.tree.TreePath(node.getPath()));
                }
                // A new tree node is made for the item rather than reusing the removed one.
                newnode = new DefaultMutableTreeNode(obj);
                model.insertNodeInto(newnode, hostnode, hostnode.getChildCount());
                tree.expandPath(new javax.swing.tree.TreePath(hostnode.getPath()));
            }
        } else if (kind.equals("end")) {
            DefaultMutableTreeNode node = getNode(root, ((MonitorItem) obj).client);
            if (node == null) {
                return;
            }
            if (((MonitorItem) obj).host == null) {
                DefaultMutableTreeNode newnode = getNode(node, obj);
                if (newnode == null) {
                    return;
                }
                ((MonitorItem) newnode.getUserObject()).name = null;
                model.nodeChanged(newnode);
            } else {
                DefaultMutableTreeNode hostnode = getNode(node, ((MonitorItem) obj).host);
                if (hostnode == null) {
                    return;
                }
                DefaultMutableTreeNode newnode = getNode(hostnode, obj);
                if (newnode == null) {
                    return;
                }
                model.removeNodeFromParent(newnode);
                // An empty host node is removed, so only hosts with live items remain.
                if (hostnode.getChildCount() == 0) {
                    model.removeNodeFromParent(hostnode);
                }
                // move the finished item back under its client node
                ((MonitorItem) obj).name = null;
                newnode = new DefaultMutableTreeNode(obj);
                model.insertNodeInto(newnode, node, node.getChildCount());
                tree.expandPath(new javax.swing.tree.TreePath(node.getPath()));
            }
        } else {
            // Any other kind removes the item, whether it sits directly under its client or under
            // a host. An emptied client node is removed too.
            DefaultMutableTreeNode node = getNode(root, ((MonitorItem) obj).client);
            if (node == null) {
                return;
            }
            DefaultMutableTreeNode newnode = getNode(node, obj);
            if (newnode == null) {
                DefaultMutableTreeNode hostnode = getNode(node, ((MonitorItem) obj).host);
                if (hostnode == null) {
                    return;
                }
                newnode = getNode(hostnode, obj);
                if (newnode == null) {
                    return;
                }
                model.removeNodeFromParent(newnode);
                if (hostnode.getChildCount() == 0) {
                    model.removeNodeFromParent(hostnode);
                }
            } else {
                model.removeNodeFromParent(newnode);
            }
            if (node.getChildCount() == 0) {
                model.removeNodeFromParent(node);
            }
        }
    }

    private DefaultMutableTreeNode getNode(DefaultMutableTreeNode parent, Object o) {
        // Scans children from last to first, so when several children are equal, the most recently
        // added one is returned; returns null when none matches.
        int i = parent.getChildCount() - 1;
        DefaultMutableTreeNode node;
        while (i >= 0) {
            node = (DefaultMutableTreeNode) parent.getChildAt(i);
            if (node.getUserObject().equals(o)) {
                return node;
            }
            i--;
        }
        return null;
    }
}
