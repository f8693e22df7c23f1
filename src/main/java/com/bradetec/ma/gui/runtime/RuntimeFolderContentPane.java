/*
 * Table view of a runtime folder's children, with Name, Type, Host and State columns. Each
 * LocalColumn reads its cell value from the row's plugin by switching on its model index. Host and
 * state come from the plugin's runtime state, and folders without state show blanks instead of
 * "Unknown".
 */
package com.bradetec.ma.gui.runtime;

import com.bradetec.ma.gui.table.ObjectColumn;
import com.bradetec.ma.gui.table.PluginContentPane;
import com.bradetec.ma.gui.table.PluginNameTableCellRenderer;
import com.bradetec.ma.gui.table.PluginTypeTableCellRenderer;
import com.bradetec.ma.plugin.AbstractGUIPlugin;
import com.bradetec.ma.plugin.IPlugin;
import com.bradetec.ma.plugin.PluginAttributes;
import com.bradetec.mf.common.runtime.IContainerState;
import com.bradetec.mf.common.runtime.IState;

import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

public class RuntimeFolderContentPane extends PluginContentPane
{
	public RuntimeFolderContentPane(IPlugin plugin)
	{
		super(plugin);
	}
		
	/**
	 * @returns The TableColumns
	 */
	public TableColumn[] getColumns()
	{
		// The column order must match the index constants NAME through STATE, and the widths are
		// 40/20/20/20. Only Name and Type get custom renderers.
		return new TableColumn[]
		{
			new LocalColumn(LocalColumn.NAME, "Name", 40, new PluginNameTableCellRenderer()),
			new LocalColumn(LocalColumn.TYPE, "Type", 20, new PluginTypeTableCellRenderer()),
			new LocalColumn(LocalColumn.HOST, "Host", 20),
			new LocalColumn(LocalColumn.STATE, "State", 20),
		};
	}
	
	static class LocalColumn extends ObjectColumn
	{
		public static final int NAME = 0;
		public static final int TYPE = 1;
		public static final int HOST = 2;
		public static final int STATE = 3;
			
		/**
		 * Constructor
		 * @param index The model index to display
		 * @param size The width of this column
		 */
		public LocalColumn(int index, String displayName, int size)
		{
			this(index, displayName, size, null);
		}
		
		/**
		 * A null renderer leaves the renderer inherited from ObjectColumn in place.
		 */
		public LocalColumn(int index, String displayName, int size, TableCellRenderer cr)
		{
			super(index, displayName, size);
			if (cr != null)
			{
				setCellRenderer(cr);
			}
		}

		/**
		 * Each row object must be an AbstractGUIPlugin, otherwise the cast throws; a null row
		 * yields a null value.
		 */
		public Object getColumnValue(Object mobj)
		{
			AbstractGUIPlugin plugin = (AbstractGUIPlugin)mobj;
			Object retVal = null;
			if (plugin != null)
			{
				PluginAttributes attributes = plugin.getAttributes();
				// The state is read once for both the HOST and STATE cases.
				IState state = attributes.getState();				
				switch (getModelIndex())
				{
					case NAME:
						retVal = plugin.getPluginName();
						break;
					case TYPE:
						retVal = attributes.getDisplayType();
						break;
					case HOST:
						// A missing state shows "" for folders and "Unknown" for other plugins. A
						// state that is not an IContainerState leaves the host null.
						if (state == null)
						{
							retVal = (plugin instanceof RuntimeFolderPlugin) ? "" : "Unknown";
						}
						else if (state instanceof IContainerState)
						{
							retVal = ((IContainerState)state).getContainerHost();
						}
						break;
					case STATE:
						// This uses the same blank-versus-"Unknown" rule as HOST; otherwise the
						// state's own text is shown.
						if (state == null)
						{
							retVal = (plugin instanceof RuntimeFolderPlugin) ? "" : "Unknown";
						}
						else
						{
							retVal = state.getStateString();
						}
						break;
				}
			}
			return retVal;
		}
	}	
}
