package modelobjects.util.swing;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;

/**
 * A DefaultMutableTreeNode with children objects that are not
 * calculated until the parent's getChildCount or children()
 * method is called.
 */
public abstract class DynamicTreeNode extends DefaultMutableTreeNode {

    /**
     * Shared by all nodes; orders children by their toString in the default locale (see
     * getInsertIndex).
     */
    private static final Collator collator = Collator.getInstance();

    /**
     * True once computeChildren has been called and its children added.
     */
    protected boolean hasComputedChildren;

    /**
     * If true, then inserted children will be inserted such that
     * the collator's ordering is maintained.
     */
    protected boolean sortChildren = true;

    /**
     * Transient, so not serialized; each getter fetches the look-and-feel icon from UIManager
     * again while its field is null.
     */
    private transient Icon leafIcon, openIcon, closedIcon;

    public DynamicTreeNode(Object userObject, boolean allowsChildren) {
        super(userObject, allowsChildren);
    }

    /**
     * Subclass needs to implement this method to
     * compute and return the children; they are added
     * to this node by the caller.
     */
    protected abstract List computeChildren();

    /**
     * Nodes are equal when their user objects are equal. refresh relies on this, through
     * List.contains, to match freshly computed children with the ones already in the tree.
     */
    public boolean equals(Object obj) {
        if (!(obj instanceof DynamicTreeNode)) {
            return false;
        }
        DynamicTreeNode node = (DynamicTreeNode)obj;
        return getUserObject().equals(node.getUserObject());
    }

    /**
     * @return true if children will be automatically sorted when
     * inserted.
     * @see #setSortChildren
     */
    public boolean isSortChildren() {
        return sortChildren;
    }

    /**
     * Set whether children will be automatically sorted when
     * inserted.
     * @see #isSortChildren
     */
    public void setSortChildren(boolean sortChildren) {
        this.sortChildren = sortChildren;
    }

    /**
     * @return the icon for rendering this node.
     * @see javax.swing.JTree#getCellRenderer
     * @see javax.swing.JTree#setCellRenderer
     * @see javax.swing.plaf.basic.BasicTreeUI#getCellRenderer
     * @see javax.swing.tree.TreeCellRenderer#getTreeCellRendererComponent
     */
    public Icon getNodeIcon(boolean selected, boolean expanded, boolean leaf, boolean hasFocus) {
        // The choice depends on getAllowsChildren, not on the leaf argument, so a branch with no
        // children still shows an open or closed icon.
        return getAllowsChildren()
            ? (expanded ? getOpenIcon() : getClosedIcon())
            : getLeafIcon();
    }

    /**
     * @return a string for rendering this node. The label for the node
     * @see javax.swing.JTree#getCellRenderer
     * @see javax.swing.JTree#setCellRenderer
     * @see javax.swing.plaf.basic.BasicTreeUI#getCellRenderer
     * @see javax.swing.tree.TreeCellRenderer#getTreeCellRendererComponent
     */
    public String getNodeString(boolean selected, boolean expanded, boolean leaf, boolean hasFocus) {
        return toString();
    }

    /**
     * @return icon used when the node is a leaf.
     * @see javax.swing.tree.DefaultTreeCellRenderer#getLeafIcon
     */
    public Icon getLeafIcon() {
        if (leafIcon == null) {
            leafIcon = UIManager.getIcon("Tree.leafIcon");
        }
        return leafIcon;
    }

    /**
     * @return icon used when the node is an open branch.
     * @see javax.swing.tree.DefaultTreeCellRenderer#getOpenIcon
     */
    public Icon getOpenIcon() {
        if (openIcon == null) {
            openIcon = UIManager.getIcon("Tree.openIcon");
        }
        return openIcon;
    }

    /**
     * @return icon used when the node is a closed branch.
     * @see javax.swing.tree.DefaultTreeCellRenderer#getClosedIcon
     */
    public Icon getClosedIcon() {
        if (closedIcon == null) {
            closedIcon = UIManager.getIcon("Tree.closedIcon");
        }
        return closedIcon;
    }

    /**
     * Set the icon used when the node is a leaf.
     * @see javax.swing.tree.DefaultTreeCellRenderer#getLeafIcon
     */
    public void setLeafIcon(Icon newIcon) {
        leafIcon = newIcon;
    }

    /**
     * Set the icon used when the node is an open branch.
     * @see javax.swing.tree.DefaultTreeCellRenderer#getOpenIcon
     */
    public void setOpenIcon(Icon newIcon) {
        openIcon = newIcon;
    }

    /**
     * Set the icon used when the node is a closed branch.
     * @see javax.swing.tree.DefaultTreeCellRenderer#getClosedIcon
     */
    public void setClosedIcon(Icon newIcon) {
        closedIcon = newIcon;
    }

    /**
     * Drops all children (references) in memory, thus releasing the objects to garbage collection and
     * forcing the children to be recomputed the next time this.children or this.childCount is called.
     */
    public void releaseChildren() {
        // Clearing the flag makes the next getChildCount or children() call run computeChildren
        // again.
        if (hasComputedChildren) {
            removeAllChildren();
            hasComputedChildren = false;
        }
    }

    /**
     * Re-computes the children and make the changes visible in the tree.
     * This calls recursively for all previously computed children.
     */
    public void refresh(JTree tree, DefaultTreeModel treeModel) {
        // Branches never expanded are skipped; they will compute fresh children on first access
        // anyway.
        if (!hasComputedChildren) {
            return;
        }

        List newChildren = computeChildren();

        // remove children that are no longer valid
        for (int i = getChildCount()-1 ; i >= 0 ; i--) {
            // Walks from the end so removing a child does not shift the indices still to be
            // visited.
            DynamicTreeNode childNode = (DynamicTreeNode)getChildAt(i);
            if (!newChildren.contains(childNode)) {
                treeModel.removeNodeFromParent(childNode);
            }
        }

        // add new children
        for (int i = newChildren.size()-1; i >= 0; i--) {
            DynamicTreeNode newChild = (DynamicTreeNode)newChildren.get(i);
            // children is null until a first child is added. An existing equal child is kept and
            // the new instance dropped. The new child goes at its collator position, and the model
            // is told that index.
            if (children == null || !children.contains(newChild)) {
                treeModel.insertNodeInto(newChild, this, getInsertIndex(newChild));
            }
        }
        // Newly inserted children have not computed their children, so their refresh returns at
        // once; only kept children recurse further.
        refreshChildren(tree, treeModel);
    }

    protected void refreshChildren(JTree tree, DefaultTreeModel treeModel) {
        // recurse through the previously constructed nodes
        for (int i = 0; i < getChildCount(); i++) {
            DynamicTreeNode childNode = (DynamicTreeNode)getChildAt(i);
            childNode.refresh(tree, treeModel);
        }
    }

    /**
     * A node is a leaf only if it does not allow children;
     * a node with computed children is never a leaf.
     */
    public boolean isLeaf() {
        // hasComputedChildren is tested first so that isLeaf never triggers computeChildren.
        if (hasComputedChildren && getChildCount() > 0) {
            return false;
        }
        return getAllowsChildren() ? false : true;
    }

    /**
     * Returns null rather than an empty list when there are no children. Calling it computes the
     * children if they have not been computed yet.
     */
    public final List getchildren() {
        // returns null if there are no children
        int childCount = getChildCount();
        if (childCount == 0) {
            return null;
        }
        ArrayList list = new ArrayList();
        for (int i=0; i<childCount; i++) {
            list.add( getChildAt(i) );
        }
        return list;
    }

    public boolean getHasComputedChildren() {
        return hasComputedChildren;
    }

    protected final void computeChildrenIfNecessary() {
        if (getAllowsChildren() && !hasComputedChildren) {
            List cc = computeChildren();
            if (cc == null) throw new IllegalStateException("computeChildren returned null");
            // The flag is set before the children are added, because add() calls
            // computeChildrenIfNecessary again. Setting it later would recurse. A null result
            // throws and leaves the flag false. Every element must be a DynamicTreeNode.
            hasComputedChildren = true;
            int numChildren = cc.size();
            for (int i=0; i<numChildren; i++) {
                add( (DynamicTreeNode)cc.get(i) );
            }
        }
    }

    /**
     * Any count request, including one from a JTree painting the node, triggers computeChildren on
     * first use.
     */
    public final int getChildCount() {
        if (getAllowsChildren()) {
            computeChildrenIfNecessary();
        }
        return super.getChildCount();
    }

    public final Enumeration children() {
        if (getAllowsChildren()) {
            computeChildrenIfNecessary();
        }
        return super.children();
    }

    public final void add(MutableTreeNode newChild) {
        computeChildrenIfNecessary();
        if (!isSortChildren()) {
            super.add((DynamicTreeNode)newChild);
        } else {
            super.insert((DynamicTreeNode)newChild, getInsertIndex(newChild));
        }
    }

    public final void insert(MutableTreeNode newChild, int childIndex) {
        computeChildrenIfNecessary();
        // An explicit index is honoured only when sorting is off and the index is not -1.
        if (!isSortChildren() && childIndex != -1) {
            super.insert((DynamicTreeNode)newChild, childIndex);
        } else {
            super.insert((DynamicTreeNode)newChild, getInsertIndex(newChild));
        }
    }

    /**
     * @return the index where the given new child should be
     * added to maintain sorted order, based off of the
     * Collator.compare with newChild.toString against child.toString.
     */
    protected int getInsertIndex(MutableTreeNode newChild) {
        // Returns the first position whose child string is greater than or equal to the new one,
        // so equal strings go before existing ones. For example, with children "a" and "c", "b"
        // goes at 1 and "d" at 2 (appended).
        int index = getChildCount();
        for (int i=0; i<getChildCount(); i++) {
            MutableTreeNode current = (MutableTreeNode)getChildAt(i);
            if (collator.compare(newChild.toString(), current.toString()) <= 0) {
                index = i;
                break;
            }
        }
        return index;
    }
}
