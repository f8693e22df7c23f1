/*
 * Renders Boolean table cells as the text "Yes" or "No", left-aligned, through one shared renderer
 * obtained from getInstance. The holder class creates that renderer on first use. For each cell,
 * the ExtendedJTable base renderer runs first, and then the text is overwritten.
 */
package com.bradetec.ma.gui.table;

import com.bradetec.ma.gui.util.ExtendedJTable;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 *  TableCellRenderer to render boolean value as 
 *  Yes / No strings. Singleton class.
 */
public final class YesNoTableCellRenderer extends
                                          ExtendedJTable.ExtendedTableCellRenderer
{
    /**
     * Private, so getInstance is the only way to obtain the renderer.
     */
    private YesNoTableCellRenderer ()
    {
        setHorizontalAlignment();
    }

    /**
     * The JVM initializes this holder on first access, so INSTANCE is built once, thread-safely,
     * when getInstance is first called.
     */
    private static class LazyYesNoTableCellRendererHolder 
    {
        private static final YesNoTableCellRenderer INSTANCE = new YesNoTableCellRenderer();
    }

    public static TableCellRenderer getInstance()
    {
        return YesNoTableCellRenderer.LazyYesNoTableCellRendererHolder.INSTANCE;
    }

    private void setHorizontalAlignment()
    {
        setHorizontalAlignment(JLabel.LEFT);         
    }
    
    /**
     * Returns the component showing the value as "Yes" or "No".
     */
    public Component getTableCellRendererComponent (
            JTable table, 
            Object value, 
            boolean isSelected,
            boolean hasFocus, 
            int row, 
            int column)
    {
        // The base renderer runs first, so the setText call below replaces any text it set from
        // value.
        super.getTableCellRendererComponent(
                table,
                value,
                isSelected,
                hasFocus,
                row,
                column);
        
        String viewValue = null;
            
        // A null or non-Boolean value leaves viewValue null, so the cell shows no text. For
        // example, Boolean.TRUE gives "Yes", while the string "true" gives nothing.
        if (value != null && value instanceof Boolean)
        {
           boolean bValue = ((Boolean) value).booleanValue();
           
           viewValue = bValue ? "Yes" : "No";
        }
        
        setText( viewValue );
        
        // Every cell reuses this one instance, so per-cell output comes only from the calls made
        // above.
        return this;
    }
}
