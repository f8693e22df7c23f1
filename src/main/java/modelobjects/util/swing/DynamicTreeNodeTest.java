/*
 * Builds a demo window with a file tree on the left and a DirectoryFileTable on the right, rooted
 * at the directory given on the command line. Selecting a tree node sends that node's file to the
 * table when it is a directory, and clears the table otherwise. The Refresh button asks the root
 * node to recompute its children against the tree's own model, so the tree view picks up file
 * system changes.
 */
package modelobjects.util.swing;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * A simple demo of a JTree that uses a DynamicTreeNode to dynamically
 * build a JTree of a file system. A DirectoryFileTable is also provided
 * to make a table of the contents of the current selected directory
 * in the tree.
 */
public class DynamicTreeNodeTest extends JFrame implements ActionListener, TreeSelectionListener {

    DirectoryFileTreeNode rootNode;
    JTree tree;
    DirectoryFileTable table;
    JButton refreshButton;

    public DynamicTreeNodeTest(File root) {
        super("DynamicTreeNode Test");

        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        setBounds(200,200,800,500);

        table = new DirectoryFileTable();
        table.setRowHeight(table.getRowHeight()+3);

        rootNode = new DirectoryFileTreeNode(root, true);

        // The JTree(TreeNode) constructor wraps the root in a DefaultTreeModel, which is why
        // actionPerformed can cast getModel() to DefaultTreeModel.
        tree = new JTree(rootNode);
        // Single selection keeps getSelectionPath in valueChanged tied to the one node the user
        // picked.
        tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        tree.setShowsRootHandles(false);
        tree.setCellRenderer( new DynamicTreeCellRenderer() );
        tree.addTreeSelectionListener(this);

        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
        refreshButton = new JButton("Refresh");
        buttonPanel.add(refreshButton);
        refreshButton.addActionListener(this);

        JScrollPane scrollPane1 = new JScrollPane(tree);
        JScrollPane scrollPane2 = new JScrollPane(table);
        scrollPane1.getViewport().setBackground(tree.getBackground());
        scrollPane2.getViewport().setBackground(table.getBackground());

        JSplitPane splitter = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, scrollPane1, scrollPane2);
        splitter.setDividerLocation(200);

        getContentPane().add(buttonPanel, BorderLayout.NORTH);
        getContentPane().add(splitter, BorderLayout.CENTER);
    }

    public void actionPerformed(ActionEvent event) {
        if (event.getSource() == refreshButton) {
            // The model is passed so that removals and insertions fire model events and the
            // visible tree updates.
            rootNode.refresh(tree, (DefaultTreeModel)tree.getModel());
        }
    }

    public void valueChanged(TreeSelectionEvent event) {
        TreePath selectedPath = tree.getSelectionPath();
        // The path is null when the selection is cleared, and the table is emptied to match.
        if (selectedPath == null) {
            table.setDirectory(null);
            return;
        }
        DirectoryFileTreeNode currentNode = (DirectoryFileTreeNode) selectedPath.getLastPathComponent();
        // A node that reports no children is expanded explicitly to load whatever lies below its
        // file.
        if (currentNode.getChildCount() == 0) {
            tree.expandPath(selectedPath);      // make sure that we've got all the children below this file
        }

        File currentFile = currentNode.getFile();
        // Plain files leave the table empty, since it only lists directory contents.
        table.setDirectory( currentFile.isDirectory() ? currentFile : null );
    }

    public static void main(String[] args) throws Exception {
        // With no argument the tree starts at the current working directory.
        String rootPath = args.length == 0 ? "." : args[0];
        DynamicTreeNodeTest mainFrame = new DynamicTreeNodeTest( new File(rootPath) );
        mainFrame.setVisible(true);
    }

}
