/*
 * Makes the tree's in-place editor show the icon chosen by the edited DynamicTreeNode instead of
 * the renderer's default leaf or folder icon.
 */
package modelobjects.util.swing;

import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellEditor;

//--............................................................................

/**
 * TreeCellEditor that uses the icon provided by the node when editing.
 *
 */
public class DynamicTreeCellEditor 
                extends DefaultTreeCellEditor {

    //--------------------------------------------------------------------------
    //--------------------------------------------------------------------------

    public DynamicTreeCellEditor (JTree tree, DynamicTreeCellRenderer renderer) {
        super (tree, renderer);
    }

    //--------------------------------------------------------------------------
    //--------------------------------------------------------------------------

    public Component getTreeCellEditorComponent(JTree tree, 
                    Object value, boolean isSelected, boolean expanded,
                    boolean leaf, int row) {
        Component comp = super.getTreeCellEditorComponent(tree, value,
                                                isSelected, expanded,
                                                leaf, row);
        // The superclass call has just chosen the inherited editingIcon from the renderer, so it
        // is overwritten here afterwards. The cast requires every edited value to be a
        // DynamicTreeNode, and the focus argument is always passed as true.
        DynamicTreeNode node = (DynamicTreeNode)value;
        editingIcon = node.getNodeIcon(isSelected, expanded, leaf, true);
        return comp;
    }

}
