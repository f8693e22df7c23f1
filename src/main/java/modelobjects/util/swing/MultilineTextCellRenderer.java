/*
 * Paints a cell value as text in a JTextArea that is reused for every cell. Its colours and border
 * follow the table and the look-and-feel defaults for selected, focused and editable cells.
 */
package modelobjects.util.swing;

import java.awt.Component;
import java.awt.Rectangle;

import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.table.TableCellRenderer;

public class MultilineTextCellRenderer extends JTextArea implements
		TableCellRenderer {
	/**
	 * This border is shared by all instances and is used for unfocused cells in place of the focus
	 * highlight border.
	 */
	private static Border noFocusBorder = new EmptyBorder(1, 1, 1, 1);

	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column) {

		if (value == null) {
            value = "";
        }
		setFont(UIManager.getFont("Table.font"));
		if (isSelected) {
			setForeground(table.getSelectionForeground());
			setBackground(table.getSelectionBackground());
		} else {
			setForeground(table.getForeground());
			setBackground(table.getBackground());
		}

		if (hasFocus) {
			setBorder(UIManager.getBorder("Table.focusCellHighlightBorder"));
			// Focus colours are applied only to editable cells; other focused cells keep the
			// selection or normal colours set above.
			if (table.isCellEditable(row, column)) {
				setForeground(UIManager
						.getColor("Table.focusCellForeground"));
				setBackground(UIManager
						.getColor("Table.focusCellBackground"));
			}
		} else {
			setBorder(noFocusBorder);
		}

		// The value must be a String, or null, which is shown as empty text.
		setText((String) value);
		return this;
	}

	/**
	 * Layout and repaint requests are ignored because the area is only stamped onto the table
	 * during painting and is never kept in it.
	 */
	public void validate() {
	}

	public void revalidate() {
	}

	public void repaint(long tm, int x, int y, int width, int height) {
	}

	public void repaint(Rectangle r) {
	}
}
