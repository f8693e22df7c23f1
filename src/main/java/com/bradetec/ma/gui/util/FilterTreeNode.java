package com.bradetec.ma.gui.util;

import java.text.Collator;
import java.util.Enumeration;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

/**
 * FilterTreeNode is a DefaultMutableTreeNode that can be hidden by a filter.<br>
 * Its children can be counted and accessed in respect of their visibility.
 * 
 */
public class FilterTreeNode extends DefaultMutableTreeNode implements IFilterable {
    protected boolean m_bCanDisplay;
    
    public FilterTreeNode() {
        this(null);
    }

    public FilterTreeNode(Object obj) {
        this(obj, true, true);
    }

    public FilterTreeNode(Object obj, boolean allowsChildren, boolean canDisplay) {
        super(obj, allowsChildren);
        m_bCanDisplay = canDisplay; 
    }

    /**
     * return the index that a new node will be inserted at
     */
    public int getInsertIndex(String nodeName) {
        // The loop returns the first position whose child sorts at or after nodeName under the
        // default-locale Collator. This keeps names in order only if the children are already
        // sorted.
        for (int i = 0; i < super.getChildCount(); ++i) {
            TreeNode node = this.getChildAt(i);
            // Collator.getInstance returns a new instance, so this line creates one on every pass
            // through the loop.
            Collator instance = Collator.getInstance();
            if (instance.compare(nodeName, node.toString()) <= 0) {
                return i;
            }
        }

        // new node will be at the end
        return super.getChildCount();
    }

    /**
     * Returns the visible child of parent at index visibleIndex.
     */
    public TreeNode getChildAt(int index, boolean filterActive) {
        if (filterActive == false) {
            return super.getChildAt(index);
        }

        if (children == null) {
            throw new ArrayIndexOutOfBoundsException("node has no children");
        }

        int nChildIdx = -1;
        int nVisibleChildIdx = -1;

        // nChildIdx counts every child and nVisibleChildIdx counts only the visible ones. The
        // child returned is the one where the visible count first reaches index. With children [A,
        // hidden B, C] and index 1, the result is C.
        for (Enumeration e = children.elements(); e.hasMoreElements();) {
            TreeNode childNode = (TreeNode) e.nextElement();

            // Children that are not IFilterable always count as visible.
            if (childNode instanceof IFilterable) {
                if (((IFilterable) childNode).canDisplay() == true) {
                    ++nVisibleChildIdx;
                }
            } else {
                ++nVisibleChildIdx;
            }

            ++nChildIdx;
            if (nVisibleChildIdx == index) {
                return children.elementAt(nChildIdx);
            }
        }

        // An index of the visible-child count or higher, or a negative index, always ends up here.
        throw new ArrayIndexOutOfBoundsException("index unmatched: visible index = "
            + nVisibleChildIdx
            + ", index = "
            + index);
    }

    /**
     * Returns the number of visible children.
     */
    public int getChildCount(boolean filterActive) {
        if (filterActive == false) {
            return super.getChildCount();
        }

        // With no children the count is 0. getChildAt, by contrast, throws in the same case.
        if (children == null) {
            return 0;
        }

        int count = 0;

        for (Enumeration e = children.elements(); e.hasMoreElements();) {
            TreeNode childNode = (TreeNode) e.nextElement();

            if (childNode instanceof IFilterable) {
                if (((IFilterable) childNode).canDisplay() == true) {
                    ++count;
                }
            } else {
                ++count;
            }
        }

        return count;
    }
    
    public void setDisplayable(boolean flag) {
        m_bCanDisplay = flag;
    }

    /**
     * The filter context is ignored, so both overloads return the same flag.
     */
    public boolean canDisplay(Object filterContext) {
        /*
         *  you may need to keep the data start sync. especially when the data
         * might change on the fly.
         */
        return m_bCanDisplay;
    }

    public boolean canDisplay() {
        /*
         *  you may need to keep the data start sync. especially when the data
         * might change on the fly.
         */
        return m_bCanDisplay;
    }

    /**
     * Returns the index of node in this's visible children. <br>
     * return -1 if this node does not contain the specified node.
     * 
     */
    public int getVisibleChildIndex(TreeNode node) {
        // The returned value is a visible position. If node itself is hidden, the index of the
        // visible child just before it is returned, or -1 when no child before it is visible.
        if (children == null) {
            return -1;
        }

        int count = -1;
        int nVisibleChildIdx = -1;

        for (Enumeration e = children.elements(); e.hasMoreElements();) {
            TreeNode childNode = (TreeNode) e.nextElement();

            if (childNode instanceof IFilterable) {
                if (((IFilterable) childNode).canDisplay() == true) {
                    ++nVisibleChildIdx;
                }
            } else {
                ++nVisibleChildIdx;
            }

            ++count;
            if (childNode.equals(node) == true) {
                return nVisibleChildIdx;
            }
        }

        return -1;
    } 
}
