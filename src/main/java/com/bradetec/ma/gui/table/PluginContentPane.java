package com.bradetec.ma.gui.table;

import com.bradetec.ma.plugin.AbstractGUIPlugin;
import com.bradetec.ma.plugin.IPlugin;
import com.bradetec.ma.plugin.IPluginChangeListener;
import com.bradetec.ma.plugin.PluginDnd;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.table.TableColumn;

public class PluginContentPane extends ObjectListContentPane implements IPluginChangeListener
{
	public PluginContentPane(IPlugin plugin)	
	{
		super(plugin);
		
		// Drag and drop is attached once, after the table is built by the parent constructor.
		new PluginDnd(getTable());
	}

	/***********************************
	 *	GUI INTERFACE IMPLEMENTATION   *
	 ***********************************/

	/**
	 * Returns the table's popup menu items.
	 * If items do not apply or are not needed, they may be null.
	 * Only the JMenuItem entries of the single selected plugin are returned.
	 * 
	 * @return JComponent[] the menu items for the table
	 */
	public JComponent[] getMenuItems( int menuType )
	{
		// Menu items are offered only for a single selection; zero or several selected rows give
		// null.
		if(getTable().getSelectedRowCount() == 1)
		{
			IModelTableModel model = (IModelTableModel)getTable().getModel();
			int row = getTable().getSelectedRow();

			if( row != -1 )
			{
				Object oRowModel = model.getRowModel(row);
				if (oRowModel != null)
				{
					IPlugin plugin = (IPlugin)oRowModel;
					JComponent[] plugMenuItems = plugin.getMenuItems(menuType);
					
					if (plugMenuItems != null)
					{
						List menuList = new ArrayList();
						for( int i=0; i<plugMenuItems.length; i++)	{
							// Only JMenuItem entries are kept, so separators and other components
							// are dropped.
							if (plugMenuItems[i] instanceof JMenuItem)	{
								menuList.add(plugMenuItems[i]);
							}
						}	
						JComponent[] compArray = new JComponent[menuList.size()];
						compArray = (JComponent[])menuList.toArray(compArray);
						return compArray;
					}
				}
			}
		}

		return(null);
	}

	/**
	 * Gets the rowModel attribute of the PluginContentPane object
	 * 
	 * @param plugin  the parent plugin
	 * @return        the child plugins
	 */
	protected List getRowModel(IPlugin plugin)
	{
		List modelList = new ArrayList();

		// Every parent is cast to AbstractGUIPlugin, so any other IPlugin fails here; non-plugin
		// children are skipped.
		for (int i = 0; i < ((AbstractGUIPlugin)plugin).getChildCount(); i++)
		{
			if (((AbstractGUIPlugin)plugin).getChildAt(i) instanceof IPlugin)
			{
				modelList.add(((AbstractGUIPlugin)plugin).getChildAt(i));
			}
		}
		return (modelList);
	}

	/**
	 * Returns an array:  [0] Name column, [1] Type column, [2] Version column
	 * 
	 * @return    The column value
	 */
	public TableColumn[] getColumns()
	{
		return ( new TableColumn[] 
					 { new ObjectColumn(0,"Name", 40, new PluginNameTableCellRenderer()),
					 
					   new ObjectColumn(1,"Type", 40, 
								new PluginTypeTableCellRenderer()),
					   new ObjectColumn(2,"Version", 20, new PluginVersionTableCellRenderer())
					 } 
		);
	}

	/***********************************
	 *	PLUGIN LISTENER INTERFACE      *
	 ***********************************/

	/**
	 * Called when a child plugin was added.
	 * 
	 */
	public void onAdded(IPlugin plugin)
	{
		addRowModel(plugin);
	}

	/**
	 * Called when a child plugin was updated.
	 * 
	 */
	public void onUpdated(IPlugin plugin)
	{
		refreshRowModel(plugin);
	}

	/**
	 * Called when a child plugin was deleted.
	 * 
	 */
	public void onDeleted(IPlugin plugin)
	{
		// The index and selection state are read before removal, because the row is gone
		// afterwards.
		int selRow = ((IModelTableModel)m_table.getModel()).getIndexOf(plugin);
		boolean selChanged = m_table.isRowSelected(selRow);

		removeRowModel(plugin);

		// A deleted selected row moves the selection up one row, for example deleting selected row
		// 3 selects row 2; deleting row 0 leaves nothing selected.
		if( selChanged && selRow > 0)
		{
			selRow = selRow - 1;
			m_table.setRowSelectionInterval(selRow, selRow);
		}
		
		if( selChanged && m_table.getRowCount() == 0 )
		{
			m_table.clearSelection();
		}			
		
	}

	/**
	 * Called when a child plugin has been renamed.
	 * 
	 */
	public void onRenamed(IPlugin plugin)
	{
		refreshRowModel(plugin);
	}


}
