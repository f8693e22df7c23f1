package com.bradetec.ma.gui.messagelog;

import com.bradetec.ma.gui.propsheets.JPropSheetTabbedDialog;
import com.bradetec.ma.gui.util.BasicGuiAction;
import com.bradetec.ma.gui.util.ExtendedJScrollPane;
import com.bradetec.ma.gui.util.Helper;
import com.bradetec.ma.gui.util.JMAFrame;
import com.bradetec.ma.gui.util.JPartitionPanel;

import javax.swing.Action;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import modelobjects.framework.EditRule;
import modelobjects.framework.ModelEditMediator;
import modelobjects.framework.ViewValueConversionException;
import modelobjects.framework.ViewValueConverter;
import modelobjects.framework.model.ModelAspectId;
import modelobjects.framework.swing.JLabelAdapter;
import modelobjects.framework.swing.JTextAreaAdapter;
import modelobjects.framework.swing.JTextFieldAdapter;

/**
 * This is a simple dialog used to display information about a
 * particular message log entry.
 */
public class JMessageDialog extends JPropSheetTabbedDialog
{
    public JMessageDialog(JMAFrame parent)
    {
        super
        (
            parent,
            "message.log.details",
            MessageRowModel.class
        );
    }

    /*
     * Creates the General tab GUI.
     */
    private JPanel createGeneralPanel()
    {
        JPartitionPanel genpanel = new JPartitionPanel(false, "p,r", "");
        
        // Word wrapping keeps long log messages inside the fixed 32-column area instead of
        // scrolling sideways.
        m_message.setWrapStyleWord(true);
        m_message.setLineWrap(true);

        genpanel.addRow("Type", m_type);
        genpanel.addRow("Time", m_time);
        genpanel.addRow("Message", new ExtendedJScrollPane(m_message));
        
        return genpanel;
    }
    
    /*
     * Creates the panel for the stack trace if one exists for the message
     * being displayed.
     */
    private JPanel createTracePanel()
    {
        JPartitionPanel panel = new JPartitionPanel(true, "r", null);
        panel.add(new ExtendedJScrollPane(m_throwable));
        return panel;
    }

    /**
     * Initializes the ui objects.
     */
    protected void initUI() throws Exception
    {
        addTabPanel("General", JPartitionPanel.wrap(createGeneralPanel()));
        
        // add the trace panel
        
        MessageRowModel model = (MessageRowModel)getModel();
        
        // The Trace tab is added only when the bound row carries a throwable, so initUI depends on
        // the model already being set when it runs.
        if((model != null) && (model.getThrowable() != null))
        {
            addTabPanel("Trace", createTracePanel());
        }
    }

    /**
     * Initializes the listeners of the UI objects.
     */
    protected void initForm() throws Exception
    {
        new JTypeLabelAdapter
        (
            this,
            ModelAspectId.forName("typeInteger"), 
            m_type, 
            null, 
            getMediator()
        );
        
        new JTextAreaAdapter
        (
            ModelAspectId.forName("message"), 
            m_message, 
            EditRule.NEVER, 
            null, 
            getMediator()
        );
        
        new JTextFieldAdapter
        (
            ModelAspectId.forName("time"), 
            m_time, 
            EditRule.NEVER, 
            new DateLongToStringConverter(), 
            getMediator()
        );
        
        // m_throwable is created in its field initializer, so this test always passes and the
        // trace aspect is bound even when no Trace tab was added.
        if(m_throwable != null)
        {
            new JTextAreaAdapter
            (
                ModelAspectId.forName("throwableString"), 
                m_throwable, 
                EditRule.NEVER, 
                null, 
                getMediator()
            );
        }
    }
    
    /**
     * Gets the actions that will appear to the right of the standard close
     * and cancel actions.
     */
    public Action[] getButtonActions()
    {
        // Only a close button is offered; it takes its behaviour from the default cancel action,
        // since the dialog edits nothing.
        return new Action[] 
        {
            new CloseAction(this, getDefaultCancelAction())
        };
    }
    
    /**
     * This is a specialized action used for a close button on this dialog.
     */
    public static class CloseAction extends BasicGuiAction
    {
        private final JMessageDialog dialog;
        
        public CloseAction(JMessageDialog dialog, Action cancel)
        {
            super("dialog.close", cancel);
            this.dialog = dialog;
        }
    }

    /*
     * A special JLabel adapter that knows how to display an images rep
     * of a log message type.
     */
    public static class JTypeLabelAdapter extends JLabelAdapter
    {
        /**
         * Constructor.
         */
        public JTypeLabelAdapter
        (
            JMessageDialog dialog,
            ModelAspectId  id, 
            JLabel         label, 
            ViewValueConverter converter, 
            ModelEditMediator mediator
        )
        {
            super(id, label, converter, mediator);
            
            this.dialog = dialog;
        }
        
        /**
         * Sets the view value.  This method may be overridden by subclasses
         * to set up view specific values (such as images).
         */
        protected void setViewAspectValue(Object value) throws IllegalArgumentException
        {
            // A null type clears both text and icon so no stale value from a previous row stays
            // visible.
            if(value == null)
            {
                ((JLabel)getViewComponent()).setText(null);
                ((JLabel)getViewComponent()).setIcon(null);
                
                return;
            }
            else if(!(value instanceof Integer))
            {
                throw new IllegalArgumentException("value must be a Integer");
            }
            
            // The same integer type drives both the label text and the icon, keeping them
            // consistent with the message table.
            int type = ((Integer)value).intValue();
            
            ((JLabel)getViewComponent()).setText(MessageTableModel.logTypeToString(type));
            ((JLabel)getViewComponent()).setIcon(MessageTableModel.logTypeToIcon(type));
        }
        
        private final JMessageDialog dialog;
    }
    
    public class DateLongToStringConverter implements ViewValueConverter
    {
        public Class getModelClass() 
        {
            return Long.class;
        }
        
        public Class getViewClass() 
        {
            return String.class;
        }
        
        /**
         * Converts to the object from a string value.
         * @return null in this case because it is not supported.
         */
        public Object viewValueToModel(Object value) throws ViewValueConversionException
        {
            // Every field here is read-only (EditRule.NEVER), so converting back to a Long is
            // never needed.
            return null;
        }
        
        /**
         * Converts to string value by using the timezone correct format.
         */
        public Object modelValueToView(Object value) throws ViewValueConversionException
        {
            // A missing time shows as an empty field; any value that is not a Long raises a
            // conversion error.
            if(value == null)
            {
                return "";
            }
            else if(value instanceof Long)
            {
                return Helper.getDateTimeString(((Long)value).longValue());
            }
      
            throw new ViewValueConversionException("Failed to convert value: " + value);
        }

        /**
         * This methos is not supported in this converter, therefore it will always
         * return null.
         */
        public String[] getViewStringValues()
        {
            return null;
        }
        
        /**
         * Always returns true, although viewValueToModel only returns null.
         */
        public boolean isViewValueToModelSupported()
        {
            return true;
        }
    }
    
    private JLabel      m_type = new JLabel();
    private JTextArea   m_message = new JTextArea(10,32);
    private JTextArea   m_throwable = new JTextArea(10,32);
    private JTextField  m_time = new JTextField(32);

}
