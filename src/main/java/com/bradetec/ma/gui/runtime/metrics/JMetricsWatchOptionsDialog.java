/*
 * A property-sheet dialog for changing how often a metric watcher polls, in seconds. The inner
 * Model copies the watcher's current poll frequency when it is built, and the text field is bound
 * to that model's "pollFrequency" aspect through the sheet mediator. Edits are checked by the
 * Validator and written back to the watcher by the Propagator. initUI must run before initForm,
 * because the field that initForm binds is only created while initUI builds the panel.
 */
package com.bradetec.ma.gui.runtime.metrics;

import com.bradetec.ma.gui.propsheets.JPropSheetDialog;
import com.bradetec.ma.gui.runtime.metrics.model.IMetricWatcher;
import com.bradetec.ma.gui.util.JMAFrame;
import com.bradetec.ma.gui.util.JPartitionPanel;

import javax.swing.JPanel;
import javax.swing.JTextField;

import modelobjects.framework.EditRule;
import modelobjects.framework.IntToStringConverter;
import modelobjects.framework.model.ModelAspectId;
import modelobjects.framework.model.ModelObjectAdapter;
import modelobjects.framework.model.ModelObjectPropagator;
import modelobjects.framework.model.ModelObjectValidator;
import modelobjects.framework.model.ModelPropagationException;
import modelobjects.framework.model.ModelValidationException;
import modelobjects.framework.swing.JTextFieldAdapter;

class JMetricsWatchOptionsDialog extends JPropSheetDialog
{
    private static class Propagator implements ModelObjectPropagator
    {
        public void propagateModelEdit(ModelObjectAdapter adapter) throws ModelPropagationException
        {
            Model m = (Model)adapter.getModelObject();
            
            // Only the poll frequency is written back, because it is the only editable value the
            // Model holds.
            m.watcher.setPollFrequency(m.getPollFrequency());
        }
        
        public void propagateModelCreation(ModelObjectAdapter adapter) throws ModelPropagationException
        {
        }
        
        public void propagateModelDeletion(ModelObjectAdapter adapter) throws ModelPropagationException
        {
        }
    }

    
    
    private static class Validator implements ModelObjectValidator
    {
        public void validateModelEdit(ModelObjectAdapter adapter) throws ModelValidationException
        {
            Model m = (Model)adapter.getModelObject();
            
            // Both bounds are inclusive, so 10 and 900 pass while 9 and 901 are rejected with a
            // message.
            if ( m.getPollFrequency() < 10)
            {
                throw new ModelValidationException("The poll frequency must be >= 10 seconds");
            }
            else if ( m.getPollFrequency() > 900 )
            {
                throw new ModelValidationException("The poll frequency must be <= 900 seconds");
            }
        }

        public void validateModelCreation(ModelObjectAdapter adapter) throws ModelValidationException
        {
        }
        
        public void validateModelDeletion(ModelObjectAdapter adapter) throws ModelValidationException
        {
        }
        
    }

    
    
    /**
     * Stays null until createMainPanel runs from initUI.
     */
    private JTextField m_poll;

    
    public JMetricsWatchOptionsDialog(JMAFrame mainFrame)
    {
        super(mainFrame, "metrics.watcher.options", Model.class );
        setValidator(new Validator());
        setPropagator(new Propagator());
    }


    public void initUI() throws Exception
    {
        getContentPane().add(JPartitionPanel.wrap(createMainPanel()));
    }
    
    public void initForm() throws Exception
    {
        // Binds m_poll, so a call made before initUI would pass a null field to the adapter.
        new JTextFieldAdapter(ModelAspectId.forName("pollFrequency"), m_poll, EditRule.ALWAYS, new IntToStringConverter(false), getMediator());
    }

    
    private JPanel createMainPanel() 
    {
        m_poll = new JTextField(5);
        
        final JPartitionPanel panel = new JPartitionPanel(false, "Watch Data");
        panel.addRow("Poll Frequency", m_poll, "seconds");
        return panel;
    }
    
    
    
    /**
     * A non-static inner class, so each instance needs an enclosing dialog and holds a reference
     * to it.
     */
    public class Model
    {
    
        private int        poll;
        IMetricWatcher   watcher;

        public Model(IMetricWatcher watcher)
        {
            this.watcher   = watcher;
        
            // A snapshot taken once, so later changes made directly on the watcher are not
            // reflected in the field.
            this.poll   = watcher.getPollFrequency();
        }

        public int getPollFrequency()
        {
            return poll;
        }
        public void setPollFrequency(int poll)
        {
            this.poll = poll;
        }

    }



}
