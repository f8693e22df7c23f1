package com.bradetec.ma.gui.propsheets;

import com.bradetec.ma.gui.MgmtConsole;
import com.bradetec.ma.gui.util.BasicAction;
import com.bradetec.ma.gui.util.BasicGuiAction;
import com.bradetec.ma.gui.util.JMADialog;
import com.bradetec.ma.gui.util.JMAFrame;
import com.bradetec.ma.gui.util.ResourceManager;
import com.bradetec.ma.plugin.IPlugin;
import com.bradetec.ma.plugin.IPluginContext;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.StringTokenizer;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import modelobjects.framework.EditForm;
import modelobjects.framework.ModelEditFailureEvent;
import modelobjects.framework.ModelEditFailureListener;
import modelobjects.framework.ModelEditMediator;
import modelobjects.framework.ViewAspectAdapter;
import modelobjects.framework.ViewValueConversionException;
import modelobjects.framework.ViewValueConverter;
import modelobjects.framework.model.ModelAspectId;
import modelobjects.framework.model.ModelDescriptor;
import modelobjects.framework.model.ModelObjectAdapter;
import modelobjects.framework.model.ModelObjectPropagator;
import modelobjects.framework.model.ModelObjectValidator;
import modelobjects.framework.model.ModelValidationException;
import modelobjects.framework.model.NoSuchAspectException;

/**
 * Modal property sheet that edits one model object through an EditForm. Subclasses build the UI in
 * initUI and bind fields in initForm; a model passed in before that point is held and bound once
 * initialization has run.
 */
public abstract class JPropSheetDialog extends JMADialog implements ModelEditFailureListener {
    public static final String CHANGES                 = "There are unapplied changes.\nAre you sure you want to cancel?";
    public static final String CHANGES_TITLE           = "Confirm Cancel";
    
    /**
     * Message text a validator can use on a ModelValidationException to suppress the generic
     * failure report, when the user has already been told what is wrong.
     */
    public static final String SILENT_VALIDATION_EXCEPTION = "silentValidationException";
    
    private Class              m_modelClass;                       // model class of target
    private EditForm           m_editForm;                         // edit form
    private JPanel             m_contentPanel;                     // content pane 
    private IPlugin            m_plugin;                           // plugin reference
    /**
     * Stays false until maInitialize has run initUI and initForm; editInstance uses it to decide
     * whether to bind now or defer.
     */
    private boolean            m_formInit = false;                 // is edit form initialized 
    private boolean            m_modelSet = false;                 // model was initialized
    /**
     * Holds the model passed to editInstance before the form exists; maInitialize binds it and
     * then clears it.
     */
    private Object             m_tmpModel = null;                  // temporary model target
    private boolean            m_tmpNew = false;                   // is the model new
    private BasicAction        m_psOK = null;
    
    public JPropSheetDialog(JMADialog parent, String propsheetTitle, Class modelClass)  
    {
        super(parent, propsheetTitle);
        m_modelClass = modelClass;
        initPropSheet();
    }
     
    public JPropSheetDialog(JMAFrame parent, String propsheetTitle, Class modelClass) {
        super(parent, propsheetTitle);
        this.m_modelClass = modelClass;
        initPropSheet();
    }
    
    private void initPropSheet()
    {
        // Modal, so the caller blocks until the sheet is closed by OK or Cancel.
        setModal( true ); // always modal
        try {
            // make descriptor
            ModelDescriptor desc = makeModelDescriptor();
            // make mediator
            ModelEditMediator mediator = new ModelEditMediator();
            // make edit form
            m_editForm = new EditForm(desc, this, mediator );
            // Registered before any edit can run, so conversion and validation failures always
            // reach modelEditFailed.
            m_editForm.addModelEditFailureListener( this );
        }
        catch( Exception e ) {
            // A failure here leaves m_editForm null; later getDescriptor and getMediator calls
            // will then throw.
            MgmtConsole.displayMessage(4,"Error while initializing the property sheet.",e,true);
        } 
    }
    
    // overrides superclass
    protected void internalInitialize() {
        super.internalInitialize();
        // The panel is created here and returned by getContentPane, so subclasses add their
        // widgets to it rather than to the real content pane.
        m_contentPanel = new JPanel( new BorderLayout(2,2) );
        super.getContentPane().add( m_contentPanel );
    }
    
    // make a model descriptor for this sheet
    protected ModelDescriptor makeModelDescriptor() 
        throws Exception
    {
        return new PropSheetModelDescriptor(m_modelClass);
    }
    
    // override superclass
    public Container getContentPane() {
        return m_contentPanel;
    }
    
    public Class getModelClass() { 
        return this.m_modelClass; 
    }
    
    public EditForm getEditForm() { 
        return this.m_editForm; 
    }
    
    public IPlugin getPlugin() { 
        return this.m_plugin; 
    }
    
    public IPluginContext getPluginContext() { 
        return (m_plugin != null) ? m_plugin.getPluginContext() : null; 
    }
    
    /**
     * Before a model is bound, the edit form has none and the chain throws NullPointerException;
     * the deferred m_tmpModel is returned instead.
     */
    public Object getModel() {
        Object model = null;
        try {
            model = m_editForm.getModel().getModelObject();
        } catch (NullPointerException uex) {
            model = m_tmpModel;
        }
        return model;
    }
    
    /**
     * Uses the same fallback as getModel: the deferred flag applies until a model is bound, after
     * which the mediator's new-object state applies.
     */
    public boolean isNew() {
        boolean result = m_tmpNew;
        try {
            m_editForm.getModel().getModelObject();
            result = m_editForm.getModelEditMediator().getEditModelAsNewObject();
        } catch (NullPointerException ex) {}
        return result;
    }
    
    /**
     * Safe to call before or after maInitialize; before, the model and flag are only stored and
     * are bound when initialization finishes.
     */
    public void editInstance(IPlugin plugin, Object obj, boolean isnew) 
        throws Exception
    {
        m_plugin = plugin;
        if(m_formInit) {
            editModel(obj,isnew);
        } else {
            m_tmpModel = obj;
            m_tmpNew = isnew;
        }
    }
    
    protected void editModel(Object model, boolean isnew) 
        throws Exception
    {
        // make adapter
        ModelDescriptor mdesc = getDescriptor();
        ModelObjectAdapter maobj = null;
        // A null model gives a null adapter, which the edit form is then asked to edit.
        if( model != null ) maobj = mdesc.makeModelObjectAdapter( model );
        if(isnew) m_editForm.editModelAsNewObject( maobj );
        else m_editForm.editModelObject( maobj );
        // set flag
        m_modelSet = true;
    }
    
    // get the first registered model validator, if any
    public ModelObjectValidator getValidator() {
        
        ModelObjectValidator validator = null;
        
        Iterator iter = getDescriptor().getModelObjectValidators();
        if (iter.hasNext()) {
            validator= (ModelObjectValidator)iter.next();
        }
        
        return validator;
    }
    
    // set the validator to used to verify the data on the screen
    public void setValidator(ModelObjectValidator validator) {
        // remove any existing validators
        Iterator iter = getDescriptor().getModelObjectValidators();
        while (iter.hasNext()) {
            iter.next();
            iter.remove();
        }
        
        // add this one to the list of validators
        getDescriptor().addModelObjectValidator(validator);
    }
    
    // get the model propagator
    public ModelObjectPropagator getPropagator() {
        return getDescriptor().getModelObjectPropagator();
    }
    
    // set the propagator used to move data from the screen to the model
    public void setPropagator(ModelObjectPropagator propagator) {
        getDescriptor().setModelObjectPropagator(propagator);
    }
    
    protected ModelDescriptor getDescriptor() {
        return getEditForm().getModelDescriptor();
    }
    
    protected ModelEditMediator getMediator() {
        return getEditForm().getModelEditMediator();
    }

    /**
     * Asks for confirmation only when the mediator reports unapplied changes; closing goes ahead
     * only on Yes.
     */
    protected boolean canClose() {
        int response = JOptionPane.YES_OPTION;
        if( getMediator().hasUnappliedChanges() ) {
            response = JOptionPane.showConfirmDialog(this,CHANGES,CHANGES_TITLE,JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
        }
        return (response == JOptionPane.YES_OPTION);
    }
    
    // this method is to be impletemented to set up the user interface 
    // for the dialog.  the form will be initialized later
    protected abstract void initUI() throws Exception;
    
    // this method is to be implemeted by the subclasser to init the form used in this dialog
    protected abstract void initForm() throws Exception;
    
    /**
     * Order matters: the UI must exist before initForm binds fields to it, and the model can only
     * be bound after the form is ready.
     */
    protected void maInitialize() {
        try {
            // init our ui 
            initUI();
            // init the form
            initForm();
            m_formInit = true;                // flag init done
            // check we have a model
            if(!m_modelSet) {
                editModel(m_tmpModel,m_tmpNew);
                m_tmpModel = null;
                m_tmpNew = false;
            }
            
        } catch (NoSuchAspectException nsae) {
            MgmtConsole.displayMessage(4,"Error initializing the property sheet. Aspect not found.",nsae,true);
        } catch( Exception e ) {
            MgmtConsole.displayMessage(4,"Error initializing the property sheet.",e,true);
        } 
    }
    
    protected void maCleanup() {
        // clear stuff
        m_modelClass = null;
        m_contentPanel = null;
        m_plugin = null;
        m_tmpModel = null;
     }

    /**
     * Buttons appear as OK, Cancel, and then Help, which is added only when a help id is defined.
     */
    public Action[] getButtonActions() {
        ArrayList al = new ArrayList();
        al.add( getDefaultOKAction() );         // OK;
        al.add( getDefaultCancelAction() );     // Cancel
        if( getHelpId() != null )               // add Help (if defined)
        {
            al.add( getDefaultHelpAction() );
        }
        return (Action[])al.toArray(new Action[al.size()]);
    }

    /**
     * Created once, so every caller shares the same OK action, which wraps the mediator's apply
     * action.
     */
    public BasicAction getDefaultOKAction() {
        if( m_psOK == null ) m_psOK = new OkAction(getMediator().getApplyAction());
        return m_psOK;
    }

    class OkAction extends BasicGuiAction {
        public OkAction(Action action) {
            super("dialog.ok",action);
        }
        public void actionPerformed(ActionEvent e) {
            // Runs the apply first. The dialog closes only when nothing is left unapplied, so a
            // failed apply keeps it open for correction.
            super.actionPerformed(e);
            // close dialog
            Component comp = (Component)e.getSource();

            // Finds the dialog from the button that fired the event, so the source must be a
            // component inside a JPropSheetDialog.
            JPropSheetDialog pd = (JPropSheetDialog)SwingUtilities.getAncestorOfClass( JDialog.class
                    ,comp );

            // if not any unapplied changes, lets close the dialog
            if( !pd.getMediator().hasUnappliedChanges() ) {
                pd.m_closeCommand = JMADialog.CLOSE_OK;
                pd.dispose();
            }
        }
    }

    /* (non-Javadoc)
     * @see modelobjects.framework.ModelEditFailureListener#modelEditFailed(modelobjects.framework.ModelEditFailureEvent)
     */
    public void modelEditFailed(ModelEditFailureEvent evt) {
        String specificErrorMessage = getModelEditFailureMessage(evt.getException());
        // try to send you to the errant widget
        JComponent widgetWithProblem = null;
        
        // find the component with the error
        if (evt.getException() instanceof ViewValueConversionException) {
            ViewValueConversionException vvcex = (ViewValueConversionException)evt.getException();
            widgetWithProblem = (JComponent)getMediator().getViewAspectAdapter(vvcex.getModelAspectId()).getViewComponent();
        } else if (evt.getException() instanceof ModelValidationException) {
            ModelValidationException mvex = (ModelValidationException)evt.getException();
            // get the next error, we need to look at it
            
            Exception nextEx = (Exception)mvex.getNestedException();
            // if the message equals our silent exception then kick out since we dont 
            // need to display that
            String msg = mvex.getMessage();
            if (msg != null && msg.equals(SILENT_VALIDATION_EXCEPTION)) {
                // just quit since we already have the message we need to display for the user
                return;
            }
            
            // The nested IllegalArgumentException message is read as an aspect name, so a
            // validator reporting a bad field must put the aspect name in that message.
            if (nextEx instanceof IllegalArgumentException) {
                // go see if we can get a viewaspectadapter based on the exception value
                IllegalArgumentException iaex = (IllegalArgumentException)nextEx;
                ModelAspectId id = ModelAspectId.forName(iaex.getMessage());
                ViewAspectAdapter  vaa = getMediator().getViewAspectAdapter(id);
                if (vaa != null) {
                    widgetWithProblem = (JComponent)vaa.getViewComponent();
                }
            }
        }
        
        if (widgetWithProblem != null) {
            // dig around for a tab
            JTabbedPane tab = (JTabbedPane)
                SwingUtilities.getAncestorOfClass(
                        JTabbedPane.class,
                        widgetWithProblem);
            
            if (tab != null) {
                // find the tab that has the widget with the problem
                Container c = findTabContainer(widgetWithProblem,tab);
                if (c != null) tab.setSelectedComponent(c);
            }
            widgetWithProblem.requestFocus();
            
            // we want to try to highlight the problematic text field if we can
            if (widgetWithProblem instanceof JTextComponent) {
                JTextComponent compy = (JTextComponent)widgetWithProblem;
                // Selects the whole text so typing replaces the bad value; an empty field only
                // gets its caret placed.
                if (compy.getText().length() > 0) {
                    compy.select(0,compy.getText().length());
                } else {
                    compy.setCaretPosition(0);                    
                }
            }
        }
        

        // Falls back to the exception's own message when no more specific message could be built.
        if (specificErrorMessage == null) {
            specificErrorMessage = evt.getException().getMessage();
        }
        MgmtConsole.getMgmtConsole().notifyMessage(this,3,specificErrorMessage,evt.getException(),true);
    }
    
    // find tab that contains the component
    private Container findTabContainer(Container failureComp, JTabbedPane pane) {
        Container failureCompParent = failureComp;
        Container c = failureComp.getParent();
        
        while (c != null && !(c instanceof javax.swing.JTabbedPane)) {
            failureCompParent = c;
            c = c.getParent();
        }
        

        // are we checking a tab or are we going up to the 
        // dialog box?
        if (c.getParent() == null) {
            failureCompParent = null;
        }
        
        return failureCompParent;
    }
    
    // called from the formatting methods to mangle the class name into a bundle friendly
    // message string
    private String mangleClassName(Class clazz) {
        String reference = null;
        
        String rawName = clazz.getName();
        
        // fish out the final class
        StringTokenizer tok = new StringTokenizer(rawName,".");
        
        while (tok.hasMoreTokens()) {
            reference = tok.nextToken();
        }
        
        return reference.toLowerCase();
    }
    
    // primarily used by the failure message formatting methods to 
    // generate a list of possible options for a string field
    private String buildOptionList(String[] options) {
        StringBuffer buff = new StringBuffer();
        
        for (int i = 0; i < options.length; i++) {
            buff.append(options[i]).append("\n");
        }
        
        return buff.toString();
    }
    
    // a more specific error message may have been set from the other producer methods, but now get a postprocess
    // for embellishment
    protected String postProcessViewValueMessage(ViewValueConversionException vex,Class clazz,String message) {
        
        StringTokenizer tok = new StringTokenizer(message,"|");
        StringBuffer buffy = new StringBuffer();
        
        while( tok.hasMoreTokens() ) {
            String token = tok.nextToken();
            buffy.append(token).append("\n");           
        }
        
        return buffy.toString();
    }
    
    // get a more informative error message if possible.  if not possble then the mediator
    // can provide a more generic one back
    protected String getModelEditFailureMessage(Throwable failure) {
        String failureMessage = null;
        
        // if we have a viewvalueconversion exception, our view value in one of the widgets on screen
        // is not the right value.  if the author of the converter provides a rich list of values,
        // present those to the user with embellishment if available.
        if (failure instanceof ViewValueConversionException) {
            ViewValueConversionException vvcex = (ViewValueConversionException)failure;
            // get the widget with the invalid value and use the viewaspectadapter values to pull out
            // the offending left over view string
            ModelAspectId id = vvcex.getModelAspectId();
            ViewAspectAdapter  vaa = getMediator().getViewAspectAdapter(id);
            ViewValueConverter converter = vaa.getViewValueConverter();
            
            // get legit values if we have them
            String options[] = converter.getViewStringValues();
            
            // notify the user of bad value with enough embellishment if we got the options
            if (options == null) {
                Object[] fillers = new Object[1];
                fillers[0] = vaa.getViewAspectStringValue();
                // The key comes from the converter's model class name in lower case, e.g.
                // "failure.message.java.lang.integer"; the bad view text fills the first
                // placeholder.
                String bundleMessageId = "failure.message." + converter.getModelClass().getName().toLowerCase();

                // first see if somebody has set the classes legit values and if not, fall back to a generic message
                String value = ResourceManager.getMessage(getClass(),bundleMessageId,fillers);
                if (value == null) {
                    failureMessage = ResourceManager.getMessage(getClass(),"failure.message.view.options.1",fillers);
                } else {
                    failureMessage = postProcessViewValueMessage(vvcex,converter.getModelClass(),value);
                }
            }
            else {
                String part1 = ResourceManager.getString(getClass(),"failure.message.view.options.1");
                String part2 = ResourceManager.getString(getClass(),"failure.message.view.options.2");
                StringBuffer messageBuff = new StringBuffer();
                messageBuff.append(part1).append("\n\r");
                messageBuff.append(part2).append("\n\r");
                String bigOptionList = buildOptionList(options);
                messageBuff.append(bigOptionList);
                failureMessage = messageBuff.toString();
            }
        }
        // format a slightly more meaningful message if possible.  so far we can only go one level deep,
        // based on the structure of a model validation exception
        else if (failure instanceof ModelValidationException) {
            ModelValidationException mvex = (ModelValidationException)failure;
            
            // get the next error, we need to look at it
            Exception nextEx = (Exception)mvex.getNestedException();
            if (nextEx instanceof IllegalArgumentException) {
                // go see if we can get a viewaspectadapter based on the exception value
                IllegalArgumentException iaex = (IllegalArgumentException)nextEx;
                ModelAspectId id = ModelAspectId.forName(iaex.getMessage());
                ViewAspectAdapter  vaa = getMediator().getViewAspectAdapter(id);
                
                // okay, we are going deep.  lets see if the exception has another one (which
                // will be the one thrown from the modelobject
                Throwable lastEx = iaex.getCause();
                if (lastEx != null) {
                    failureMessage = lastEx.getMessage();
                }
            }
        }
        
        return failureMessage;
    }
}
