package com.bradetec.ma.gui.action;

import com.bradetec.ma.gui.util.BasicPluginAction;
import com.bradetec.ma.gui.util.Helper;
import com.bradetec.ma.plugin.IPlugin;

import java.awt.event.ActionEvent;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * Selects and expands the folder in the workspace tree
 */
public class FolderPluginExpandAction extends BasicPluginAction
{
    /**
     * Creates a new <code>FolderPluginExpandAction</code> representing the
     * given plugin.
     * @param plugin The selected plugin
     */
    public FolderPluginExpandAction(IPlugin plugin)
    {
        super(plugin, "folder.expand");
    }

    /**
     * Performs an action on the given plugin
     * @param e The press event.
     */
    public void actionPerformed(ActionEvent e)
    {
        // The tree is changed through Helper.invoke, so the selection and expand calls go through
        // that helper rather than straight from the caller.
        Helper.invoke(new Runnable()
        {
            public void run()
            {
                JTree tree = getPlugin().getPluginContext().getWorkspace().getSelectedWorkspacePanel().getTree();
                // The plugin must be a tree node itself; the path is built from its ancestors.
                DefaultMutableTreeNode node = (DefaultMutableTreeNode)getPlugin();
                TreePath path = new TreePath(node.getPath());

                tree.setSelectionPath(path);
                tree.expandPath(path);
            }
        });
    }
}
