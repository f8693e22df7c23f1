/*
 * Shows a plugin's type name in a table cell. It ignores the cell value and looks up the row model
 * from the table's ModelListTableModel instead. Development element and file element plugins take
 * their model's type, and other plugins take the display type from their attributes.
 */
package com.bradetec.ma.gui.table;

import com.bradetec.ma.gui.dev.DevElementPlugin;
import com.bradetec.ma.gui.dev.DevModel;
import com.bradetec.ma.gui.file.FileElementModel;
import com.bradetec.ma.gui.file.FileElementPlugin;
import com.bradetec.ma.gui.util.ExtendedJTable;
import com.bradetec.ma.plugin.IPlugin;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;

public class PluginTypeTableCellRenderer extends ExtendedJTable.ExtendedTableCellRenderer
{
	public Component getTableCellRendererComponent(JTable table, 
									    			Object value,
									    			boolean isSelected,
									    			boolean hasFocus,
									    			int row,
									    			int column)
    {
		 JLabel l = (JLabel)super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

		// With any other table model, or a row model that is not an IPlugin, the label keeps the
		// text the superclass set from the value.
		if (table.getModel() instanceof ModelListTableModel)	{
			Object oValue = ((ModelListTableModel)table.getModel()).getRowModel(row);
	
			// get the type name from the IPlugin
			if (oValue instanceof IPlugin) {
                IPlugin plugin = (IPlugin)oValue;
                if (plugin instanceof DevElementPlugin) {
                    l.setText(((DevModel)plugin.getModel()).getType());
                } else if (plugin instanceof FileElementPlugin) {
                    l.setText(((FileElementModel)plugin.getModel()).getType());
                } else {
                    l.setText(((IPlugin)oValue).getAttributes().getDisplayType()); 
                }
			}
		}
		return l;
    }
}
