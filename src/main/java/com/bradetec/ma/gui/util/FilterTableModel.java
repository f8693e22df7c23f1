package com.bradetec.ma.gui.util;

import com.bradetec.ma.gui.table.ModelListTableModel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.table.TableColumn;

/**
 * FilterTableModel is a ModelListTableModel that has the ability to filter data.<br>
 * total data = data + filtered data.<br><br>
 * 
 * the developer is free to switch between different status of 'filter'.
 * 
 */
public class FilterTableModel extends ModelListTableModel {
    /**
     * When false, filterData only fires the event and moves no data.
     */
    protected boolean m_bFilterIsActive;

    protected List m_listFilteredData = new ArrayList();

    /**
     * Creates a new FilterTableModel object with no initial data objects.
     * @param aColumns the columns for the data object
     */
    public FilterTableModel(TableColumn[] aColumns) {
        this(aColumns, new ArrayList());
    }

    /**
     * Creates a new FilterTableModel object.
     * @param aColumns the columns for the data object
     * @param list the list of data objects
     */
    public FilterTableModel(TableColumn[] aColumns, List list) {
        this(aColumns, list, false);
    }

    /**
     * Creates a new FilterTableModel object.
     * @param aColumns the columns for the data object
     * @param list the list of data objects
     * @param flag true if the filter is initially active.
     */
    public FilterTableModel(TableColumn[] aColumns, List list, boolean flag) {
        super(aColumns, list);

        m_bFilterIsActive = flag;
    }

    /**
     * turn on/off filter
     */
    public void activateFilter(boolean flag) {
        m_bFilterIsActive = flag;
    }

    /**
     * return the status of filter
     */
    public boolean isFilterActivated() {
        return m_bFilterIsActive;
    }

    /**
     * Used only when the objects implement IFilterable.<br>
     * Otherwise, it always returns false.
     * @return true if the data object can NOT be displayed.
     * @param obj the data object
     */
    public boolean isFiltered(Object obj) {
        boolean bFiltered = false;

        // Objects that do not implement IFilterable are never filtered, so they always stay in the
        // view.
        if (obj instanceof IFilterable == true) {
            bFiltered = (((IFilterable) obj).canDisplay(this) == false);
        }

        return bFiltered;
    }

    /**
     * update the filter status and trigger the event.
     * 
     * @param flag
     *            true if we want to actually perform data filtering<br>
     *            false if we want to get back all data have been filtered.
     */
    public void filterData(boolean flag) {
        // When the filter is inactive nothing moves between the lists, but the structure-changed
        // event is still fired below.
        if (isFilterActivated() == true) {
            if (flag == true) // we will filter data if they
            // can NOT be displayed
            {
                // Each matching row is added to m_listFilteredData, which holds every row taken
                // out of the view until the filter is turned off again.
                Iterator it = m_listView.iterator();
                Object obj;

                // collect those which can NOT be displayed
                while (it.hasNext() == true) {
                    obj = it.next();

                    if (isFiltered(obj) == true) {
                        m_listFilteredData.add(obj);
                    }
                }

                it = m_listFilteredData.iterator();

                // remove data which cannot be display.
                while (it.hasNext() == true) {
                    delete(it.next());
                }
            } else // we will get all filtered data back.
            {
                // Restored rows go through addRow, so they may not return to the positions they
                // had before filtering.
                Iterator it = m_listFilteredData.iterator();

                // restore the filtered data.
                while (it.hasNext() == true) {
                    addRow(it.next());
                }

                // Clearing the list stops rows from being added a second time by a later restore.
                m_listFilteredData.clear();
            }
        }

        // A structure change is fired instead of row events because many rows may have been added
        // or removed at once.
        fireTableStructureChanged();
    }
}
