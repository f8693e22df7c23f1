package com.bradetec.ma.gui.runtime;

import com.bradetec.ma.gui.util.ColorIcon;
import com.bradetec.ma.gui.util.ExtendedJTable;
import com.bradetec.ma.gui.util.StateHelper;
import com.bradetec.ma.plugin.IPlugin;
import com.bradetec.mf.common.runtime.IState;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;

public class RuntimeStateTableCellRenderer extends ExtendedJTable.ExtendedTableCellRenderer
{

	/**
	 * Returns the component
	 * @param table The table to render the cell for
	 * @param value The value returned by the model
	 * @param isSelected True if the cell is currently selected
	 * @param hasFocus True if the cell has the focus
	 * @param row The row of the cell to render.
	 * @param column The column of the cell to render.
	 * @returns The Component to render
	 */
	public Component getTableCellRendererComponent(
		JTable table, 
		Object value, 
		boolean isSelected, 
		boolean hasFocus, 
		int row, 
		int column)
	{
		JLabel label = (JLabel)super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		ColorIcon icon = null;
		String text = null;
		if (value instanceof IPlugin)
		{
			IPlugin plugin = (IPlugin)value;
			IState state = plugin.getAttributes().getState();
			// A folder without state gets blank text and no icon. Other plugins without state show
			// "Unknown" with the colour StateHelper gives for null.
			if (state == null)
			{
				text = (plugin instanceof RuntimeFolderPlugin) ? null : "Unknown";			
			}
			else
			{
				text = state.getStateString();
			}
			
			// This amounts to: the state is present, or the plugin is not a folder.
			if (state != null || (state == null && !(plugin instanceof RuntimeFolderPlugin)) )
			{
			
				icon = new ColorIcon(StateHelper.componentStateToColor(state));
			}
		}
		else if (value instanceof IState)
		{
			IState state = (IState)value;
			// Always true here, since instanceof already excludes null.
			if (state != null)
			{
				text = state.getStateString();
				icon = new ColorIcon(StateHelper.componentStateToColor(state));
			}
		}
		// Text and icon are always set, including to empty or null, so a reused renderer never
		// shows the previous cell's values.
		label.setText(text == null ? "" : text);
		label.setIcon(icon);
		
		return label;
	}
}
