package modelobjects.util.swing;

import javax.swing.table.TableModel;

/**
 * A TableModel whose rows are model objects and whose columns are described by
 * TableColumnAdapters; it can be sorted by a column.
 *
 * @see ModelListTableModel
 * @see ModelTable
 */
public interface IModelTableModel extends TableModel
{
    /**
     * One adapter per column, indexed like the TableModel's columns.
     */
    TableColumnAdapter getColumnAdapter(int columnIndex);

    /** Return the model object shown in the given row, or null if there is none. */
    Object getRowModel(int row);

    /** Return the row of the given model object, or a negative value if it is not shown. */
    int getIndexOf(Object obj);

    /** Sort by the given column, ascending unless it is already sorted ascending. */
    void sortByColumn(int column);

    /** Return the column sorted by, or -1. */
    int getSortColumn();

    /**
     * Meaningful only while getSortColumn is not -1.
     */
    boolean isSortedInAscendingOrder();
}
