package com.bradetec.ma.gui.treetable;

import javax.swing.tree.TreeModel;

/**
 * A tree model whose nodes also have column values. The first column shows the tree; its class
 * is TreeTableModel.
 */
public interface TreeTableModel extends TreeModel
{
    public int getColumnCount();

    public String getColumnName(int column);

    /**
     * JTreeTable paints and toggles the tree only in a column whose class is TreeTableModel.class.
     */
    public Class getColumnClass(int column);

    public Object getValueAt(Object node, int column);

    public boolean isCellEditable(Object node, int column);

    public void setValueAt(Object value, Object node, int column);
}
