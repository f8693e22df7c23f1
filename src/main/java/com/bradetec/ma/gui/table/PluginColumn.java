package com.bradetec.ma.gui.table;

import com.bradetec.ma.gui.util.ExtendedJTable;
import com.bradetec.ma.gui.util.JRowTable;
import com.bradetec.ma.gui.util.ResourceManager;
import com.bradetec.ma.plugin.IPlugin;

import java.awt.Component;
import java.beans.PropertyDescriptor;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTable;

public class PluginColumn extends com.bradetec.ma.gui.table.BeanPropertyTableColumn
{
	/**
	 * Constructor for the PluginColumn object
	 */
	public PluginColumn(int index, PropertyDescriptor prop, int percent)
	{
		super(index, prop, percent);

		// Only the column bound to the "name" property gets the icon renderer; other columns keep
		// the default.
		if (prop.getName().equals("name"))
		{
			// add the Type Renderer to the Name column
			setCellRenderer(new PluginTableCellRenderer());
		}
	}

	/**
	 * Inner class PluginTableCellRenderer
	 * (used to get the icon from the ResourceManager)
	 */
	class PluginTableCellRenderer extends ExtendedJTable.ExtendedTableCellRenderer
	{
		/**
		 * Constructor for the PluginTableCellRenderer object
		 */
		public PluginTableCellRenderer()
		{
			super();
		}
    	/**
		 * Returns the table cell renderer component.
		 *
		 * Overridden to get the proper icon from the ResourceManager.
		 *
		 * @param table                      the <code>JTable</code>
		 * @param value                      the value to assign to the cell at
		 *      <code>[row, column]</code>
		 * @param isSelected                 true if cell is selected
		 * @param hasFocus                   true if cell has focus
		 * @param row                        the row of the cell to render
		 * @param column                     the column of the cell to render
		 * @return                           the default table cell renderer
		 */
		public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column)
		{
			Component c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			Icon icon = null;
	
			// only a JRowTable has a model that provides row models
			if (table instanceof JRowTable)
			{
				// The row index is passed to the model unconverted, so this assumes the view is
				// not sorted or filtered.
				Object oValue = ((IModelTableModel)table.getModel()).getRowModel(row);
			
				// get the type name from the IPlugin
				if (oValue instanceof IPlugin) {
					IPlugin plugin = (IPlugin)oValue;
					icon = ResourceManager.getTypeIcon(plugin.getClass(), plugin.getAttributes().getType());
				}
			}
	
			if (icon != null)
			{
				((JLabel)c).setIcon(icon);
			}
	
			// Returns this renderer rather than c, which holds only while the parent renderer
			// returns itself.
			return(this);
		}
	}
}
