/*
 * Fills a table from a list of row objects that subclasses supply through getRowModel. It clears
 * the table first and shows a wait cursor while it works.
 */
package com.bradetec.ma.gui.table;

import com.bradetec.ma.gui.MgmtConsole;
import com.bradetec.ma.gui.util.IFilterable;
import com.bradetec.ma.gui.util.JWaitCursor;
import com.bradetec.ma.plugin.IPlugin;

import java.util.Iterator;
import java.util.List;

public abstract class ObjectListContentPane extends AbstractTableContentPane
{
    public ObjectListContentPane(IPlugin plugin)
    {
        super(plugin);
    }

    public void setTableData(IPlugin plugin)
    {
        JWaitCursor cursor = new JWaitCursor(MgmtConsole.getMgmtConsole());
        try
        {

            IModelTableModel tableModel = (IModelTableModel)m_table.getModel();

            tableModel.clear();

            List rowData = getRowModel(plugin);
            if (rowData != null)
            {
            	// Sorting is switched off while rows are added. Afterward it is turned back on and
            	// one sort runs on the remembered column and direction, instead of placing each
            	// row as it arrives.
            	boolean active = tableModel.isSortActivated();
            	if (active)
            		tableModel.activateSort(false);
	
	            for (Iterator it = rowData.iterator(); it.hasNext(); )
	            {
	                Object obj = it.next();
	                // With filtering on, only IFilterable objects that accept this table model are
	                // added; any other object is skipped.
	                if (isFilterActivated() == false ||
	                    (obj instanceof IFilterable && ((IFilterable)obj).canDisplay(tableModel)))
	                {
	                    tableModel.addRow(obj);
	                }
	            }
	            
	            if (active)
	            {
	            	tableModel.activateSort(true);
	            	tableModel.sortByColumn(tableModel.getSortColumn(), tableModel.isSortedInAscendingOrder());
	            }
            }
        }
        finally
        {
            // Released even when loading throws, so the wait cursor never stays on.
            cursor.release();
        }
    }

    protected abstract List getRowModel(IPlugin plugin);
}
