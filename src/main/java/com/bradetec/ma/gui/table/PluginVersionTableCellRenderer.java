/*
 * Shows the product version from a plugin's attributes, right-aligned. It reads the plugin from
 * the row model of the table's ModelListTableModel rather than from the cell value.
 */
package com.bradetec.ma.gui.table;

import com.bradetec.ma.gui.util.ExtendedJTable;
import com.bradetec.ma.plugin.IPlugin;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;

public class PluginVersionTableCellRenderer extends ExtendedJTable.ExtendedTableCellRenderer
{
	public PluginVersionTableCellRenderer() {
		super();
		setHorizontalAlignment(JLabel.RIGHT);
	}

	public Component getTableCellRendererComponent(JTable table, 
									    			Object value,
									    			boolean isSelected,
									    			boolean hasFocus,
									    			int row,
									    			int column)
    {
		 JLabel l = (JLabel)super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

		// With another table model or a row that is not a plugin, the text the superclass set from
		// the value is left in place.
		if (table.getModel() instanceof ModelListTableModel)	{
			Object oValue = ((ModelListTableModel)table.getModel()).getRowModel(row);
	
			// get the product version from the IPlugin
			if (oValue instanceof IPlugin) {
				l.setText(((IPlugin)oValue).getAttributes().getProductVersion());
			}
		}

		return l;
	
    }
}
