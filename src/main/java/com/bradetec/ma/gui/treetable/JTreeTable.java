package com.bradetec.ma.gui.treetable;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableCellRenderer;

/**
 * A table whose first column is a tree. The rows of the table are the rows the tree shows; a
 * click left of a node in the tree column, or a double click on it, expands or collapses it.
 */
public class JTreeTable extends JTable
{
    private TreeTableCellRenderer m_tree;

    public JTreeTable(TreeTableModel model)
    {
        m_tree = new TreeTableCellRenderer(model);
        setModel(new TreeTableModelAdapter(model, m_tree));
        setDefaultRenderer(TreeTableModel.class, m_tree);

        // The tree paints its selected rows, so it follows the table's selection.
        getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e)
            {
                // The tree paints the selection highlight, so it must select the same rows as the
                // table.
                m_tree.setSelectionRows(getSelectedRows());
            }
        });
        addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e)
            {
                toggleRow(e);
            }
        });

        // With no grid and no spacing each cell is exactly one row high, so the tree slices join
        // up.
        setShowGrid(false);
        setIntercellSpacing(new Dimension(0, 0));
        m_tree.setRowHeight(getRowHeight());
    }

    public JTree getTree()
    {
        return m_tree;
    }

    public void setRootVisible(boolean visible)
    {
        // Showing or hiding the root adds or removes a row, so the table must refetch.
        m_tree.setRootVisible(visible);
        ((TreeTableModelAdapter) getModel()).fireTableDataChanged();
    }

    /**
     * Tree and table rows must keep the same height so that they line up.
     */
    public void setRowHeight(int rowHeight)
    {
        super.setRowHeight(rowHeight);
        // m_tree is still null while the JTable constructor runs, and that constructor already
        // sets a row height.
        if (m_tree != null)
            m_tree.setRowHeight(rowHeight);
    }

    private void toggleRow(MouseEvent e)
    {
        int column = columnAtPoint(e.getPoint());
        int row = rowAtPoint(e.getPoint());
        // Only the tree column toggles, and it is recognised by its TreeTableModel column class.
        if (row < 0 || column < 0 || getColumnClass(column) != TreeTableModel.class)
            return;

        Rectangle node = m_tree.getRowBounds(row);
        int x = e.getX() - getCellRect(row, column, true).x;
        // Node bounds are null when the row has no path. A press left of the node's x, where the
        // handle sits, toggles the row.
        if (node != null && (x < node.x || e.getClickCount() == 2))
        {
            if (m_tree.isExpanded(row))
                m_tree.collapseRow(row);
            else
                m_tree.expandRow(row);
        }
    }

    /**
     * The tree, painted one row at a time into the cells of the tree column.
     */
    class TreeTableCellRenderer extends JTree implements TableCellRenderer
    {
        private int m_row;

        TreeTableCellRenderer(TreeTableModel model)
        {
            super(model);
        }

        /**
         * The tree always spans the whole table height; paint shifts it to the row being drawn.
         */
        public void setBounds(int x, int y, int width, int height)
        {
            // The tree is as tall as the whole table so that any row can be shifted into view.
            super.setBounds(x, 0, width, JTreeTable.this.getHeight());
        }

        public void paint(Graphics g)
        {
            // With row 3 and a row height of 16, the tree moves up 48 pixels so that row 3 lands
            // in the cell.
            g.translate(0, -m_row * getRowHeight());
            super.paint(g);
        }

        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
        {
            // One tree paints every row, so the background is set again for each cell.
            setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
            m_row = row;
            return this;
        }
    }
}
