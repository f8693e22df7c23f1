/*
 * Shows a dialog that lists configuration types read from the directory service under
 * /mx/configTypes/, with a type tree on the left and read-only tabs of loaded type definitions on
 * the right. The constructor builds the whole tree model once. It groups each directory's elements
 * under folder nodes by the prefix before their first underscore and keeps siblings sorted by
 * name. maInitialize then adds the menu bar, hides the root and wires double-click, so that a
 * leaf's definition is loaded through the selected workspace window's config server into a new or
 * an existing tab. TypeModel is the user object of every node and is what both the renderer and
 * the click handler read.
 */
package com.bradetec.ma.gui;

import com.bradetec.ma.gui.util.JMADialog;
import com.bradetec.ma.gui.util.JMAFrame;
import com.bradetec.ma.gui.util.ResourceManager;
import com.bradetec.mf.common.IDirectoryAdminService;
import com.bradetec.mf.common.config.IElementIdentity;
import com.bradetec.mf.common.dirconfig.IDirIdentity;
import com.bradetec.mx.config.ConfigServerUtility;
import com.bradetec.mx.config.ConfigServiceException;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Enumeration;

import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

class JTypeManagerDialog extends JMADialog {
    private JTree m_tree = new JTree();
    private JSplitPane m_split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
    private JTabbedPane m_tab = new JTabbedPane();

    public JTypeManagerDialog(JMAFrame parentFrame, IDirectoryAdminService dirAdmin) {
        super(parentFrame, "typeManager");
        // The model is filled here, before maInitialize expands row 0; if listing the directory
        // fails, only the root and the types already built remain, and the stack trace is printed.
        m_tree.setModel(buildTreeModel(dirAdmin));
        m_tree.setCellRenderer(new TMCellRenderer());
    }

    public void maInitialize() {
        setJMenuBar(createMenuBar());
        // Row 0 is the root only while the root is still visible, so expanding it first keeps its
        // children shown once the next line hides the root.
        m_tree.expandRow(0);
        m_tree.setRootVisible(false);

        // add mouse listener for double-clicking
        m_tree.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent event) {
                // A popup trigger only prints a message; no menu is shown.
                if(event.isPopupTrigger()) {
                    System.out.println("Popup Menu");
                } else if (event.getClickCount() == 2) {
                    // getRowForLocation gives -1 when the click misses every row, and the next
                    // check ignores that case.
                    int selRow = m_tree.getRowForLocation(event.getX(),event.getY());
                    if (selRow >= 0) {
                        TreePath path = m_tree.getPathForRow(selRow);
                        TypeModel tm = (TypeModel) ((DefaultMutableTreeNode) path.getLastPathComponent()).getUserObject();
                        // The root and folder nodes have a null type, so double-clicking them does
                        // nothing; only leaves open a tab.
                        if (tm.m_type == null) {
                            return;
                        }
                        // Tabs are keyed by type name and directory, so a type that is already
                        // open is selected again rather than opened twice.
                        int tnum = -1;
                        for (int t = 0; t < m_tab.getTabCount(); t++) {
                            if (m_tab.getTitleAt(t).equals(tm.m_name) && tm.m_version.equals(m_tab.getToolTipTextAt(t))) {
                                tnum = t;
                                break;
                            }
                        }
                        if (tnum >= 0) {
                            m_tab.setSelectedIndex(tnum);
                        } else {
                            JTextArea ta = new JTextArea();
                            ta.setEditable(false);
                            try {
                                // The version argument is the leaf's directory name; if loading
                                // fails, the stack trace is printed and the tab is still added
                                // with an empty text area.
                                ta.setText(MgmtConsole.getMgmtConsole().getSelectedWorkspaceWindow().getContext().getConfigContext().getConfigServer().loadConfigType(tm.m_name, tm.m_version).toString());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // The tooltip carries m_version so that the lookup loop above can
                            // match this tab later.
                            m_tab.addTab(tm.m_name, ResourceManager.getTypeIcon(tm.m_type), new JScrollPane(ta), tm.m_version);
                            m_tab.setSelectedIndex(m_tab.getTabCount() - 1);
                        }
                    }
                }
            }
        });

        // set up split pane
        m_split.setLeftComponent (new JScrollPane(m_tree));
        m_split.setRightComponent (m_tab);

        // layout
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(m_split, BorderLayout.CENTER);
    }

    public void maCleanup() {
    }

    /**
     * User object of every tree node: m_name is the label and the sort key, m_type is null for the
     * root and for folder nodes and equals the element name for leaves, and m_version holds a
     * leaf's directory name.
     */
    class TypeModel {
        public String m_name;
        public String m_type;
        public String m_version;

        public TypeModel() {
            this("Root", null);
        }

        public TypeModel (String name, String type) {
            this(name, type, null);
        }

        public TypeModel (String name, String type, String version) {
            m_name = name;
            m_type = type;
            m_version = version;
        }

        public String toString() {
            StringBuffer result = new StringBuffer();
            result.append("TypeModel : ");
            result.append(m_name);
            return result.toString();
        }
    }

    class TMCellRenderer extends DefaultTreeCellRenderer {
        public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
            // The superclass sets colours, selection and the default leaf or folder icon; the text
            // it derives from toString is then replaced with the bare m_name.
            JLabel ret = (JLabel) super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
            TypeModel tm = (TypeModel) ((DefaultMutableTreeNode) value).getUserObject();

            if (tm != null) {
                ret.setText(tm.m_name);
                // Folder nodes keep the default icon, while typed leaves get their type's icon.
                if (tm.m_type != null) {
                    ret.setIcon(ResourceManager.getTypeIcon(tm.m_type));
                }
            }
            return ret;
        }
    }

    private JMenuBar createMenuBar() {
        JMenuBar mbar = new JMenuBar();
        // file menu
        JMenu fileMenu = new JMenu("File");
        JMenuItem fImport = new JMenuItem("Import...");
        JMenuItem fExport = new JMenuItem("Export...");
        JMenuItem fClose = new JMenuItem("Close");

        fImport.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                JFileChooser importer = new JFileChooser();
                importer.setApproveButtonText("OK");
                if (importer.showOpenDialog(JTypeManagerDialog.this) == JFileChooser.APPROVE_OPTION) {
                    String fname = importer.getSelectedFile().getPath();
                    // The import goes through the directory service of the selected workspace
                    // window's connection.
                    WorkspaceWindow theWindow = ((MgmtConsole) getParent()).getSelectedWorkspaceWindow();
                    ConfigServerUtility util = null;
                    try {
                        util = new ConfigServerUtility();
                        util.connect(theWindow.getContext().getConnectionInfo().getDirectoryService(), true);
                        util.importType(fname, "http://www.bradetec.com/sonicmf", true);
                    } catch (ConfigServiceException cse) {
                        cse.printStackTrace();
                        Exception lse = cse.getLinkedException();
                        if (lse != null) {
                            lse.printStackTrace();
                            if (lse instanceof  ConfigServiceException) {
                                ((ConfigServiceException) lse).getLinkedException().printStackTrace();
                            }
                        }
                    } finally {
                        // util is null only if its constructor threw; otherwise the connection is
                        // closed whether or not the import succeeded, including when connect
                        // itself failed.
                        if (util != null) {
                            try {
                                util.disconnect();
                            } catch (ConfigServiceException e2) {
                                e2.printStackTrace();
                            }
                        }
                    }
                }
            }
        });

        fExport.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
            }
        });

        fileMenu.add(fImport);
        fileMenu.add(fExport);
        fileMenu.addSeparator();
        fileMenu.add(fClose);

        // edit menu
        JMenu editMenu = new JMenu("Edit");
        JMenuItem eDelete = new  JMenuItem("Delete");
        eDelete.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
            }
        });
        editMenu.add(eDelete);

        mbar.add(fileMenu);
        mbar.add(editMenu);
        return mbar;
    }

    /**
     * Example: a directory /mx/configTypes/T whose elements are X_A and Y gives a node T holding a
     * folder X, which holds the leaf X_A, followed by the leaf Y. Each leaf is typed by its own
     * element name and tagged with directory T.
     */
    private TreeModel buildTreeModel(IDirectoryAdminService dirAdmin) {
        DefaultTreeModel model = new DefaultTreeModel(new DefaultMutableTreeNode(new TypeModel()));

        String dirName, name, subElName;
        String root = "/mx/configTypes/";
        int ndx;
        try {
            // list type directories top level
            IDirIdentity[] topTypes = dirAdmin.listDirectories(root);
            MutableTreeNode parent = (MutableTreeNode) model.getRoot();
            DefaultMutableTreeNode typeNode;
            for (int i = 0; i < topTypes.length; i++) {
                dirName = topTypes[i].getName();
                // Keeps the text after the last slash; a name with no slash is kept whole, because
                // lastIndexOf gives -1 and substring then starts at 0.
                name = dirName.substring(dirName.lastIndexOf('/') + 1);
                typeNode = new DefaultMutableTreeNode(new TypeModel(name, null), true);
                // top level types
                IElementIdentity[] versions = dirAdmin.listElements(dirName);
                for (int j = 0; j < versions.length; j++) {
                    subElName = versions[j].getName();
                    subElName = subElName.substring(subElName.lastIndexOf('/') + 1);

                    MutableTreeNode mparent = typeNode;
                    // see if this is a child
                    ndx = subElName.indexOf('_');
                    // ndx > 0 leaves names with no underscore, and names that start with one,
                    // directly under the type node.
                    if (ndx > 0) {
                        mparent = getParentWithName(model, typeNode, subElName.substring(0, ndx));
                    }
                    // Leaves are created with allowsChildren false, which is how getParentWithName
                    // tells them apart from folders of the same name.
                    model.insertNodeInto(new DefaultMutableTreeNode(new TypeModel(subElName, subElName, name), false), mparent, findInsertPosition(mparent, subElName));
                }
                model.insertNodeInto(typeNode, parent, findInsertPosition(parent, name));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return model;
    }

    /**
     * Returns the first child that allows children and has the given name, or else creates a
     * folder node, sorts it in and returns it, so all elements that share a prefix land in one
     * folder.
     */
    private MutableTreeNode getParentWithName(DefaultTreeModel model, MutableTreeNode parent, String name) {
        Enumeration children = parent.children();
        DefaultMutableTreeNode child;
        while (children.hasMoreElements()) {
            child = (DefaultMutableTreeNode) children.nextElement();
            if (child.getAllowsChildren() && ((TypeModel) child.getUserObject()).m_name.equals(name)) {
                 return child;
            }
        }
        child = new DefaultMutableTreeNode(new TypeModel(name, null));
        model.insertNodeInto(child, parent, findInsertPosition(parent, name));
        return child;
    }

    /**
     * Returns the index of the first child whose name sorts after name by case-sensitive
     * compareTo, or the child count to append. Example: with children A and C, name B gives 1 and
     * name D gives 2; an equal name goes after its match.
     */
    private int findInsertPosition(MutableTreeNode parent, String name) {
        int pos = -1;
        for (int i = 0; i < parent.getChildCount(); i++) {
            TypeModel cm =  (TypeModel) ((DefaultMutableTreeNode) parent.getChildAt(i)).getUserObject();
            if (cm.m_name.compareTo(name) > 0) {
                pos = i;
                break;
            }
        }
        if (pos == -1) {
            return parent.getChildCount();
        } else {
            return pos;
        }
    }
}
