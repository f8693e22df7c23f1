package modelobjects.util;

import java.util.ArrayList;
import java.util.Comparator;

import modelobjects.util.swing.ModelListTableModel;
import modelobjects.util.swing.TableColumnAdapter;

/**
 *  An ArrayList implementation whose objects are maintained in sorted order.
 *  Intended for use in situations where the objects in a List must
 *  be in sorted order, while still taking advantage of the functionality
 *  available from an ArrayList.
 */
public class SortedArrayList extends ArrayList {
    /**
     *  Single column that presents each list element as a whole object;
     *  its row comparator determines the sort order.
     */
    TableColumnAdapter tableColumnAdapter;
    /**
     * The table model wraps this list itself, so sorting and sorted inserts done by the model
     * reorder this list's own elements.
     */
    ModelListTableModel tableModel;

    Comparator sortComparator;

    public SortedArrayList() {
        this(DefaultComparator.getInstance());
    }

    public SortedArrayList(Comparator sortComparator) {
        this.sortComparator = sortComparator;
        tableColumnAdapter = new WholeObjectTableColumnAdapter(sortComparator);
        TableColumnAdapter[] tableColumnAdapters = { tableColumnAdapter };
        tableModel = new ModelListTableModel(tableColumnAdapters, this);
        // Sorting in the constructor makes the list sorted from the start, so add() can rely on
        // the model's sorted-insert position.
        tableModel.sortByColumn(0, true);
    }


    /**
     * When a sort comparator is active the model's lookup is used, which can assume sorted order;
     * otherwise it falls back to a linear scan.
     */
    public int indexOf(Object object) {
        // use the table model's lookup if there is a sort order, else the
        // ArrayList's one.
        if (tableModel.getSortComparator() != null) {
            return tableModel.getIndexOf(object);
        }
        else {
            return super.indexOf(object);
        }
    }

    public Comparator getSortComparator() {
        return sortComparator;
    }

    public void setSortComparator(Comparator newSortComparator) {
        sortComparator = newSortComparator;
        // The column's row comparator is what the model sorts by, so it must be replaced before
        // the re-sort or the old order would be kept.
        tableColumnAdapter.setRowComparator(newSortComparator);
        tableModel.sortByColumn(0, true);
    }

    public boolean add(Object o) {
        // inserted at the position that keeps the list sorted
        tableModel.insertRowMaintainSort(o);
        return true;
    }

    /**
     * Inserting at an explicit index can break the sort order; the model is only told that the row
     * changed.
     */
    public void add(int i, Object o) {
        super.add(i, o);
        tableModel.rowChanged(i);
    }

    /**
     * Replacing an element can also break the order; the model is notified of the changed row and
     * the old element is returned.
     */
    public Object set(int i, Object o) {
        Object oldObject = super.set(i, o);
        tableModel.rowChanged(i);
        return oldObject;
    }

    public boolean isSorted() {
        return tableModel.getSortComparator() != null;
    }

    public void sort(boolean increasing) {
        tableModel.sortByColumn(0, increasing);
    }



    /**
     * The column value is the row object itself, so comparing column values compares whole
     * elements with the row comparator.
     */
    static class WholeObjectTableColumnAdapter extends TableColumnAdapter {
        public WholeObjectTableColumnAdapter(Comparator rowComparator) {
            super("", false, Object.class, 100, 100, 100);
            setRowComparator(rowComparator);
        }

        public Object getColumnValue(Object row, int columnIndex) {
            return row;
        }

        public void setColumnValue(Object row, Object value) {
            // the column is the row object itself, so there is nothing to set
        }
    }

    // TEST CODE
    public static void main(String[] args) {
        SortedArrayList list = new SortedArrayList();
        for (int i = 0; i < args.length; i++) {

            list.add(args[i]);
        }

        System.out.println("isSorted = " + list.isSorted());
        System.out.println("list(1) = " + list);
        list.sort(false);
        System.out.println("list(2) = " + list);
        list.sort(true);
        System.out.println("list(3) = " + list);
        list.setSortComparator(ReverseComparator.makeReverseComparator(DefaultComparator.getInstance()));
        System.out.println("list(4) = " + list);
    }
}
