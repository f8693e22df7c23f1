/*
 * Renders each tree cell with the text and icon the node computes for its selection, expansion,
 * leaf and focus state, and keeps the default rendering for a null value.
 */
package modelobjects.util.swing;

import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

//--............................................................................

/**
 * A TreeCellRenderer that uses the DynamicTreeNode getNodeString() and getNodeIcon()
 * methods.
 *
 */

public class DynamicTreeCellRenderer 
                extends DefaultTreeCellRenderer {

    //--------------------------------------------------------------------------
    // DynamicTreeCellRenderer implementation
    //--------------------------------------------------------------------------

    public Component getTreeCellRendererComponent(JTree tree,
            Object value, boolean isSelected, boolean expanded,
            boolean leaf, int row, boolean hasFocus) {
        DynamicTreeCellRenderer dr = (DynamicTreeCellRenderer)
                super.getTreeCellRendererComponent(tree, value, isSelected, 
                                    expanded, leaf, row, hasFocus);
        // The superclass returns this renderer after setting the text from toString and a default
        // icon; both are then replaced by the node's own. Any non-null value must be a
        // DynamicTreeNode, or the cast fails.
        if (value != null) {
            DynamicTreeNode node = (DynamicTreeNode)value;
            dr.setText(node.getNodeString(isSelected, expanded, leaf, hasFocus));
            dr.setIcon(node.getNodeIcon(isSelected, expanded, leaf, hasFocus));
        }
        return dr;
    }

}
