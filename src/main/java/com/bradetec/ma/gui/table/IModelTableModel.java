package com.bradetec.ma.gui.table;

import java.util.List;

import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

/**
 * A table model whose rows are model objects held in a list, optionally kept sorted by a column.
 *
 * @see ModelListTableModel
 */
public interface IModelTableModel extends TableModel
{
    /**
     * @return the list of row objects; the table shows them in this order
     */
    public List getContents();

    /**
     * Replaces the row objects; afterwards the table shows this list's order.
     */
    public void setContents(List list);

    public TableColumn getColumn(int column);

    /**
     * @return the object of the given row, or null if there is no such row
     */
    public Object getRowModel(int row);

    /**
     * @return the row of the object, or a negative value if it is not shown
     */
    public int getIndexOf(Object obj);

    /**
     * Adds a row, at its sorted place while sorting is active.
     * @return the row it was added at
     */
    public int addRow(Object rowModel);

    public void insertRow(Object rowModel, int row);

    /**
     * Deletes by row index; delete removes a given row object instead.
     */
    public void deleteRow(int row);

    public void delete(Object rowModel);

    public void clear();

    /**
     * @return the first row from the given one down whose cell in the column equals the value, or -1
     */
    public int findCell(int row, int column, Object value);

    /**
     * Tells the listeners that the object of the given row changed.
     */
    public void rowChanged(int row);

    /**
     * Switches whether addRow places new rows at their sorted place.
     */
    public void activateSort(boolean active);

    public boolean isSortActivated();

    /**
     * Sorts by the column, ascending unless it is already sorted ascending.
     */
    public void sortByColumn(int column);

    /**
     * Sorts in the given direction instead of toggling it.
     */
    public void sortByColumn(int column, boolean ascending);

    /**
     * Marks the table sorted by the column without sorting it.
     */
    public void setSortedByColumn(int column, boolean ascending);

    /**
     * Pairs with isSortedInAscendingOrder to describe the current sort.
     */
    public int getSortColumn();

    public boolean isSortedInAscendingOrder();
}
