/*
 * Wraps another cell editor and places its component at the top of a BorderLayout panel, where it
 * keeps its preferred height instead of filling the whole cell. Value, editability, stop and
 * cancel go to the inner editor first. This editor then notifies its own listeners, which are the
 * ones the table registered.
 */
package modelobjects.util.swing;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.EventObject;

import javax.accessibility.AccessibleContext;
import javax.swing.AbstractCellEditor;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.TableCellEditor;

public class NorthGravityCellEditor extends AbstractCellEditor implements TableCellEditor {
    private TableCellEditor innerCellEditor;
    private JPanel panel;
    
    public NorthGravityCellEditor(TableCellEditor innerCellEditor)  {
        this.innerCellEditor = innerCellEditor; 
        panel = new WrapperPanel();
        panel.setOpaque(true);
        panel.setLayout(new BorderLayout());
    }
            
    public Object getCellEditorValue()
    {
        return innerCellEditor.getCellEditorValue();
    }
    
    public boolean isCellEditable(EventObject anEvent)
    {
        return innerCellEditor.isCellEditable(anEvent);
    }
    
    public void cancelCellEditing()
    {
        innerCellEditor.cancelCellEditing();
        // The inner editor is cancelled first; this editor then notifies its own listeners so that
        // the table ends the edit.
        super.cancelCellEditing();
    }
    
    public boolean stopCellEditing()
    {
        // Because of short-circuiting, when the inner editor refuses to stop, this editor's
        // listeners are not notified and editing continues.
        return innerCellEditor.stopCellEditing() && super.stopCellEditing();
    }
    
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
    {
        final Component comp = innerCellEditor.getTableCellEditorComponent(table, value, isSelected, row, column);
        // The panel holds at most one child, which is replaced only when the inner editor returns
        // a different component from last time.
        if (panel.getComponentCount() == 0)
            panel.add(comp, BorderLayout.NORTH);
        else if (panel.getComponent(0) != comp) {
            panel.remove(0);
            panel.add(comp, BorderLayout.NORTH);
        }
        // The rest of the cell, below the component, shows the table's selection colour.
        panel.setBackground(table.getSelectionBackground());
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                comp.requestFocus();
            }
        });
        return panel;
    }
    
    private static class WrapperPanel extends JPanel {
			/**
			 * Assistive technology receives the wrapped component's accessible context, or the
			 * panel's own context when the panel is empty.
			 */
			public AccessibleContext getAccessibleContext() {
    			if (getComponentCount() > 0) return getComponent(0).getAccessibleContext();
    			else return super.getAccessibleContext();
    		}
    }
}
