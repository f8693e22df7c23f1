/*
 * Table column that uses each row object itself as its String cell value.
 */
package com.bradetec.ma.gui.table;

/**
 * TableColumn for a String.
 */
public class StringColumn extends RowTableColumn
{
    public StringColumn(int modelIndex, String name, int minWidth)
    {
        super(modelIndex,name,minWidth);
        // Cells are declared as String to match the row objects returned below.
        setColumnClass(String.class);
    }

    public Object getColumnValue(Object rowModel)
    {
        return rowModel;
    }

}
