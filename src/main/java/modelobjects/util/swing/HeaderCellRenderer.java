/*
 * Renders a table column header with the header's own colors, font and border, and overlays a sort
 * arrow when the table is sorted on this column. The arrow is not a label icon. It is painted in
 * paint after the normal rendering, pointing up or down according to the table model's current
 * sort direction. A column counts as sorted only when the model returns the same adapter instance
 * this renderer was built with for its sort column.
 */
package modelobjects.util.swing;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.Icon;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;

public class HeaderCellRenderer extends DefaultTableCellRenderer {

    /**
     * Both arrows are created once in the constructor and reused on every paint.
     */
    private Icon m_iconAscend;
    private Icon m_iconDescend;

    private IModelTableModel m_tableModel;
    private TableColumnAdapter m_columnAdapter;

    public HeaderCellRenderer(IModelTableModel tableModel, TableColumnAdapter adapt)
    {
        super();
        m_tableModel = tableModel;
        m_columnAdapter = adapt;
        m_iconAscend = new TableArrowIcon(true);
        m_iconDescend = new TableArrowIcon(false);
        setHorizontalAlignment(SwingConstants.CENTER);
        setHorizontalTextPosition(LEADING);
    }

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
    {
        // The table may be null, and the header may be missing, so colors and font are copied only
        // when both exist.
        if (table != null) {
            JTableHeader th = table.getTableHeader();
            if (th != null) {
                setForeground(th.getForeground());
                setBackground(th.getBackground());
                setFont(th.getFont());
            }
        }
        setText(value == null ? "" : value.toString());
        setBorder(UIManager.getBorder("TableHeader.cellBorder"));
        return this;
    }

     public void paint(Graphics g)
    {
        // The arrow is drawn after super.paint so it sits on top of the rendered text and
        // background.
        super.paint(g);

        g.setColor(getForeground());

        // update local info from the table model
        boolean sortedAscending = m_tableModel.isSortedInAscendingOrder();
        int sortedColumn = m_tableModel.getSortColumn();
        // An unsorted model reports a negative column, which skips the adapter lookup. The adapter
        // is compared by identity, so the arrow follows the column itself and not its position on
        // screen.
        boolean curColumnIsSorted = sortedColumn >= 0
            ? m_tableModel.getColumnAdapter(sortedColumn) == m_columnAdapter
            : false;

        if (curColumnIsSorted) {
            Dimension size = getSize();
            Icon icon = sortedAscending ? m_iconAscend : m_iconDescend;
            // For a 100x20 header the 9x5 arrow lands at x = 100 - 9 - 4 = 87 and y = (20 - 5 - 2)
            // / 2 = 6.
            icon.paintIcon(this, g, size.width - icon.getIconWidth() - 4, (size.height - icon.getIconHeight() - 2) / 2);
        } else {
            setIcon(null);
        }
    }

    class TableArrowIcon implements Icon
    {

        private boolean isAscending;

        public TableArrowIcon(boolean isAscending)
        {
            this.isAscending = isAscending;
        }

        /**
         * The drawn lines stay within this box, from y to y + 4 and x to x + 8.
         */
        public int getIconHeight()
        {
            return 5;
        }

        public int getIconWidth()
        {
            return 9;
        }
        public void paintIcon(Component c, Graphics g, int x, int y)
        {
            if (isAscending) {
                // Colors are read from the UIManager defaults on each paint, so the arrow follows
                // the current look and feel.
                g.setColor((Color) UIManager.getDefaults().get("infoText"));
                g.drawLine(x, y + 3, x + 3, y);
                g.drawLine(x + 4, y, x + 4, y);
                g.setColor((Color) UIManager.getDefaults().get("controlDkShadow"));
                g.drawLine(x + 3, y + 1, x + 5, y + 1);
                g.drawLine(x + 2, y + 2, x + 6, y + 2);
                g.drawLine(x + 1, y + 3, x + 7, y + 3);
                g.setColor((Color) UIManager.getDefaults().get("controlLtHighlight"));
                g.drawLine(x + 1, y + 4, x + 8, y + 4);
            } else  {
                g.setColor((Color) UIManager.getDefaults().get("infoText"));
                g.drawLine(x, y, x + 7, y);
                g.setColor((Color) UIManager.getDefaults().get("controlDkShadow"));
                g.drawLine(x + 1, y + 1, x + 6, y + 1);
                g.drawLine(x + 2, y + 2, x + 5, y + 2);
                g.drawLine(x + 3, y + 3, x + 4, y + 3);
                g.setColor((Color) UIManager.getDefaults().get("controlLtHighlight"));
                g.drawLine(x + 7, y + 1, x + 4, y + 4);
            }
        }
    }
}
