/*
 * Column whose cell value is the row model itself, leaving the cell renderer to decide what to
 * show.
 */
package com.bradetec.ma.gui.table;

import javax.swing.table.TableCellRenderer;

public class ObjectColumn extends RowTableColumn
{
    public ObjectColumn( int column, String headerText, int columnPreferredWidth)
    {
        this(column, headerText, columnPreferredWidth, null );
    }

    public ObjectColumn( int column, String headerText, int columnPreferredWidth, TableCellRenderer renderer)
    {
        super(column, headerText, columnPreferredWidth);

        // A null renderer keeps the column's default renderer.
        if (renderer != null)
            setCellRenderer( renderer );
    }


    public Object getColumnValue(Object rowModel)
    {
        return rowModel;
    }
}
