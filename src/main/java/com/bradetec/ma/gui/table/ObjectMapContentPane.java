package com.bradetec.ma.gui.table;

import com.bradetec.ma.gui.MgmtConsole;
import com.bradetec.ma.gui.util.JWaitCursor;
import com.bradetec.ma.plugin.IPlugin;

import java.util.Iterator;
import java.util.Map;

public abstract class ObjectMapContentPane extends AbstractTableContentPane
{
	public ObjectMapContentPane(IPlugin plugin)
	{
		super(plugin);
	}

	/**
	 * Set the table data based on the currently specified plugin.
	 */
	public void setTableData(IPlugin plugin)
	{
		JWaitCursor waitCursor = new JWaitCursor(MgmtConsole.getMgmtConsole());

		try
		{
			IModelTableModel imodel = (IModelTableModel)m_table.getModel();
			Map modelMap = getRowModel(plugin);
			// The old rows are cleared before any new row is added; a null map leaves the table
			// empty.
			imodel.clear();

			if (modelMap != null)
			{
				Iterator iter = modelMap.keySet().iterator();

				while (iter.hasNext())
				{
					// Each key is cast to String, so a map with non-String keys fails here.
					Object model = modelMap.get((String)iter.next());
					imodel.addRow(model);
				}
			}
        }
        finally
        {
		    // Runs even if a row fails, so the wait cursor is never left on.
		    waitCursor.release();
        }
	}

	/**
	 * Used to redefine the type of the row model of the table.
	 */
	protected abstract Map getRowModel(IPlugin plugin);
}
