/*
 * A content pane that turns the one ConfigBeanModel a subclass returns into table rows. A map
 * gives one sub-model per entry, keyed by the entry's name; a list gives one per map or list
 * entry, keyed by its position. canAddRowToModel lets subclasses filter rows, and by default it
 * accepts all of them.
 */
package com.bradetec.ma.gui.table;

import com.bradetec.ma.plugin.ConfigBeanModel;
import com.bradetec.ma.plugin.IPlugin;
import com.bradetec.mx.config.IAttributeDescription;
import com.bradetec.mx.config.IAttributeList;
import com.bradetec.mx.config.IAttributeMap;
import com.bradetec.mx.config.IdentityOnlyConfigBean;

import java.util.Iterator;
import java.util.Set;

public abstract class ConfigBeanTableContentPane extends AbstractTableContentPane
{
	public ConfigBeanTableContentPane( IPlugin plugin )
	{
		super( plugin );	
	}

	abstract protected ConfigBeanModel getRowModel(IPlugin plugin);
	
	public void setTableData(IPlugin plugin)
	{
		ConfigBeanModel result = getRowModel(plugin);
		IModelTableModel model = (IModelTableModel)m_table.getModel();
		
		// The model is cleared even when the result is null, so a null result leaves the table
		// empty.
		model.clear();
		if( result != null )
		{
			// Map data wins over list data. Every value in the map must be an IAttributeMap, or
			// the cast throws.
			if( result.getData() instanceof IAttributeMap )
			{
				IAttributeMap map = result.getData();			   
				Set keys =  map.keySet();
				for( Iterator iter = keys.iterator(); iter.hasNext(); )
				{
					String nextKey = (String)iter.next();
					IAttributeMap item = (IAttributeMap)map.getAttribute( nextKey );
					
					ConfigBeanModel subModel = new ConfigBeanModel( item, result.getType(), nextKey );
					if( canAddRowToModel( subModel ) )
						model.addRow( subModel );
				}
			}
			else
			if( result.getDataList() instanceof IAttributeList )
			{
				IAttributeList list = result.getDataList();
				// count only grows for entries that are maps or lists, and it grows even for rows
				// that canAddRowToModel turns down. For the list [map, string, list], the keys are
				// "0" and "1".
				int count = 0;
				for(Iterator it = list.iterator(); it.hasNext(); ) 
				{
					Object obj = it.next();
					ConfigBeanModel subModel = null;
					if( obj instanceof IAttributeMap )
					{
						IAttributeMap permSet = (IAttributeMap)obj;
						IAttributeDescription desc = null;
						// An identity-only bean gets a null description.
						if( !(permSet instanceof IdentityOnlyConfigBean))
							desc = permSet.getAttributeDescription();
						subModel = new ConfigBeanModel( permSet, desc, Integer.toString( count++ ) );
						if( canAddRowToModel(subModel) )
							model.addRow( subModel );
					}
					else
					if( obj instanceof IAttributeList )
					{
						IAttributeList list2 = (IAttributeList)obj;
						IAttributeDescription description = list2.getAttributeDescription();
						subModel = new ConfigBeanModel( list2, description, Integer.toString( count++ ) );
						if( canAddRowToModel( subModel) )
							model.addRow( subModel );
					}
				}
			}
		}
	}
	
	protected boolean canAddRowToModel(ConfigBeanModel model)
	{
		return true;	
	}
}
