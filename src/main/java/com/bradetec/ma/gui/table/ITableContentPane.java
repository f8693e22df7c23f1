package com.bradetec.ma.gui.table;

import com.bradetec.ma.gui.util.JRowTable;

/**
 * A content pane that shows its content in a table.
 */
public interface ITableContentPane extends IContentPane
{
    /**
     * The table that shows the pane's content.
     */
    public JRowTable getTable();
}
