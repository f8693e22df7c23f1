package modelobjects.util.swing;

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
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * A table model that gets its rows from a list of row objects,
 * with each column described by a TableColumnAdapter.
 * The most recently read cell value is cached to provide
 * efficiency in sort operations.
 */
public class ModelListTableModel extends AbstractTableModel
implements IModelTableModel, TableColumnModelListener
{
    /**
     * Starts at the adapter count but afterwards follows column-model events rather than the array
     * length.
     */
    private int m_columnCount;
    private TableColumnAdapter[] m_columnAdapters;
    private List contents;


    // TableColumnModel for dealing with user visual control over
    // visibility, widths and column ordering

    private TableColumnModel m_columnModel;


    public ModelListTableModel(TableColumnAdapter[] adapters)
    {
    	this(adapters,new ArrayList());
    }
    public ModelListTableModel(TableColumnAdapter[] adapters, List list)
    {
        super();
        m_columnAdapters = adapters;
        m_columnCount = m_columnAdapters.length;
        // sortColumn still has its default of 0 here, so a new model sorts by column 0 ascending
        // when that column is sortable.
        m_columnModel = makeColumnModel();
    	setContents(list);  	
    }
    public ModelListTableModel(Class rowClass,TableColumnAdapter[] adapters, List list)
    {
       this(adapters,list);
    }
    public ModelListTableModel(Class rowClass,TableColumnAdapter[] adapters, List list, int rowCount)
    {
    	this(adapters,list);
    }
    public List getContents() {
		return contents;
	}
	public void setContents(List list) {
		// The list is kept, not copied. Sorting reorders it in place.
		List old = contents;
		contents = list;
        invalidateCellCache();
        // The current sort direction is kept. A model not yet sorted starts ascending.
        sortByColumn(getSortColumn(), !isSorted() || isSortedInAscendingOrder());
        fireTableDataChanged();	
        fireTableStructureChanged();
	}
	public TableColumnAdapter[] getColumnAdapters()
    {
        return m_columnAdapters;
    }
    public TableColumnAdapter getColumnAdapter(int columnIndex)
    {
        return m_columnAdapters[columnIndex];
    }
    public void fireTableChanged(TableModelEvent e)
    {
        // Every table event clears the one-cell cache, including the ones fired by sorting, so
        // stale values are not served.
        invalidateCellCache();
        super.fireTableChanged(e);
    }
    public int getRowCount()
    {
        return contents.size();
    }
    public int getColumnCount()
    {
        return m_columnCount;
    }
    public String getColumnName(int column)
    {
        return getColumnAdapter(column).getHeaderLabel();
    }
    /** OVERRIDE this method to fetch the row object at a given row.
     * A subclass might override if this is to be
     * backed by some other container.
     */
    public Object getRowModel(int row)
    {
        // An out-of-range row yields null instead of an exception.
        return row >= 0 && row < contents.size() ? contents.get(row) : null;
    }

    public boolean isCellEditable(int row, int column)
    {

        return m_columnAdapters[column].isColumnEditable(getRowModel(row));

    }

    public int findCell(int startRow, int column, Object val)
    {
       // Linear scan from startRow through the cell cache. Null matches only null, otherwise
       // equals is used. Returns -1 when nothing matches.
       for (int row = startRow; row< getRowCount(); row++)
       {
              Object o2 = getValueAt(row,column);
              if ( (o2 == null && val == null))
              {
                  return row;
              }

              if (o2 != null && val != null )
              {


                  // just linear search for this comparable
                  if (val.equals(o2))
                      return row;


              }
       }

       return -1;
    }

    /** Return the index of the given key in the array, which is sorted by comp.
     * If it is not found, a negative value is returned.
     * NOTE: binarySearch does not do partial match searches ...
     */
    private int binarySearch(Object[] els, Object key, Comparator comp)
    {
        // els must be in comp order. A miss returns -(insertion point + 1): with keys 1, 3, 5,
        // searching 4 returns -3. An empty array returns -1.
        int low = 0;
        int high = els.length-1;
        int mid = -1;
        int compv = -1;


        while (low <= high) {
            mid = (low + high) >> 1;
            compv = comp.compare(els[mid], key);

            if (compv < 0)
                low = mid + 1;
            else if (compv > 0)
                high = mid - 1;
            else
                break;
        }

        if (compv == 0)
        {
            // The comparator can tie on distinct rows, so the run of ties is scanned both ways for
            // an equals match. If none matches, the result is -(mid+1), inside the run.
            if (els[mid].equals(key)) return mid;
            // need to search backward and forward to find the right match
            for (int i = mid-1; i >= 0 && comp.compare(key,els[i]) == 0; i--)
            {
                if (key.equals(els[i])) return i;
            }
            for (int i = mid+1; i < els.length && comp.compare(key,els[i]) == 0; i++)
            {
                if (key.equals(els[i])) return i;
            }

            return -(mid+1);
        }
        return -(low+1);  // key not found.
    }

    /** returns the index of this object in this model's collection of objects.
     *  This index is the row number of the cells in the column that contain this object.
     *  The index specifies the location in the List of the indexed object.
     */
    public int getIndexOf(Object obj)
    {
        // Unsorted contents use equals via indexOf. Sorted contents rely on the list being in
        // sortComparator order.
        if (sortComparator == null)
        {
            return contents.indexOf(obj);
        }
        else
        {

            // do binary search to find the right spot. don't need to
            // recall it's index, the table cell values are cached.

            return binarySearch(contents.toArray(), obj, sortComparator);
        }

    }
    // to insert a model object into the Model List
    public void insertRow(Object obj, int row)
    {
         contents.add(row,obj);
         fireTableRowsInserted(row, row);
         // An insert at an arbitrary row drops the sort state if it breaks the order.
         recheckSortedOrder(row);
    }
    public void insertRowMaintainSort(Object obj) {
    	// Decodes a miss: -3 becomes insertion row 2. When unsorted, indexOf gives -1, so new
    	// objects go to row 0.
    	int row = getIndexOf(obj);
    	boolean exists = false;
    	if (row>=0) {
    		if (row>=getRowCount())
    			;
    		else if (contents.get(row).equals(obj))
    			exists = true;
    	} else //row<0
    		row = -1-row;
    	// An equal object already present is only reported as updated. The list keeps the old
    	// instance.
    	if (exists)
    		fireTableRowsUpdated(row,row);
    	else {
    		contents.add(row,obj);
    		fireTableRowsInserted(row, row);
    	}
    }
    
    // to remove a model object into the Model List
    public void deleteRow(int row)
    {
        contents.remove(row);
        fireTableRowsDeleted(row,row);
    }
    public void delete(Object obj)
    {
        int row = getIndexOf(obj);
        if (row >= 0) {
            deleteRow(row);
        }
    }
    public void clear() {
    	int size = contents.size();
    	// Clearing an empty list fires no event.
    	if (size>0) {	  
    		contents.clear();
    		fireTableRowsDeleted(0,size-1);
    	}
    }
    // this is the row that the model object was shown in
    // and the row that it should be shown at next
    public void rowChanged(int row)
    {
        fireTableRowsUpdated(row,row);

        // Drops the sort state if the changed row is now out of order with its neighbours.
        recheckSortedOrder(row);


    }


    // The following methods override the defaults of AbstractTableModel

    // cache of the last cell value read; invalidated by fireTableChanged
    private int lastRow = -1;
    private int lastCol = -1;
    private Object lastVal = null;
    public Object getValueAt(int row, int col)
    {
        // Keyed only by row and column, so a cached null is returned as well.
        if (row == lastRow && col == lastCol)
        {
            return lastVal;
        }
        else
        {
            Object v = m_columnAdapters[col].getColumnValue(getRowModel(row),row);
            lastRow = row;
            lastCol = col;
            lastVal = v;
            return lastVal;
        }
    }

    public void setValueAt(Object aValue, int row, int column)
    {

        // setColumnValue bypasses fireTableChanged, so the cache is cleared by hand.
        invalidateCellCache();
        m_columnAdapters[column].setColumnValue(getRowModel(row), aValue);
        recheckSortedOrder(row);

    }


    public TableCellRenderer getColumnCellRenderer(int column)
    {
        return m_columnAdapters[column].getCellRenderer();
    }

    public void setColumnCellRenderer(int column, TableCellRenderer renderer)
    {
        m_columnAdapters[column].setCellRenderer(renderer);
    }

    public TableCellEditor getColumnCellEditor(int column)
    {
        return m_columnAdapters[column].getCellEditor();
    }

    public void setColumnCellEditor(int column, TableCellEditor editor)
    {
        m_columnAdapters[column].setCellEditor(editor);
    }

    // need to override default TableModel behavior which uses getValueAt(row).getClass()
    // because in form and along columns, the row is empty
    public Class getColumnClass(int column)
    {
        // Taken from the adapter so the class is known even when there are no rows.
        return m_columnAdapters[column].getColumnClass();
    }

    // TableColumnModel methods for determining the layout of the table on the screen

    private DefaultTableColumnModel makeColumnModel()
    {
        DefaultTableColumnModel columnModel = new DefaultTableColumnModel();
        for (int column = 0; column < m_columnAdapters.length; column++)
        {
            TableColumnAdapter colAdapter = m_columnAdapters[column];
            TableColumn tableCol = colAdapter.makeModelPropertyTableColumn(column);
            // Each header renderer is bound to its own adapter, which is how the arrow finds its
            // column.
            tableCol.setHeaderRenderer(new HeaderCellRenderer(this, colAdapter));
            columnModel.addColumn(tableCol);
        }
        return columnModel;
    }

    public TableColumnModel getTableColumnModel() {
        return m_columnModel;
    }


    private void invalidateCellCache()
    {
        lastRow = -1;
        lastCol = -1;
        lastVal = null;
    }


    // ========================== Sorting Methods ==========================

    private Comparator sortComparator;
    private int sortColumn;
    private boolean sortedAscending;


    // try to sort by the column comparator if it exists
    public void sortByColumn(int column)
    {
        // Ascending unless this column is already sorted ascending. For example, clicking the
        // current ascending column twice gives descending, then ascending.
        sortByColumn(column, sortColumn != column || !sortedAscending);
    }
    public void sortByColumn(int column, boolean ascending)
    {
        // -1, or a non-sortable column, leaves the rows and the sort state untouched.
        if (column == -1)
            return;
        TableColumnAdapter colAdapter = m_columnAdapters[column];
        if (!colAdapter.isColumnSortable()) {
            return;
        }
        Comparator rowComparator = ascending
            ? colAdapter.getRowComparator()
            : colAdapter.getReverseRowComparator();
        Object[] objs = contents.toArray();
        // Sorts a copy and refills the same list object, so callers holding it see the new order.
        // Arrays.sort is stable, so tied rows keep their relative order.
        Arrays.sort(objs, rowComparator);
        contents.clear();
        int objsLength = objs.length;
        for (int i=0;i<objsLength;i++) {
        	contents.add(i,objs[i]);
        }
        setSortedByColumn(column, ascending);
        fireTableDataChanged();

    }
    public void setSortedByColumn(int column, boolean ascending) {
        Comparator oldComparator = sortComparator;
        int oldSortColumn = sortColumn;
        sortColumn = column;
        sortedAscending = ascending;
        if (column == -1) {
            sortComparator = null;  // no sort comparator yet
        } else {
            TableColumnAdapter colAdapter = m_columnAdapters[column];
            if (ascending) {
                sortComparator = colAdapter.getRowComparator();
            } else {
                sortComparator = colAdapter.getReverseRowComparator();
            }

        }
        // Comparators are compared by identity. Listeners hear a structure change only when the
        // column or the comparator changes.
        if (oldSortColumn != sortColumn || oldComparator != sortComparator) {
            fireTableStructureChanged();
        }
    }

    public Comparator getSortComparator()
    {
        return sortComparator;
    }

    /**
     * @return true if this model is sorted.
     */
    public boolean isSorted()
    {
        return sortComparator != null;
    }

    // determine whether or not the row is still sorted. If it's not
    // then this is called to make the table unsorted. This is needed
    // because the user can do something like change a column value which
    // might make the row unsorted, in which case we get called back and
    // determine that we need to make the rows unsorted
     void recheckSortedOrder(int row)
    {
        // Only the two neighbours are compared, and ties count as sorted. Once unsorted,
        // getIndexOf falls back to indexOf.
        if (sortComparator != null && row >= 0)
        {
            Object rowModel = getRowModel(row);
            boolean sorted = true;
            if (row > 0)
            {
             Object prev = getRowModel(row-1);
             if (sortComparator.compare(prev,rowModel) > 0)
                 sorted = false;
            }
            if (sorted && row+1 < contents.size()) {
             Object next = getRowModel(row+1);
             if (sortComparator.compare(rowModel,next) > 0)
                 sorted = false;
            }
            if (!sorted) {
                // this row in the table is no longer properly sorted,
                // so make the table unsorted.
                setSortedByColumn(-1, false);
             }
        }
    }

    /**
     * @return column index if sorted by a particular column.
     * If column is not sorted, return -1
     */
    public int getSortColumn()
    {
        return sortColumn;
    }


    public boolean isSortedInAscendingOrder()
    {
        return sortedAscending;
    }

    // TableColumnModelListener methods

    public void columnAdded(TableColumnModelEvent e)
    {
        m_columnCount++;
    }
    public void columnRemoved(TableColumnModelEvent e)
    {
        m_columnCount--;
        // When the sort column index now lies past the column count, the column is reported as
        // unsorted (-1).
        if (sortColumn >= m_columnCount)
        {
            // if this column was sorted by, then now unsort it
            sortColumn = -1;
        }
    }
    public void columnMoved(TableColumnModelEvent e)
    {
    }
    public void columnSelectionChanged(ListSelectionEvent e)
    {
    }
    public void columnMarginChanged(ChangeEvent e)
    {
    }
}
