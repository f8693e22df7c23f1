package com.bradetec.ma.gui.treetable;

import javax.swing.JTree;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.tree.TreePath;

/**
 * Shows a tree table model as a table: one row for each row the tree shows, so the rows change as
 * nodes expand and collapse.
 */
public class TreeTableModelAdapter extends AbstractTableModel
{
    private JTree m_tree;
    private TreeTableModel m_model;

    public TreeTableModelAdapter(TreeTableModel model, JTree tree)
    {
        m_tree = tree;
        m_model = model;

        tree.addTreeExpansionListener(new TreeExpansionListener() {
            // Expanding or collapsing changes which rows the tree shows, so the whole table is
            // refetched.
            public void treeExpanded(TreeExpansionEvent event) { fireTableDataChanged(); }
            public void treeCollapsed(TreeExpansionEvent event) { fireTableDataChanged(); }
        });
    }

    public int getColumnCount()
    {
        return m_model.getColumnCount();
    }

    public String getColumnName(int column)
    {
        return m_model.getColumnName(column);
    }

    public Class getColumnClass(int column)
    {
        return m_model.getColumnClass(column);
    }

    public int getRowCount()
    {
        return m_tree.getRowCount();
    }

    /**
     * @return the tree node shown in the row, or null if there is no such row
     */
    protected Object nodeForRow(int row)
    {
        // Null for a row outside the tree's shown rows.
        TreePath path = m_tree.getPathForRow(row);
        return path != null ? path.getLastPathComponent() : null;
    }

    public Object getValueAt(int row, int column)
    {
        // For such a row the model receives a null node and must accept it.
        return m_model.getValueAt(nodeForRow(row), column);
    }

    public boolean isCellEditable(int row, int column)
    {
        return m_model.isCellEditable(nodeForRow(row), column);
    }

    public void setValueAt(Object value, int row, int column)
    {
        m_model.setValueAt(value, nodeForRow(row), column);
    }
}
