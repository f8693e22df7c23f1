package com.bradetec.ma.gui.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;

public class FilterTreeModel extends DefaultTreeModel {
    protected boolean m_bFilterIsActive;
    
    public FilterTreeModel (TreeNode root) {
        this(root, false);
    }
    
    public FilterTreeModel (TreeNode root, boolean asksAllowsChildren) {
        this(root, asksAllowsChildren, false);
    }
    
    /**
     * Creates a tree specifying whether any node can have children,
     * or whether only certain nodes can have children.
     * @param   root   a TreeNode object that is the root of the tree
     * @param   asksAllowsChildren   a boolean, false if any node can
     *                               have children, true if each node is
     *                               asked to see if it can have children
     * @param   flag   true if the filter is initially active
     */
    public FilterTreeModel(TreeNode root, boolean asksAllowsChildren, boolean flag) {
        super(root, asksAllowsChildren);

        m_bFilterIsActive = flag;
    }

    /**
     *  turn on/off filter 
     */
    public void activateFilter(boolean flag) {
        m_bFilterIsActive = flag;
    }

    /**
     *  return the status of filter 
     */
    public boolean isActivatedFilter() {
        return m_bFilterIsActive;
    }

    /**
     *  Returns true if the node is an IFilterable that can NOT be displayed.
     */
    public boolean isNodeFiltered(Object node) {
        boolean bFiltered = false;

        if (node != null && (node instanceof IFilterable) == true) {
            bFiltered = (((IFilterable) node).canDisplay(this) == false);
        }

        return bFiltered;
    }

    /**
     *  Invoke this method after you've changed how node is to be
     *  represented in the tree. Filtered nodes are ignored while
     *  the filter is active.
     *
     * @param node  the changed TreeNode
     */
    public void nodeChanged(TreeNode node) {
        // While the filter is active, events for hidden nodes are dropped so that listeners never
        // see nodes that getChild and getChildCount do not expose.
        if (isActivatedFilter() == true && isNodeFiltered(node) == true) {
            return;
        }

        // The inherited method would pass the node's model index; listeners count visible children.
        if (isActivatedFilter() == true && node.getParent() instanceof FilterTreeNode) {
            nodesChanged(node.getParent(), new int[] { getIndexOfChild(node.getParent(), node) });
            return;
        }

        super.nodeChanged(node);
    }

    /**
     *  Invoke this method after you've changed the name data
     *  associated with path and the nodes haven't
     *  been inserted or removed.
     */
    public void nodesChanged(TreeNode node, int[] childIndices) {
        if (isActivatedFilter() == true) {
            if (isNodeFiltered(node) == true) {
                return;
            }

            // Only the indices of visible children are passed on. For indices {0, 2, 5}, if the
            // child at 2 is hidden, the listeners receive {0, 5}.
            super.nodesChanged(node, getUnfilteredChildInidicies(node, childIndices));
            return;
        }

        super.nodesChanged(node, childIndices);
        return;
    }

    /**
     *  Invoke this method if you've modified the
     *  TreeNodes upon which this model depends.  The model will notify
     *  all of its listeners.
     * @param node  the TreeNode to get the path for
     * @see TreeModelListener
     */
    public void nodeStructureChanged(TreeNode node) {
        if (isActivatedFilter() == true && isNodeFiltered(node) == true) {
            return;
        }
        super.nodeStructureChanged(node);

        return;
    }

    /**
     *  Invoke this method after you've inserted some TreeNodes into
     *  node.  childIndices should be the index of
     *  the new elements and must be sorted in ascending order.
     */
    public void nodesWereInserted(TreeNode node, int[] childIndices) {
        if (isActivatedFilter() == true) {
            if (isNodeFiltered(node) == true) {
                return;
            }

            // The indices are resolved through the filtered view of node, so they are treated as
            // visible positions. The indices that remain keep their ascending order.
            super.nodesWereInserted(node, getUnfilteredChildInidicies(node, childIndices));
            return;
        }
        super.nodesWereInserted(node, childIndices);
        return;
    }

    /**
     *  Invoke this method after you've removed some TreeNodes from
     *  node.  childIndices should be the index of the removed elements and
     *  must be sorted in ascending order. 	And removedChildren should be
     *  the array of the children objects that were removed.
     */
    public void nodesWereRemoved(TreeNode node, int[] childIndices, Object[] removedChildren) {
        // Removed children are passed through unchanged. They are no longer in node, so they
        // cannot be checked against the filter.
        if (isActivatedFilter() == true && isNodeFiltered(node) == true) {
            return;
        }

        super.nodesWereRemoved(node, childIndices, removedChildren);

        return;
    }

    /**
     *  Inserts newChild at the model index, and tells the listeners its visible position, or
     *  nothing when it is hidden.
     */
    public void insertNodeInto(MutableTreeNode newChild, MutableTreeNode parent, int index) {
        parent.insert(newChild, index);
        int shownIndex = getIndexOfChild(parent, newChild);
        if (shownIndex != -1) {
            nodesWereInserted(parent, new int[] { shownIndex });
        }
    }

    /**
     *  Removes node from its parent, and tells the listeners the visible position it had, or
     *  nothing when it was hidden.
     */
    public void removeNodeFromParent(MutableTreeNode node) {
        if (isActivatedFilter() == true && (node.getParent() instanceof FilterTreeNode) == true) {
            MutableTreeNode parent = (MutableTreeNode) node.getParent();
            int shownIndex = getIndexOfChild(parent, node);
            parent.remove(node);
            if (shownIndex != -1) {
                nodesWereRemoved(parent, new int[] { shownIndex }, new Object[] { node });
            }
            return;
        }
        super.removeNodeFromParent(node);
    }

    /**
     *  Returns the child of parent at index, in respect of the filter's states.
     */
    public Object getChild(Object parent, int index) {
        // Index translation applies only to FilterTreeNode parents. Any other parent must be a
        // TreeNode, or the cast below throws ClassCastException.
        if (isActivatedFilter() == true && (parent instanceof FilterTreeNode) == true) {
            FilterTreeNode node = (FilterTreeNode) parent;

            return node.getChildAt(index, isActivatedFilter());
        }
        return ((TreeNode) parent).getChildAt(index);
    }

    /**
     *  Returns the number of children of parent, in respect of the filter's states.
     */
    public int getChildCount(Object parent) {
        if (isActivatedFilter() == true && (parent instanceof FilterTreeNode) == true) {
            FilterTreeNode node = (FilterTreeNode) parent;
            return node.getChildCount(isActivatedFilter());
        }

        return ((TreeNode) parent).getChildCount();
    }

    /**
     *  Returns the index of child in parent, in respect of the filter's states: -1 for a hidden child.
     */
    public int getIndexOfChild(Object parent, Object child) {
        if (isActivatedFilter() == true && (parent instanceof FilterTreeNode) == true) {
            if (isNodeFiltered(child) == true) {
                return -1;
            }
            return ((FilterTreeNode) parent).getVisibleChildIndex((TreeNode) child);
        }
        return super.getIndexOfChild(parent, child);
    }

    /**
     * Returns those of childIndices whose child nodes are not filtered
     */
    protected int[] getUnfilteredChildInidicies(TreeNode node, int[] childIndices) {
        List list = new ArrayList();
        TreeNode childNode = null;
        // The input order is kept, so a sorted input gives a sorted result.
        for (int i = 0; i < childIndices.length; ++i) {
            childNode = null;

            try {
                if (node instanceof FilterTreeNode) {
                    childNode = ((FilterTreeNode) node).getChildAt(childIndices[i], isActivatedFilter());
                } else {
                    childNode = node.getChildAt(childIndices[i]);
                }
            } catch (ArrayIndexOutOfBoundsException e) {
            }

            if (childNode == null || isNodeFiltered(childNode) == true) {
                // do not add an index that names no child, or the index of the filter item, into
                // the returned array
            } else {
                list.add(new Integer(childIndices[i]));
            }

        }

        // Converts the List of Integer back into an int array of the same length.
        int[] valiedChildIndices = new int[list.size()];
        int j = 0;
        for (Iterator it = list.iterator(); it.hasNext();) {
            valiedChildIndices[j++] = ((Integer) it.next()).intValue();
        }

        return valiedChildIndices;
    }
}
