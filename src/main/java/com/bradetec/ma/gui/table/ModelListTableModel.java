package com.bradetec.ma.gui.table;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/** This is a TableModel for configuration beans.  It actually has a List for its data and implements
 * the TableModel interface around that data store.
 *
 */


public class ModelListTableModel extends AbstractTableModel implements IModelTableModel, TableColumnModelListener
{
	private final static boolean DEBUG = false;
	
	// internal cache
	protected int m_columnCount;
	protected TableColumn[] m_tableColumns;
	protected List m_listView;	// Contains ConfigBeanModels

    // Sorting related stuff 
	protected Comparator sortComparator;
	protected int sortColumn;
	protected boolean sortedAscending=true;
	
	// for simple cache of the most recently used row/column value
	protected int lastRow = -1;
	/**
	 * A one-entry cache of the last cell read; every change must clear it or stale values are
	 * shown.
	 */
	protected int lastCol = -1;
	protected Object lastVal = null;

    // whether to sort the table model when a value is inserted.
    protected boolean m_bSortIsActive = false;
    /** Construct a new ModelListTableModel with the array of columns.
	 */
	 
	public ModelListTableModel(TableColumn[] columns)
	{
		 this(columns, new ArrayList());
	}

	/**
	 * Uses the given list as the contents, with sorting on.
	 */
	public ModelListTableModel(TableColumn[] columns, List list)
	{
		// set the default sorting ON
		this(columns, list, true ); 
	}
	
	/** Construct a new ModelListTableModel with the array of columns.
	 */
	 
	public ModelListTableModel(TableColumn[] columns, List list, boolean sortActive)
	{
		m_tableColumns = columns;
		
		// keep a copy of the columns that we can manage ourselves
		m_columnCount = m_tableColumns.length;
         
        m_bSortIsActive = sortActive;
        
		setContents(list);
	}

    public void activateSort( boolean bStatus)
    {
        m_bSortIsActive = bStatus;
    }
    
    public boolean isSortActivated()
    {
        return m_bSortIsActive;
    }
    
	/** Get the internal List that this TableModel is using.
	 */
	 
	public List getContents()
	{
		return m_listView;
	}

	/** Set the contents of this tablemodel to this List. */
	public void setContents(List list)
	{
		// The given list is kept and later sorted in place, not copied.
		m_listView = list;
		
		// update cache
		invalidateCellCache();
        // Re-sorts the new contents by the current sort column before listeners are told the
        // structure changed.
        sortByColumn(getSortColumn(), isSortedInAscendingOrder());
		fireTableStructureChanged();
	}
	
	/** Returns the TableColumns used by this table model.
	 */
	 
	public TableColumn[] getColumns()
	{
		return m_tableColumns;
	}
	

	/** Returns the TableColumn corresponding to the column index.
	 */
	 
	public TableColumn getColumn(int columnIndex)
	{
		return m_tableColumns[columnIndex];
	}
	

	//-----------------------------------------------------
	/** This method is used to fire events after some modification to the table model.
	 * This method will automatically invalidate some internal caches.
	 */
	 
	public void fireTableChanged(TableModelEvent e)
	{
		// the row cache could've changed so here is a good place to invalidate its contents
		invalidateCellCache();
		super.fireTableChanged(e);
	}

    //====================================================
    //  implementation of TableModel interface
	
	public int getRowCount()
	{
		return m_listView.size();
	}

	public int getColumnCount()
	{
		return m_tableColumns.length;
	}

	public String getColumnName(int i)
	{
		Object obj = this.getColumn(i).getHeaderValue();
		String name = "";
		if (obj != null)
			name = obj.toString();
			
		return name;
	}
	
	/** Return the rowModel that corresponds to the row specified.
	 * This method will check the rowIndex and return null if the row does not exist
	 */
	 
	public Object getRowModel(int rowIndex)
	{
		return rowIndex >= 0 && rowIndex < m_listView.size() ?
					m_listView.get(rowIndex) :
					null;
	}


	public boolean isCellEditable(int row, int column)
	{
		RowTableColumn rtc = (RowTableColumn)getColumn(column);
		return rtc.isEditable();
	}

	/**
	 * Scans from row down to the end for the first cell equal to val, where two nulls match;
	 * returns -1 if none.
	 */
	public int findCell(int row, int col, Object val)
	{
		boolean bFound = false;
		int currentRow;
		for (currentRow = row; currentRow < getRowCount(); ++currentRow)
		{
			Object cmpVal = getValueAt(currentRow, col);
			if (cmpVal == null && val == null)
			{
				bFound = true;
				break;
			}
			
			if (cmpVal != null && val != null &&
					val.equals(cmpVal))
			{
				bFound = true;
				break;
			}
		}
		
		
		return bFound ? currentRow : -1;
	}
	
    /**
     * @param array the sorted elements
     * @param cmp the object to look for
     * @param comparator the comparator the array is sorted by
     * @return the index of the object, or a negative value if it is not found
     */
    private int binarySearch(final Object[] array, Object cmp, Comparator comparator)
    {   
        //
        // We need to use the comparator so that we don't 
        // compare the whole object.
       	// The binary search that use comparator does
       	// not return the index of the object so we
       	// have to search thru items that compare to
       	// the object as well for the indexOf the object.

        int  np = Arrays.binarySearch(array, cmp, comparator);
        // Not found: the standard negative insertion point, -(insertion point) - 1, is passed back
        // unchanged.
        if (np < 0)
        {
        	return np;
        }
        
        
        // return anyway if the objects are equals.
        if (array[np].equals(cmp))
        	return np;
        
        // Check index before first match and
        // see if we have an equal object.
        // If not, check the end of the matched ones.
        // If still not, return the original index
        // negated, to indicate that the object
        // cannot be found
        for (int i = np-1; i >= 0; i--)
        {
        	int result = comparator.compare(cmp, array[i]);
        	if (result != 0)
        		break;
        	if (cmp.equals(array[i]))
        		return i;
        }
        
        for (int i = np+1; i < array.length; i++)
        {
        	int result = comparator.compare(cmp, array[i]);
        	if (result != 0)
        		break;
        	if (cmp.equals(array[i]))
        		return i;
        }
        
        // A key matched but no equal object did; e.g. np 3 gives -4, which callers read as
        // insertion point 3.
        return -(np+1);
    }

	
    /**
     * Replacement for list indexOf() that handles object compare by using 
     * the sort compare when the model is sorted.
     * @param obj
     * @return the index of the object, or a negative value if it is not found
     */
    public int getIndexOf(Object obj)
    {
        int pos = -1;
        // The binary search is valid only while the list really is in sortComparator order;
        // recheckSortedOrder clears the comparator when it is not.
        if (isSortActivated() && sortComparator != null)
        {
            pos = binarySearch(m_listView.toArray(), obj, sortComparator);
        }
        else
        {
            pos =  m_listView.indexOf(obj);
        }
        return pos;
    }

	/** Add a rowModel to this TableModel.
	 * This will also fire off appropriate table modified event to listeners.
	 * @param rowIndex - the index of the row in the table model.
	 */
	 
	public void insertRow(Object rowValue, int rowIndex)
	{
		debugPrintln("insertRow " + rowIndex);
		// This adds at the given index even with sorting on; recheckSortedOrder then drops the
		// sorted state if the row is out of place.
		m_listView.add(rowIndex, rowValue);
		this.fireTableRowsInserted(rowIndex, rowIndex);
		recheckSortedOrder(rowIndex);
	}
	

	/** Convenience method for inserting a rowModel into the TableModel's data, at the end
	 * or, when sorting is active, at its sorted position.
	 * Returns the row index that the model was inserted into, or -1 if it was already present.
	 */
	 
	public int addRow(Object rowModel)
	{
		int rowIndex = getRowCount();
        if (isSortActivated() == false)
            insertRow(rowModel, rowIndex);
        else
        {
            // Assume that no two cbm's are alike
            int pos = getIndexOf(rowModel);
            // Not found: insert at the decoded insertion point, capped at the row count.
            if (pos < 0)
            {
                int newPos = -pos - 1;
                if (newPos < rowIndex)
                    rowIndex = newPos;
                m_listView.add(rowIndex, rowModel);
                this.fireTableRowsInserted(rowIndex, rowIndex);
            }
            else
            {
                // the object is already present; only refresh its row.
                rowIndex = -1;
                this.fireTableRowsUpdated(pos, pos);
            }
        }

        debugPrintln("addRow " + rowIndex);
        return rowIndex;
	}
	

    /** Adds a ConfigBeanModel to the table and maintain sort order of the tablemodel
     * @param cbm
     */
    public void insertRowMaintainSort(Object cbm)
    {
        addRow(cbm);
    }

	/** Delete a rowModel at position index.
	 */
	 
	public void deleteRow(int rowIndex)
	{
		m_listView.remove(rowIndex);
		fireTableRowsDeleted(rowIndex, rowIndex);
	}	

    public void delete(Object cbm)
    {
        int pos = getIndexOf(cbm);
        if (pos >= 0)
            deleteRow(pos);
    }
    
	protected void debugPrintln(String msg)
	{
		if (DEBUG)
			System.out.println("DEBUG ModelListTableModel: " + msg);
	}
	
	/** Delete all rows from this model.
	 */
	
	public void clear()
	{
		if (getRowCount() == 0)
			return;
			
		debugPrintln("clear");
		
		m_listView.clear();
		fireTableStructureChanged();
	}

	/** Notify the TableModel that the row value has changed.
	 * This should only by called by users of the TableModel.
	 */
	
	public void rowChanged(int rowIndex)
	{
		// notify listeners that the table's row has been changed.
		// Use fireTableRowsUpdated because that's really all we can do since the
		// rowModel data is already inside our objects.
		
		fireTableRowsUpdated(rowIndex, rowIndex);
        recheckSortedOrder(rowIndex);
	}


	/** Return the value of the model for the row and column indexes specified.
	 */
	
	public Object getValueAt(int row, int col)
	{
		// Served from the cache only when both the row and the column match the last read.
		if (row == lastRow && col == lastCol)
			return lastVal;

		RowTableColumn rtc = (RowTableColumn)m_tableColumns[col];
		Object rowModel = getRowModel(row);
		Object val = rtc.getColumnValue(rowModel);

		// update cache
		lastRow = row;
		lastCol = col;
		lastVal = val;
		
		return val;
	}	
	

	/** Set the rowModel's value in this TableModel. Call this method if you want to modify
	 * a rowModel's data using JTable events.
	 */
	 
	public void setValueAt(Object val, int row, int col)
	{
		// update cache
		invalidateCellCache();

		RowTableColumn column = (RowTableColumn)m_tableColumns[col];
		Object rowModel = getRowModel(row);
		column.setColumnValue(rowModel, val);
        // The edited value may have moved this row out of order.
        recheckSortedOrder(row);
	}


	/** Get table column's custom cell renderer for this specific column.
	 */
	 
	public TableCellRenderer getColumnCellRenderer(int column)
	{
		return m_tableColumns[column].getCellRenderer();
	}
	
	/** Set table column's custom cell renderer for this specific column.
	 */
	 
	public void setColumnCellRenderer(int column, TableCellRenderer cellRenderer)
	{
		m_tableColumns[column].setCellRenderer(cellRenderer);
	}

	/** Get table column's custom cell editor for this specific column.
	 */
	 
	public TableCellEditor getColumnCellEditor(int column)
	{
		return m_tableColumns[column].getCellEditor();
	}
	
	/** Set table column's custom cell editor for this specific column.
	 */
	 
	public void setColumnCellEditor(int column, TableCellEditor cellEditor)
	{
		m_tableColumns[column].setCellEditor(cellEditor);
	}
	
	/** Implement the getColumnClass method so that the column classes can be overriden
	 * without having to muck w/ getValueAt().
	 */

	public Class getColumnClass(int columnIndex)
	{
		return ((RowTableColumn)m_tableColumns[columnIndex]).getColumnClass();
	}

	private void invalidateCellCache()
	{
		lastRow = -1;
		lastCol = -1;
		lastVal = null;
	}


    // if the same column is clicked twice, then simply reverse the sort
    // order.
    public void sortByColumn( int col )
    {
    	if (isSortActivated())
    	{
        	// Clicking the same ascending column again sorts descending; any other click sorts
        	// ascending.
        	sortByColumn(col, !((sortColumn == col) && sortedAscending));
    	}
    }

    public void sortByColumn( int col, boolean sortOrder )
    {
    	if (isSortActivated())
    	{
	    	debugPrintln("sortByColumn "+col+" "+((sortOrder) ? "ASCENDING" : "DESCENDING"));
	
	        // -1 means unsorted; the list is left in its current order.
	        if (col == -1)
	            return;
	        
	        RowTableColumn column = (RowTableColumn)m_tableColumns[col];
	        if (column.isSortable() == false)
	            return; // column is not sortable
	            
	        Comparator comparator = new DefaultComparator(column, sortOrder);
	        
	        Object[] elements = m_listView.toArray();
	        
	        // Sorts a snapshot, then refills the same list object so that holders of getContents()
	        // see the new order.
	        Arrays.sort(elements, comparator);
	                    
	        m_listView.clear();
	        
	        int max = elements.length;
	        for (int i = 0; i < max; ++i)
	        {
	            m_listView.add(i, elements[i]);
	        }
	        
	        setSortedByColumn(col, sortOrder);
	        
	        fireTableDataChanged();   
    	}
    }
    

	public void setSortedByColumn(int col, boolean ascending)
	{
		if (isSortActivated())
		{
	        // sanity check
	        if (col >= m_tableColumns.length)
	            col = 0;
	
	        Comparator oldComparator = sortComparator;
	        int oldsortColumn = sortColumn;
	        sortColumn = col;
	        sortedAscending = ascending;
	        
	        if (sortColumn == -1)
	            sortComparator = null;
	        else
	            sortComparator = new DefaultComparator((RowTableColumn)m_tableColumns[sortColumn], 
	                                                   sortedAscending);
	
	        // A new comparator is created every time, so this always fires a structure change.
	        if ((oldsortColumn != sortColumn) || oldComparator != sortComparator)
	            fireTableStructureChanged();
		}
	}
    
	public boolean isSorted()
	{
		return sortComparator != null;
	}
	
    // this should be called when a row has been updated because the
    // updated cell may have put this row out of order.
    void recheckSortedOrder(int rowIndex)
    {
    	
		// Only the neighbours of the changed row are checked; if either is out of order the model
		// is marked unsorted instead of re-sorting.
		if (isSortActivated() && sortComparator != null && rowIndex >= 0)
		{
			debugPrintln("recheckSortedOrder "+rowIndex);
			
			Object obj = getRowModel(rowIndex);
			boolean sorted = true;
			
			// check the node ahead of this
			if (rowIndex > 0)
			{
				Object other = getRowModel(rowIndex - 1);
				if (sortComparator.compare(other, obj) > 0)
				{
					sorted = false;
				}
			}
			
			// check the node after this
			if (sorted && rowIndex+1 < m_listView.size())
			{
				Object other = getRowModel(rowIndex + 1);
				if (sortComparator.compare(obj, other) > 0)
				{
					sorted = false;
				}
			}
			
			if (!sorted)
			{
				setSortedByColumn(-1, false);
			}
		}
    }
    
	public int getSortColumn()
	{
		return sortColumn;
	}

	public boolean isSortedInAscendingOrder()
	{
		return sortedAscending;
	}
	

	//----------------------------------------------------------------------
	//  implementation of TableColumnModelListener interface
	
	public void columnAdded(TableColumnModelEvent e)
	{
		m_columnCount++;
	}

	public void columnRemoved(TableColumnModelEvent e)
	{
		// A removed column can leave the sort column out of range, so it is reset to unsorted.
		m_columnCount--;
		// reset the sort column
		if (sortColumn >= m_columnCount)
			sortColumn = -1;
	}

	public void columnMoved(TableColumnModelEvent e) {}

	public void columnSelectionChanged(ListSelectionEvent e) {}

	public void columnMarginChanged(ChangeEvent e) {}

    //----------------------------------------------------------------------
    
    class DefaultComparator implements Comparator
    {
        private RowTableColumn m_tableColumn;
        private boolean        m_ascending;

        public DefaultComparator(RowTableColumn col, boolean ascending)
        {
            m_tableColumn = col;
            m_ascending = ascending;
        }

        // implement the Comparator interface
        public int compare(Object arg0, Object arg1)
        {
            Object value0 = m_tableColumn.getColumnValue(arg0);
            Object value1 = m_tableColumn.getColumnValue(arg1);
            
            int result = doCompare(value0, value1);
            
            // Descending order negates the result, so nulls, which sort first, come last.
            return m_ascending ? result : -result;
        }

        public int doCompare(Object o1, Object o2)
        {
            // Nulls sort before any value; strings use the default locale's Collator, other values
            // compareTo or toString text.
            if (o1 == o2)
                return 0;
                
            if (o1 == null)
                return -1;
            
            if (o2 == null)
                return 1;
    
            Collator compareService = Collator.getInstance();
            if ((o1 instanceof String) && (o2 instanceof String))
            {
                return compareService.compare(o1, o2);
            }
                        
            if (o1 instanceof Comparable)
                return ((Comparable)o1).compareTo(o2);
            
            if (o2 instanceof Comparable)
                return -((Comparable)o2).compareTo(o1);
            
            // do our own String compare.
            String s1 = o1.toString();
            String s2 = o2.toString();
            
            return compareService.compare(s1, s2);
        }
     }
}
