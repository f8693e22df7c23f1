package com.bradetec.ma.gui.runtime.notifications;

import com.bradetec.ma.gui.runtime.notifications.model.Node;
import com.bradetec.ma.gui.runtime.util.AbstractNode;
import com.bradetec.ma.gui.runtime.util.AbstractParentNode;
import com.bradetec.ma.gui.util.ExtendedImageIcon;
import com.bradetec.ma.gui.util.ResourceManager;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * This class can paint nodes in notification category tree.
 */
public final class NotificationsTreeCellRenderer extends DefaultTreeCellRenderer {

    /**
     * Alert icon, used as the base icon for notification nodes.
     */
    private static final Icon ALERT_ICON = ResourceManager.getIcon(NotificationsTreeCellRenderer.class, "Alert");
    /**
     * Watch icon in overlay, used to represent the watch icon.
     */
    private static final Icon WATCH_ICON = ResourceManager.getIcon(NotificationsTreeCellRenderer.class, "watchoverlay");
    /**
     * Green Plus icon in overlay, used to represent the Green Plus icon.
     */
    private static final Icon GREENPLUS_ICON = ResourceManager.getIcon(NotificationsTreeCellRenderer.class, "GreenPlus");
    /**
     * Amber plus icon in overlay, used to represent the amber plus icon.
     */
    private static final Icon AMBERPLUS_ICON = ResourceManager.getIcon(NotificationsTreeCellRenderer.class, "AmberPlus");

    /**
     * Constructor.
     */
    NotificationsTreeCellRenderer() {
    }

    /**
     * Decide which icon (with overlay) is used to represent the given node.
     *
     * @param tree the tree holding the node.
     * @param value the tree node.
     * @param bSelected whether or not the node is selected.
     * @param bExpanded whether or not the node is expanded.
     * @param bLeaf whether or not the node is a leaf.
     * @param row row.
     * @param bHasFocus whether or not the node has focus.
     *
     * @return an instance of <code>Component</code>.
     */
    @Override
    public Component getTreeCellRendererComponent(
        JTree tree,
        Object value,
        boolean bSelected,
        boolean bExpanded,
        boolean bLeaf,
        int row,
        boolean bHasFocus) {

        Component component =
            super.getTreeCellRendererComponent(tree, value, bSelected, bExpanded, bLeaf, row, bHasFocus);
        // A new icon is built on every call so overlays never build up on the shared static
        // ALERT_ICON.
        ExtendedImageIcon icon = new ExtendedImageIcon(ALERT_ICON);
        if (value instanceof Node) {
            JLabel label = (JLabel) component;
            label.setIcon(icon);
        }
        // The cast assumes every value is an AbstractNode; any other value, including null, throws
        // ClassCastException.
        if (((AbstractNode) value).isEnabled()) {
            if (value instanceof com.bradetec.ma.gui.runtime.notifications.model.Node) {
                // Overlays go onto the same icon object already set on the label, so they show
                // even though they are added after setIcon.
                icon.addOverlay(WATCH_ICON);
            } else {
                // Only non-Node values get a plus overlay; the icon is set on the label here so
                // the overlay is shown.
                icon.addOverlay(GREENPLUS_ICON);
                ((JLabel) component).setIcon(icon);
            }
        } else if ((value instanceof AbstractParentNode) && ((AbstractParentNode) value).isDescendantEnabled()) {
            // A disabled parent with an enabled descendant gets amber; a disabled node with no
            // enabled descendant gets no overlay.
            icon.addOverlay(AMBERPLUS_ICON);
            ((JLabel) component).setIcon(icon);
        }

        return component;
    }
}
