package com.bradetec.ma.gui.util;

import com.bradetec.ma.gui.MgmtConsole;
import com.bradetec.ma.gui.table.IModelTableModel;

import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.ListSelectionModel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

/**
 * Provides standardized buttons
 */
public class JRowTableButtonPanel extends JButtonPanel implements ListSelectionListener, DocumentListener
{
    /**
     * Marker subclasses: the panel finds each button by its class, so each kind has at most one
     * button.
     */
    class JAddButton extends JButton
    {
        public JAddButton(BasicResourceAction addAction)
        {
            super(addAction);
        }
    }

    class JEditButton extends JButton
    {
        public JEditButton(BasicResourceAction editAction)
        {
            super(editAction);
        }
    }

    class JRemoveButton extends JButton
    {
        public JRemoveButton(BasicResourceAction delAction)
        {
            super(delAction);
        }
    }

    private JButton m_add = null;
    private JButton m_edit = null;
    
    private JButton m_del = null;
    private JRowTable m_table;
    
    /**
     * When true, edit is enabled only for exactly one selected row; otherwise it stays enabled.
     * Selection events refresh the buttons either way.
     */
    private boolean m_selDependent = true;;

    private static final String CMD_ADD = "JRowTableButtonPanel.add";
    private static final String CMD_EDIT = "JRowTableButtonPanel.edit";
    private static final String CMD_REMOVE = "JRowTableButtonPanel.remove";


    /**
     * Creates a button panel for the given table
     * @param table the table
     */
    public JRowTableButtonPanel(JRowTable table)
    {
        this(table, true);
    }

    /**
     * Creates a button panel for the given table
     * @param table the table
     */
    public JRowTableButtonPanel(JRowTable table, boolean editOnDoubleClick)
    {
        // Default layout: alignment 5, no margin and no gap.
        this(table, editOnDoubleClick
                        ,5
                        ,0
                        ,0);
    }

    /**
     * Creates a button panel for the given table
     * @param table the table
     */
    public JRowTableButtonPanel(JRowTable table, int alignment, int margin, int hgap)
    {
        this(table, true, alignment, margin, hgap);
    }

    /**
     * Creates a button panel for the given table
     * @param table the table
     */
    public JRowTableButtonPanel(JRowTable table, boolean editOnDoubleClick, int alignment, int margin, int hgap)
    {
        super(true, alignment, margin, hgap);

        m_table = table;
        m_table.getSelectionModel().addListSelectionListener(this);
        
        if (editOnDoubleClick)
        {
            m_table.addMouseListener(new MouseAdapter()
            {
               // Double-click edits only with exactly one row selected, so a multi-row selection
               // never opens several editors at once.
               public void mouseClicked(MouseEvent e)
               {
                   if (getEditAction()==null)
                   {   // don't lauch edit model if there is no edit action
                       return;
                   }
                   
                   JRowTable table = (JRowTable)e.getSource();
                    
                   // if the user tries to edit multiple selected objects, it will launch multiple model panels
                   if (e.getClickCount()==2 && table.getSelectedRowCount()==1)
                   {
                       // The action is invoked with a null event, so edit actions must not rely on
                       // the event.
                       getEditAction().actionPerformed(null);
                   }
               }
            });
        }
        
        // Rows added or removed change what the remove and edit buttons may do, so model changes
        // refresh state too.
        m_table.getModel().addTableModelListener(new TableModelListener()
        {
           public void tableChanged(TableModelEvent e)
           {
               updateState(m_table.getSelectionModel());
           }
         });
        
        // Every panel gets a remove button by default; add and edit appear only once their actions
        // are set.
        setRemoveAction(new RemoveAction());
        
        // now that the buttons are created, update the state
        updateState(m_table!=null ? m_table.getSelectionModel() : null);
    }
    
    protected JRowTable getTable()
    {
        return m_table;
    }
      
    public Action getAddAction()
    {
        // Looks up the add button by class; null when no add button has
        // been added.
        return (getButton(JAddButton.class) != null ? getButton(JAddButton.class).getAction() : null);
    }

    public Action getEditAction()
    {
        return (getButton(JEditButton.class) != null ? getButton(JEditButton.class).getAction() : null);
    }

    public Action getRemoveAction()
    {
        return (getButton(JRemoveButton.class) != null ? getButton(JRemoveButton.class).getAction() : null);
    }

    public void setAddAction(BasicResourceAction addAction)
    {
        JButton btn = getButton(JAddButton.class);
        if (btn!=null)
            btn.setAction(addAction);
        else
            add(new JAddButton(addAction), 0);

        // A null selection model counts as zero selected rows, so edit and remove are disabled
        // until the next selection event.
        updateState(null);
    }
    
    public void setEditAction(BasicResourceAction editAction)
    {
        JButton btn = getButton(JEditButton.class);
        if (btn!=null)
            btn.setAction(editAction);
        else
        {
            // fancy way of determining where to insert the edit button
            int offset = 1 + (getButton(JAddButton.class)!=null?0:-1);
            add(new JEditButton(editAction), offset);
        }

        updateState(null);
    }

    public void setRemoveAction(BasicResourceAction delAction)
    {
        JButton btn = getButton(JRemoveButton.class);
        if (btn!=null)
            btn.setAction(delAction);
        else
            add(new JRemoveButton(delAction));
        
        updateState(null);
    }

    public void setSelectionDependent(boolean selDependent)
    {
        m_selDependent = selDependent;
    }

    public void valueChanged(ListSelectionEvent e)
    {
        updateState((ListSelectionModel)e.getSource());
    }

    public void changedUpdate(DocumentEvent e)
    {
        updateState(m_table.getSelectionModel());
    }

    public void insertUpdate(DocumentEvent e)
    {
        updateState(m_table.getSelectionModel());
    }

    public void removeUpdate(DocumentEvent e)
    {
        updateState(m_table.getSelectionModel());
    }
    
    
    protected void updateState(ListSelectionModel sm)
    {
        int selectedRows = sm!=null? getSelectedRowCount(sm) : 0;

        if (getAddAction() != null)
        {
            getAddAction().setEnabled(true);
        }

        if (getEditAction() != null)
        {
            // Edit needs exactly one selected row unless the panel is selection-independent.
            getEditAction().setEnabled(m_selDependent ? selectedRows == 1 : true);
        }

        if (getRemoveAction() != null)
        {
            getRemoveAction().setEnabled(selectedRows > 0);
        }          
    }

    /**
     * Counts selected indices between min and max; an empty selection gives -1 for both, so the
     * loop does not run and the count is 0.
     */
    protected int getSelectedRowCount(ListSelectionModel sm)
    {
        int selectedRows = 0;
        
        // get the min & max selected indexes
        int minSelectedRow = sm.getMinSelectionIndex();
        int maxSelectedRow = sm.getMaxSelectionIndex();

        // iterate through the the cells from min to max looking for masked indexes
        for (int i = minSelectedRow; i<=maxSelectedRow; i++)
            if (sm.isSelectedIndex(i))
                selectedRows++;
        
        return selectedRows;
    }
    
    // ---------------------------------------------------------------------------------
    // JRowTableButtonPanel.remove action
    // ---------------------------------------------------------------------------------
    class RemoveAction extends BasicGuiAction
    {
        RemoveAction()
        {
            super(CMD_REMOVE);
        }
    
        public void actionPerformed(ActionEvent e)
        {
            try
            {
                // Rows are deleted from the highest index down so deleting one does not shift the
                // indices still to be deleted.
                int selRows[] = m_table.getSelectedRows();
                
                // iterate through the selected indices
                for (int i = selRows.length - 1; i >= 0; i--)
                {   
                    // check to be sure that this is still selected before deleting this row                    
                    if (m_table.getSelectionModel().isSelectedIndex(selRows[i]) && selRows[i] < m_table.getRowCount()) {
                        // delete the row.
                        // note that the selection model is NOT updated in this call.
                        ((IModelTableModel)m_table.getModel()).deleteRow(selRows[i]);
                    }
                }
    
                // save the anchor index so that it can be (re)selected later on
                int anchIdx = m_table.getSelectionModel().getAnchorSelectionIndex();

                // if the table is now empty, reset the buttons
                if (m_table.getRowCount() == 0)
                {   // force the GUI update
                    // With no rows left no selection event may fire, so the buttons are disabled
                    // explicitly.
                    updateState(null);
                }
                
                // if the original index is still available, reselect it
                if (anchIdx < m_table.getRowCount())
                {   // note that this may trigger yet another update
                    m_table.getSelectionModel().setSelectionInterval(anchIdx, anchIdx);
                }
                // if not, select the last element in the table
                else if (m_table.getRowCount() > 0)
                {   // note that this may trigger yet another update
                    m_table.getSelectionModel().setSelectionInterval(m_table.getRowCount()-1, m_table.getRowCount()-1);
                }
            }
            catch (Exception ex)
            {
                MgmtConsole.displayMessage(4, "Error deleting row(s).", ex, true);
            }
        } 
    } 

}
