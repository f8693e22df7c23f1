package modelobjects.framework;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;
import java.beans.VetoableChangeSupport;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.WeakHashMap;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.undo.UndoManager;
import javax.swing.undo.UndoableEditSupport;

import modelobjects.framework.model.ModelAspectAdapter;
import modelobjects.framework.model.ModelAspectId;
import modelobjects.framework.model.ModelObjectAdapter;
import modelobjects.framework.model.ModelValidationException;
import modelobjects.framework.model.NoSuchAspectException;
import modelobjects.util.WrapperRuntimeException;
import modelobjects.util.undo.CannotDoException;

/**
 * Generic support for editing ModelObjects
 */
public class ModelEditMediator
    implements ChangeListener, UndoableEditListener {

    public static final String MODEL_OBJECT_PROPERTY = "modelObject";
    public static final String HAS_UNAPPLIED_CHANGES_PROPERTY = "hasUnappliedChanges";

    private Action applyAction = new ApplyAction(this);
    private Action resetAction = new ResetAction(this);
    private Action undoAction = new UndoAction(this);
    private Action redoAction = new RedoAction(this);

    private HashMap viewAspectAdapterMap;   // ModelAspectId -> ViewAspectAdapter

    /** adapter for the model object being edited **/
    private ModelObjectAdapter modelObjectAdapter; // when editModelAsNewObject = true, this is a prototype object

    // Two managers, one for field edits and one for object edits.
    // When the undo occurs, if there are any field edits pending
    // then undo those, otherwise undo or redo the object editing manager.
    //
    private UndoManager objectEdits;
    private UndoManager fieldEdits;

    // U/R histories of existing objects when switching between them.
    private WeakHashMap savedUndoHistory;

    /** true if the model aspects should all be initialized with blank values, and a new object created
     when the param models are edited and Apply is pressed **/
    protected boolean editModelAsNewObject;

    private PropertyChangeSupport propertyChangeSupport;
    private VetoableChangeSupport vetoableChangeSupport;
    private UndoableEditSupport undoableEditSupport;
    private ModelEditEventSupport modelEditEventSupport; // For Events concerning objects.
    private ModelEditFailureSupport modelEditFailureSupport;

    protected HashSet aspectChanges;        // of ModelAspectId
    protected HashSet allAspects;           // of ModelAspectId

    /** set to true during reset and setModel/editModel */
    protected transient boolean settingModel;

    /** set to true during undo and redo */
    protected transient boolean inUndoOrRedo;

    /** set to true while validating the model, so that we don't try to revalidate in validate calls during that time */
    private boolean isValidating;

    /**
     * Actions start disabled because nothing is edited yet; the mediator registers as its own
     * undoable edit listener so that edits it posts from apply() reach the object-level history.
     */
    public ModelEditMediator() {
        applyAction.setEnabled(false);
        resetAction.setEnabled(false);
        undoAction.setEnabled(false);
        redoAction.setEnabled(false);
        viewAspectAdapterMap = new HashMap();
        propertyChangeSupport = new PropertyChangeSupport(this);
        vetoableChangeSupport = new VetoableChangeSupport(this);
        undoableEditSupport = new UndoableEditSupport(this);
        modelEditEventSupport = new ModelEditEventSupport(this);
        modelEditFailureSupport = new ModelEditFailureSupport(this);
        aspectChanges = new HashSet();
        allAspects = new HashSet();
        savedUndoHistory = new WeakHashMap();
        objectEdits = new UndoManager();
        fieldEdits = null;
        addUndoableEditListener(this);
    }

    /**
     * Registers the view aspect adapter under its ModelAspectId and listens to its changes and edits.
     */
    public synchronized void addViewAspectAdapter(ViewAspectAdapter viewAspectAdapter) {
        // The aspect id is the map key, so a second adapter with an equal id replaces the first in
        // the map while allAspects keeps a single entry.
        ModelAspectId modelAspectId = viewAspectAdapter.getModelAspectId();
        allAspects.add(modelAspectId);
        viewAspectAdapterMap.put(modelAspectId, viewAspectAdapter);
        viewAspectAdapter.addChangeListener(this);
        viewAspectAdapter.addUndoableEditListener(this);
    }

    /**
     * Only the change listener is removed here; the undoable edit listener added in
     * addViewAspectAdapter stays registered.
     */
    public synchronized void removeViewAspectAdapter(ViewAspectAdapter viewAspectAdapter) {
        ModelAspectId modelAspectId = viewAspectAdapter.getModelAspectId();
        allAspects.remove(modelAspectId);
        aspectChanges.remove(modelAspectId);
        viewAspectAdapterMap.remove(modelAspectId);
        viewAspectAdapter.removeChangeListener(this);
    }

    public ViewAspectAdapter getViewAspectAdapter(ModelAspectId modelAspectId) {
        return((ViewAspectAdapter)viewAspectAdapterMap.get(modelAspectId));
    }

    /**
     * Linear search over the current model's descriptor; returns null when no adapter has the id.
     * getModel() must be non-null here.
     */
    private ModelAspectAdapter getModelAspectAdapter(ModelAspectId ModelId) {
        ModelObjectAdapter modelObjectAdapter = getModel();
        ModelAspectAdapter[] maa = modelObjectAdapter.getModelDescriptor().getModelAspectAdapters();
        for (int i = 0; i < maa.length; i++) {
            if (maa[i].getModelAspectId().equals(ModelId)) {
                return maa[i];
            }
        }
        return(null);
    }

    /**
     * Changes fired while the view is being loaded from the model are ignored, so loading never
     * marks aspects as changed or enables Apply and Reset.
     */
    public void stateChanged(ChangeEvent e) {
        if (settingModel) {
            return;
        }
        ViewAspectAdapter viewAspectAdapter = (ViewAspectAdapter)e.getSource();
        aspectChanges.add(viewAspectAdapter.getModelAspectId());
        enableApplyAndReset(true);
    }

    /** Listen to edits for undo/redo purposes. */
    public void undoableEditHappened(UndoableEditEvent evt) {

        // Edits raised while undoing or redoing are dropped so the history is not extended by its
        // own replay.
        if (inUndoOrRedo) return; // Discard any unintentional edits incurred while undoing or redoing.

        // Edits posted by this mediator are whole applied transactions; once one is recorded,
        // pending field-level edits are ended and dropped because the fields now reflect the
        // model.
        if (evt.getSource() == this) {

            discardFieldEdits();

            objectEdits.addEdit(evt.getEdit());
        }
        else {
            // Field edits come from the view aspect adapters and go to a lazily created manager
            // that lives only until the next apply, reset or model switch.
            if (fieldEdits == null) {
                this.fieldEdits = new UndoManager();
            }
            fieldEdits.addEdit(evt.getEdit());
        }
        undoAction.setEnabled(true);
    }

    /** Return the model of the object this mediator is "editing" */
    public ModelObjectAdapter getModel() {
        return(modelObjectAdapter);
    }

    /**
     * returns true if the model adapter returned by getModel() is used to create a NEW object on Apply
     */
    public boolean getEditModelAsNewObject() {
        return(editModelAsNewObject);
    }

    /**
     * this model object is to be edited, not like a new one
     * @see #editModelAsNewObject(ModelObjectAdapter)
     */
    public void editModelObject(ModelObjectAdapter modelObjectAdapter) throws PropertyVetoException, ViewValueConversionException, NoSuchAspectException {
        editModel(modelObjectAdapter, false);
    }

    /**
     * a model object which is a "prototype" for a NEW object is to be edited, essentially like a new one
     * @see #editModelObject(ModelObjectAdapter)
     */
    public void editModelAsNewObject(ModelObjectAdapter modelObjectAdapter) throws PropertyVetoException, ViewValueConversionException, NoSuchAspectException {
        editModel(modelObjectAdapter, true);
    }

    /**
     * If newModel is non-null, view is synchronized with the model; otherwise all view Aspects' values are cleared.
     * Vetoable change listeners may veto the switch. The Reset and Apply buttons are disabled, and the undo history
     * saved for an existing model object is restored (otherwise a fresh history is started).
     * @param editModelAsNewObject - if true, a new object is created from the edited prototype when Apply is pressed
     * Fires a property change event for property "modelObject".
     */
    private void editModel(ModelObjectAdapter newModel, boolean editModelAsNewObject) throws PropertyVetoException, ViewValueConversionException, NoSuchAspectException {

        // The old mode flag is captured but not otherwise read in this method.
        ModelObjectAdapter oldModel = modelObjectAdapter;
        boolean oldUndoType = this.editModelAsNewObject;

        PropertyChangeEvent pce = new PropertyChangeEvent(this, MODEL_OBJECT_PROPERTY, oldModel, newModel);
        // A veto throws here, before any state is changed, so a rejected switch leaves the current
        // model and view untouched.
        vetoableChangeSupport.fireVetoableChange(pce); // notify listeners.

        setModelInternal(newModel, editModelAsNewObject);

        // Undo history is looked up by the underlying model object; prototype editing and a null
        // model always start with an empty history.
        Object key = newModel == null ? null : newModel.getModelObject();
        objectEdits =  (!editModelAsNewObject && key != null) ? (UndoManager) savedUndoHistory.get(key) : null;
        if (objectEdits == null) {
            objectEdits = new UndoManager();
        }

        enableApplyAndReset(false);
        enableUndoAndRedo();
        propertyChangeSupport.firePropertyChange(pce);
    }

    /** Sets view component values from the model and takes necessary actions
     * editable view components and disables Apply and Reset buttons
     */
    private synchronized void setModelInternal(ModelObjectAdapter modelObjectAdapter, boolean editModelAsNewObject) throws ViewValueConversionException, NoSuchAspectException {
        // Reentrant calls during apply validation are ignored, so listeners reacting to validation
        // cannot swap the model mid-apply.
        if (isValidating) return;
        try {
            // settingModel suppresses stateChanged for every value pushed into the view below; the
            // finally block clears it even when conversion fails.
            settingModel = true;
            this.modelObjectAdapter = modelObjectAdapter;
            this.editModelAsNewObject = editModelAsNewObject;
            setViewFromModel(modelObjectAdapter);
        }
        finally {
            discardFieldEdits();
            enableApplyAndReset(false);
            settingModel = false;
        }
    }

    /** Argument is null to clear the view */
    private synchronized void setViewFromModel(ModelObjectAdapter modelObjectAdapter) throws ViewValueConversionException, NoSuchAspectException {
        // Aspect changes are cleared first because the view is about to match the model again.
        aspectChanges.clear();

        // for each view aspect
        Set keySet = viewAspectAdapterMap.keySet();
        Iterator keyIter = keySet.iterator();
        while (keyIter.hasNext()) {
            ModelAspectId keyId = (ModelAspectId)keyIter.next();
            ViewAspectAdapter viewAspectAdapter = (ViewAspectAdapter)viewAspectAdapterMap.get(keyId);

            // A null model clears every view aspect and makes it non-editable.
            Object value = modelObjectAdapter == null ? null : modelObjectAdapter.getAspectValue(keyId);
            viewAspectAdapter.setModelAspectValue(value);

            // If its not read only (ModelObjectAdapter.isReadonlyAspect) and editable (initial EditRule says so)
            EditRule editRule = viewAspectAdapter.getEditRule();
            // An aspect is editable only if a model is present, the model does not mark it read
            // only and its EditRule, if any, allows it.
            viewAspectAdapter.setEditable( modelObjectAdapter != null && !modelObjectAdapter.isReadonlyAspect(keyId) && (editRule == null || editRule.isEditableInEditor(viewAspectAdapter, this)) );
        }
    }

    /** recompute whether all aspects are editable - used to handle constraint changes while dialog is open */
    public void recomputeEditability() throws NoSuchAspectException {
        // Same editability rule as setViewFromModel but without touching values, so unapplied
        // input is kept.
        ModelObjectAdapter modelObjectAdapter = getModel();

        // for each view aspect
        Set keySet = viewAspectAdapterMap.keySet();
        Iterator keyIter = keySet.iterator();
        while (keyIter.hasNext()) {
            ModelAspectId keyId = (ModelAspectId)keyIter.next();
            ViewAspectAdapter viewAspectAdapter = (ViewAspectAdapter)viewAspectAdapterMap.get(keyId);

            EditRule editRule = viewAspectAdapter.getEditRule();
            // If its not read only (ModelObjectAdapter.isReadonlyAspect) and editable (initial EditRule says so)
            // Enable it
            viewAspectAdapter.setEditable( modelObjectAdapter != null && !modelObjectAdapter.isReadonlyAspect(keyId) && (editRule == null || editRule.isEditableInEditor(viewAspectAdapter, this)) );
        }
    }

    /** get current value of model aspect (from ModelObject) */
    public Object getCurrentModelAspectValue(ModelAspectId modelId) throws ViewValueConversionException, NoSuchAspectException {
        // Throws NullPointerException if no view aspect adapter is registered for the id.
        ViewAspectAdapter viewAspectAdapter = (ViewAspectAdapter)viewAspectAdapterMap.get(modelId);
        return (viewAspectAdapter.getModelAspectValue());
    }

    /** get current value of model aspect (from ViewAspect) - not necessarily the same as getValue()) */
    public Object getCurrentViewAspectValue(ModelAspectId modelId) throws ViewValueConversionException, NoSuchAspectException {
        ViewAspectAdapter viewAspectAdapter = (ViewAspectAdapter)viewAspectAdapterMap.get(modelId);
        return (viewAspectAdapter.getViewAspectValue());
    }

    public Action getApplyAction() {
        return(applyAction);
    }

    public Action getResetAction() {
        return(resetAction);
    }

    public Action getUndoAction() {
        return(undoAction);
    }

    public Action getRedoAction() {
        return(redoAction);
    }

    /**
     * Sets model aspect value(s) for which changes have been made (from UI), or all aspects
     * if editModelAsNewObject is true.
     * Vetoable change listeners are notified first and may veto the apply.
     *  <br> does:
     * <ol>
     *  <li>set values in model object, validate and propagate it (as a new object or as an edit)
     *  <li>disable Apply and Reset
     *  <li>setModelInternal() - resets the view from the model
     *  <li>fire property changes and post the undoable edit
     *</ol>
     * On failure the tentative changes are undone and Apply and Reset are re-enabled.
     */
    public synchronized void apply()
        throws NoSuchAspectException, ViewValueConversionException, PropertyVetoException, CannotDoException, ModelValidationException {
        // In prototype mode every registered aspect is collected, otherwise only those changed
        // since the last load.
        UndoableModelAspectEdit[] undoableModelAspectEditsArray = collectAspectEdits();

        // check for veto in the collected aspect edits
        PropertyChangeEvent[] propertyChangeEventsArray = getPropertyChangeEvents(undoableModelAspectEditsArray);
        // Each aspect change is offered for veto before anything is written; the first veto aborts
        // with the model untouched.
        for (int i = 0; i < propertyChangeEventsArray.length; i++) {
            vetoableChangeSupport.fireVetoableChange(propertyChangeEventsArray[i]);
        }

        /* Commit the edit to the model and perform validation.  Validation performed before posting the edits.
         * The undoable edit uses this as the target for its edit and causes the whole undoable edit to fail if
         * the transaction fails.
         */
        // Construct the Undoable Edit that represents this transaction and add the list edits as sub-edits.
        UndoableModelEdit undoableModelEdit = new UndoableModelEdit("modify model", modelObjectAdapter);

        boolean success = false; // so we know whether the edit worked or not

        // save this before setting to false for propagateModelEdit
        boolean tempEditModelAsNewObject = editModelAsNewObject;

        // The key is taken before editing so failure listeners, events and the saved history all
        // use the same object.
        Object key = modelObjectAdapter.getModelObject();
        Exception applyException = null;
        try {
            // PHASE 1: Do all the edits
            for (int i = 0; i < undoableModelAspectEditsArray.length; i++) {
                // Edits are applied directly (the false argument) and collected into one compound
                // edit so a failure can roll them all back together.
                undoableModelAspectEditsArray[i].doEdit(false);
                undoableModelEdit.addEdit(undoableModelAspectEditsArray[i]);
            }

            enableApplyAndReset(false);

            // PHASE 2: Validate the model
            editModelAsNewObject = false;
            // Blocks setModelInternal while validation and propagation call back into listeners.
            isValidating = true;

            // PHASE 3: Propagate and notify listeners about the created or edited model object

            if (tempEditModelAsNewObject) {
                // A new object is validated and its creation propagated before listeners are told;
                // an existing one is validated and its edit propagated.
                modelObjectAdapter.validateNewModel();        // validate the new object
                modelObjectAdapter.propagateModelCreation(); // make sure to first propagate model creation
                modelEditEventSupport.fireModelCreated(2, key);
            }
            else {
                modelObjectAdapter.validateModel();
                modelObjectAdapter.propagateModelEdit();
                modelEditEventSupport.fireModelEdited(2, key);
            }

            success = true;
        }
        catch (Exception e) {
            applyException = e;
        }
        finally {
            isValidating = false;
            // The compound edit is closed in every outcome so it can be undone on failure or
            // posted on success.
            undoableModelEdit.end(); // shouldn't be anything to abort.

            if (!success) {
                // undo the tentative changes and re-enable the apply and reset buttons
                editModelAsNewObject = tempEditModelAsNewObject;
                enableApplyAndReset(true);

                try {
                    // A failed rollback is only logged; the original exception below is still the
                    // one thrown.
                    undoableModelEdit.undo();
                }
                catch (Exception undoE) {
                    System.err.println("ERROR: Cannot undo failed apply: " + undoE);
                }
            }
            // now report the original exception
            if (applyException != null) {
                // Declared checked exceptions pass through unchanged; anything else, including
                // runtime exceptions, is wrapped as a ModelValidationException.
                if (applyException instanceof NoSuchAspectException) {
                    throw((NoSuchAspectException)applyException);
                }
                else if (applyException instanceof PropertyVetoException) {
                    throw((PropertyVetoException)applyException);
                }
                else if (applyException instanceof CannotDoException) {
                    throw((CannotDoException)applyException);
                }
                else if (applyException instanceof ModelValidationException) {
                    throw((ModelValidationException)applyException);
                }
                else {
                    throw(new ModelValidationException(applyException));
                }
            }
        }

        if (success) {

            // PHASE 4: Now it is safe for listeners to update their model objects.

            // Having checked that the apply was successful, reset the view and post the edit event.
            setModelInternal(modelObjectAdapter, false);

            // here inform aspect value listeners
            int length = propertyChangeEventsArray.length;
            for (int i = 0; i < length; i++) {
                propertyChangeSupport.firePropertyChange(propertyChangeEventsArray[i]);
            }
            // Creation of a new object is not put in the undo history; only edits to an existing
            // object are.
            if (!tempEditModelAsNewObject) {
                undoableEditSupport.postEdit(undoableModelEdit);
            }
            // The history is stored under the model object so that switching back to it later in
            // editModel restores undo and redo.
            savedUndoHistory.put(key, objectEdits); // Save the undo history for this object.
        }
    }

    /** resets all aspect editors from the model */
    public synchronized void reset() throws ViewValueConversionException, NoSuchAspectException {
        setModelInternal(modelObjectAdapter, editModelAsNewObject);
        enableApplyAndReset(false);
    }

    public synchronized void discardEdit() {
        try {
            // Discarding in prototype mode clears the view entirely instead of reloading the
            // prototype's values.
            if (editModelAsNewObject) setModelInternal(null, false);
            else setModelInternal(modelObjectAdapter, editModelAsNewObject);
            enableApplyAndReset(false);
        }
        catch (Exception e) {
            throw new WrapperRuntimeException(e);
        }
    }

    /** maybe this should be done by ViewAspectAdapterMap */
    private UndoableModelAspectEdit[] collectAspectEdits() throws ViewValueConversionException {
        // get edits
        Set keySet = editModelAsNewObject ? allAspects : aspectChanges;
        ArrayList editList = new ArrayList(editModelAsNewObject ? allAspects.size() : aspectChanges.size());
        Iterator keyIter = keySet.iterator();
        int i = 0;
        while (keyIter.hasNext()) {
            ModelAspectId keyId = (ModelAspectId)keyIter.next();
            ViewAspectAdapter viewAspectAdapter = getViewAspectAdapter(keyId);

            ModelAspectAdapter modelAspectAdapter = getModelAspectAdapter(keyId);

            // if readonly then no changes allowed, so there isn't any edit to do
            // otherwise if NOT changed and NOT editable - forget uncommited changes
            if ((viewAspectAdapter.isEditable() || aspectChanges.contains(keyId)) && !modelAspectAdapter.isReadonlyAspect()) {
                UndoableModelAspectEdit edit = viewAspectAdapter.makeUndoableModelAspectEdit(modelObjectAdapter);
                if (edit != null) {
                    editList.add(edit);
                }
            }
            i++;
        }

        // create and return associated edits
        UndoableModelAspectEdit[] undoableModelAspectEdits = new UndoableModelAspectEdit[editList.size()];
        editList.toArray(undoableModelAspectEdits);
        return(undoableModelAspectEdits);
    }

    private PropertyChangeEvent[] getPropertyChangeEvents(UndoableModelAspectEdit[] undoableModelAspectEditsArray) {
        int length = undoableModelAspectEditsArray.length;
        PropertyChangeEvent[] propertyChangeEventsArray = new PropertyChangeEvent[length];
        for (int i = 0; i < length; i++) {
            propertyChangeEventsArray[i] = (undoableModelAspectEditsArray[i]).getPropertyChangeEvent();
        }
        return(propertyChangeEventsArray);
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        propertyChangeSupport.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        propertyChangeSupport.removePropertyChangeListener(listener);
    }

    public void addVetoableChangeListener(VetoableChangeListener listener) {
        vetoableChangeSupport.addVetoableChangeListener(listener);
    }

    public void removeVetoableChangeListener(VetoableChangeListener listener) {
        vetoableChangeSupport.removeVetoableChangeListener(listener);
    }

    public void addUndoableEditListener(UndoableEditListener l) {
        undoableEditSupport.addUndoableEditListener(l);
    }

    public void removeUndoableEditListener(UndoableEditListener l) {
        undoableEditSupport.removeUndoableEditListener(l);
    }

    public void addModelEditListener(ModelEditListener modelEditListener) {
        modelEditEventSupport.addModelEditListener(modelEditListener);
    }

    public void removeModelEditListener(ModelEditListener modelEditListener) {
        modelEditEventSupport.removeModelEditListener(modelEditListener);
    }

    public void addModelEditFailureListener(ModelEditFailureListener modelEditFailureListener) {
        modelEditFailureSupport.addModelEditFailureListener(modelEditFailureListener);
    }

    public void removeModelEditFailureListener(ModelEditFailureListener modelEditFailureListener) {
        modelEditFailureSupport.removeModelEditFailureListener(modelEditFailureListener);
    }

    /**
     * Ending the manager makes its edits no longer undoable or redoable before it is dropped.
     */
    private void discardFieldEdits() {
        if (fieldEdits != null) {
            fieldEdits.end();
            fieldEdits = null;
        }
    }

    // Enable Undo and Redo depending if there are any edits available to perform.

    private void enableUndoAndRedo() {
        boolean canUndo, canRedo;
        canUndo = objectEdits.canUndo() || (fieldEdits != null && fieldEdits.canUndo());
        canRedo = objectEdits.canRedo() || (fieldEdits != null && fieldEdits.canRedo());
        undoAction.setEnabled(canUndo);
        redoAction.setEnabled(canRedo);
    }

    // Set the enablings for the apply and reset buttons & fire a property change event {if an app cared}.
    private void enableApplyAndReset(boolean b) {
        boolean wasApplyEnabled = applyAction.isEnabled();
        // In prototype mode Apply stays enabled even with no changes, since pressing it creates
        // the object; Reset follows only the argument.
        boolean applyEnabled = b || editModelAsNewObject; // Apply is always enabled for create new objects
        applyAction.setEnabled(applyEnabled);
        resetAction.setEnabled(b);
        // hasUnappliedChanges is fired only when Apply's enabled state actually flips.
        if (wasApplyEnabled != applyEnabled) {
            PropertyChangeEvent evt = new PropertyChangeEvent(this, HAS_UNAPPLIED_CHANGES_PROPERTY, new Boolean(wasApplyEnabled), new Boolean(applyEnabled));
            propertyChangeSupport.firePropertyChange(evt);
        }
    }

    public boolean hasUnappliedChanges() {
        // Reset's enabled state tracks unapplied changes because it is never forced on like Apply.
        return(resetAction.isEnabled()); // Would be better to store unapplied changes as a separate boolean
    }

    private static class ApplyAction extends AbstractAction {

        private final ModelEditMediator mediator;

        ApplyAction(ModelEditMediator mediator) {
            super("Apply");
            this.mediator = mediator;
        }

        public void actionPerformed(ActionEvent ae) {
            try {
                mediator.apply();
            }
            catch (Exception e) {
                //could cause a PropertyVetoException or a NoSuchAspectException or ViewValueConversionException depending on what happens.
                // fire failure listeners.
                Object key = mediator.modelObjectAdapter.getModelObject();
                mediator.modelEditFailureSupport.fireModelEditFailure(key, e);
            }
            mediator.enableUndoAndRedo();
        }
    }

    private static class ResetAction extends AbstractAction {

        private final ModelEditMediator mediator;

        ResetAction(ModelEditMediator mediator) {
            super("Reset");
            this.mediator = mediator;
        }

        public void actionPerformed(ActionEvent ae) {
            try {
                mediator.reset();
            }
            catch (Exception e) {
                System.err.println("Error in reset: " + e);
                e.printStackTrace();
            }
            mediator.enableUndoAndRedo();
        }
    }

    private static class UndoAction extends AbstractAction {

        private final ModelEditMediator mediator;

        UndoAction(ModelEditMediator mediator) {
            super("Undo");
            this.mediator = mediator;
        }

        public void actionPerformed(ActionEvent ae) {
            try {
                mediator.inUndoOrRedo = true;
                // in case value change has been made but the user wants to undo prior to applying the changes.
                // Only undo the field edit since the change wasn't yet applied to the object model.
                if (mediator.fieldEdits != null && mediator.fieldEdits.canUndo()) {
                    mediator.fieldEdits.undo();
                }
                else if (mediator.objectEdits.canUndo()) { // The edits have been applied to the object model - undo the object edit and reset the mediator.
                    mediator.objectEdits.undo();
                    // After undoing an applied edit the view is reloaded and the restored model is
                    // validated and propagated as an ordinary edit.
                    mediator.reset();
                    mediator.modelObjectAdapter.validateModel();
                    mediator.modelObjectAdapter.propagateModelEdit();
                    Object key = mediator.modelObjectAdapter.getModelObject();
                    mediator.modelEditEventSupport.fireModelEdited(3, key);
                }
                else System.out.println("ERROR: cannot really undo anything!");
                mediator.enableUndoAndRedo();
            }
            catch (Exception e) {
                // fire failure listeners.
                Object key = mediator.modelObjectAdapter.getModelObject();
                mediator.modelEditFailureSupport.fireModelEditFailure(key, e);
                System.err.println("Error in undo: " + e);
            }
            finally {
                mediator.inUndoOrRedo = false;
            }
        }
    }

    /** Undo the undo. */
    private static class RedoAction extends AbstractAction {

        private final ModelEditMediator mediator;

        RedoAction(ModelEditMediator mediator) {
            super("Redo");
            this.mediator = mediator;
        }

        public void actionPerformed(ActionEvent ae) {
            try {
                mediator.inUndoOrRedo = true;
                // Redo the object model first.
                if (mediator.objectEdits.canRedo()) {
                    mediator.objectEdits.redo();
                    mediator.reset();
                    mediator.modelObjectAdapter.validateModel();
                    mediator.modelObjectAdapter.propagateModelEdit();
                    Object key = mediator.modelObjectAdapter.getModelObject();
                    mediator.modelEditEventSupport.fireModelEdited(4, key);
                }
                else if (mediator.fieldEdits != null && mediator.fieldEdits.canRedo()) {
                    mediator.fieldEdits.redo();
                }
                else System.out.println("ERROR: cannot really redo anything!");
                mediator.enableUndoAndRedo();
            }
            catch (Exception e) {
                // fire failure listeners.
                Object key = mediator.modelObjectAdapter.getModelObject();
                mediator.modelEditFailureSupport.fireModelEditFailure(key, e);
                System.err.println("Error in redo: " + e);
            }
            finally {
                mediator.inUndoOrRedo = false;
            }
        }
    }
}
