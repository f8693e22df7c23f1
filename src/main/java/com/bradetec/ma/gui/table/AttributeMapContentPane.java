/*
 * A content pane whose rows are the entries of an IAttributeList that the subclass supplies for
 * each plugin. It clears the ModelListTableModel and then adds the entries in index order.
 */
package com.bradetec.ma.gui.table;

import com.bradetec.ma.plugin.IPlugin;
import com.bradetec.mx.config.IAttributeList;

public abstract class AttributeMapContentPane extends AbstractTableContentPane
{
	public AttributeMapContentPane( IPlugin plugin )
	{
		super( plugin );
	}

	abstract protected IAttributeList getRowModelList(IPlugin plugin);
	
	public void setTableData(IPlugin plugin)
	{
		IAttributeList result = getRowModelList(plugin);
		ModelListTableModel model = (ModelListTableModel)m_table.getModel();
		model.clear();
		for( int i = 0 ; i < result.size(); ++i )
		{
			model.addRow(result.get(i));
		}

		
	}
}
