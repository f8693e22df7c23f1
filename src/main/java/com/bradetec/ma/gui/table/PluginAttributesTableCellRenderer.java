/*
 * Shows a plugin's system flag in a table cell, treating the cell value itself as the IPlugin.
 */
package com.bradetec.ma.gui.table;

import com.bradetec.ma.gui.util.ExtendedJTable;
import com.bradetec.ma.plugin.IPlugin;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;

public class PluginAttributesTableCellRenderer extends ExtendedJTable.ExtendedTableCellRenderer
{

	public PluginAttributesTableCellRenderer()
	{
	}

    public Component getTableCellRendererComponent(JTable table, 
									    			Object value,
									    			boolean isSelected,
									    			boolean hasFocus,
									    			int row,
									    			int column)
    {
		 JLabel l = (JLabel)super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

		 IPlugin plugin = (IPlugin) value;
		 StringBuffer buffer = new StringBuffer();
		 // Only the system flag is checked, so the text is either "S" or empty, and it replaces
		 // the text the superclass set from the value.
		 if (plugin.getAttributes().isSystem()) {
		 buffer.append("S");
		 }
		 l.setText(buffer.toString());
		 return l;
    }
}
