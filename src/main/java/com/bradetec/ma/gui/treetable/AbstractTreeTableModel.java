/*
 * Holds the root and the tree model listeners of a tree table model, and derives leaf status and
 * child positions from the subclass's getChildCount and getChild. Every cell is read-only, and
 * edits and path changes are ignored.
 */
package com.bradetec.ma.gui.treetable;

import javax.swing.event.EventListenerList;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreePath;

/**
 * Base of a read-only tree table model over a fixed root. Subclasses give the children and the
 * column values of the nodes.
 */
public abstract class AbstractTreeTableModel implements TreeTableModel
{
    protected Object m_root;
    protected EventListenerList m_listeners = new EventListenerList();

    public AbstractTreeTableModel(Object root)
    {
        m_root = root;
    }

    public Object getRoot()
    {
        return m_root;
    }

    public boolean isLeaf(Object node)
    {
        // A node with no children counts as a leaf, even one that could later gain children.
        return getChildCount(node) == 0;
    }

    public int getIndexOfChild(Object parent, Object child)
    {
        // Linear scan comparing with equals, calling getChildCount on each pass; returns -1 when
        // the child is absent, as TreeModel expects.
        for (int i = 0; i < getChildCount(parent); i++)
        {
            if (getChild(parent, i).equals(child))
                return i;
        }
        return -1;
    }

    public void valueForPathChanged(TreePath path, Object newValue)
    {
    }

    public void addTreeModelListener(TreeModelListener l)
    {
        m_listeners.add(TreeModelListener.class, l);
    }

    public void removeTreeModelListener(TreeModelListener l)
    {
        m_listeners.remove(TreeModelListener.class, l);
    }

    public boolean isCellEditable(Object node, int column)
    {
        return false;
    }

    public void setValueAt(Object value, Object node, int column)
    {
    }
}
