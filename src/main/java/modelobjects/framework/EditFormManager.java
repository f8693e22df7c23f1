package modelobjects.framework;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;
import java.beans.VetoableChangeSupport;
import java.util.HashMap;

import javax.swing.AbstractAction;
import javax.swing.Action;

import modelobjects.framework.model.ModelAspectId;
import modelobjects.framework.model.ModelObjectAdapter;
import modelobjects.framework.model.NoSuchAspectException;
import modelobjects.util.swing.RelayAction;

/**
 * Manager for a <tt>{@link ModelObjectFactory}</tt>, responsible for creating new
 * objects of a particular type, and coordinating the associated <tt>EditForms</tt>.
 * The core responsibility of an <tt>EditFormManager</tt> is to keep
 * track of which <tt>EditForm</tt> is currently involved in editing a particular object,
 * as described by the <tt>{@link ModelObjectAdapter}</tt> in that
 * <tt>EditForm</tt>.  An <tt>EditFormManager</tt> may have many <tt>EditForms</tt>,
 * each of which edits an object in a particular way, but only one will be active at a time.
 * Each <tt>EditForm</tt> is registered under its <i>edit type key</i>.
 * <p>
 * An <tt>EditFormManager</tt> forwards events from the active <tt>EditForm</tt>;
 * subclasses can override hooks to provide special customization.
 */
public class EditFormManager implements PropertyChangeListener,
		VetoableChangeListener, ModelEditListener, ModelEditFailureListener {

	/** Property name for active <tt>EditForm</tt>... */
	public static final String ACTIVE_EDIT_FORM_PROPERTY = "activeEditForm";

	private ModelObjectFactory modelObjectFactory;
	private Class modelObjectType;
	private EditForm activeEditForm; // may be null
	private HashMap editFormMap; // keys=edit-type keys, values=EditForms

	private RelayAction applyAction;
	private RelayAction resetAction;
	private RelayAction undoAction;
	private RelayAction redoAction;
	private Action newInstanceAction;

	private PropertyChangeSupport propertyChangeSupport;
	private VetoableChangeSupport vetoableChangeSupport;
	private ModelEditEventSupport modelEditEventSupport;
	private ModelEditFailureSupport modelEditFailureSupport;

	public EditFormManager(ModelObjectFactory modelObjectFactory) {
		this.modelObjectFactory = modelObjectFactory;
		// The model type is read once here; addEditForm compares each form's model type against
		// it.
		modelObjectType = modelObjectFactory.getModelObjectType();
		propertyChangeSupport = new PropertyChangeSupport(this);
		vetoableChangeSupport = new VetoableChangeSupport(this);
		modelEditEventSupport = new ModelEditEventSupport(this);
		modelEditFailureSupport = new ModelEditFailureSupport(this);
		editFormMap = new HashMap();
		// The relay actions live as long as the manager, so buttons bound to them keep working
		// across form switches. activateEditForm changes only their targets.
		applyAction = new RelayAction();
		resetAction = new RelayAction();
		undoAction = new RelayAction();
		redoAction = new RelayAction();
		// NewInstanceAction's constructor reads modelObjectFactory, so it must be created after
		// that field is set.
		newInstanceAction = new NewInstanceAction();
	}

	/**
	 * @param form modelType must match associated ModelDescriptor; if this
	 * is the first form added, it becomes the active one.
	 */
	public void addEditForm(EditForm form) {
		// Class objects are compared by identity, so a form for a subclass or superclass of the
		// model type is rejected.
		if (form.getModelDescriptor().getModelType() != modelObjectType)
			throw new IllegalArgumentException("EditForm's model type does not match EditFormManager's");
		// A second form with the same edit-type key replaces the first one in the map.
		editFormMap.put(form.getEditTypeKey(), form);
		if (activeEditForm==null)
			activateEditForm(form);
	}

	public void removeEditForm(EditForm form) {
		// Deactivating first unhooks this manager from the form. Afterwards no form is active,
		// even if other forms are still registered.
		if (form==activeEditForm)
			activateEditForm(null);
		editFormMap.remove(form.getEditTypeKey());
	}

	// subclasses override to define own edit-type key logic
	public Object getEditTypeKey(Object modelObject) {
		// By default every object maps to the model type, so lookups find a form only if its
		// edit-type key is that Class.
		return modelObjectType;
	}

	// subclasses override for custom exception-handling
	protected void reportError(Exception ex) {
		// Failures from NewInstanceAction end up here; by default they are only printed.
		ex.printStackTrace();
	}
	public ModelObjectFactory getModelObjectFactory() { return modelObjectFactory; }
	public Class getModelObjectType()     { return modelObjectType; }
	public EditForm getActiveEditForm()   { return activeEditForm; }
	public EditForm getEditForm(Object editTypeKey) { return (EditForm) editFormMap.get(editTypeKey); }
	/**
	 * Activating first clears the previously active form before the new one loads. A null
	 * modelObject loads a null adapter. An unregistered key throws IllegalArgumentException.
	 */
	public EditForm editModelObject(Object modelObject, Object editTypeKey) throws PropertyVetoException, ViewValueConversionException, NoSuchAspectException {
		EditForm form = getEditForm(editTypeKey);
		if (form==null)
			throw new IllegalArgumentException("no EditForm registered with edit-type key "+editTypeKey);
		activateEditForm(form);
		form.editModelObject(modelObject==null?null:form.getModelDescriptor().makeModelObjectAdapter(modelObject));
		return form;
	}
	/**
	 * Same as editModelObject, except the form edits the object as a new one.
	 */
	public EditForm editModelAsNewObject(Object modelObject, Object editTypeKey) throws PropertyVetoException, ViewValueConversionException, NoSuchAspectException {
		EditForm form = getEditForm(editTypeKey);
		if (form==null)
			throw new IllegalArgumentException("no EditForm registered with edit-type key "+editTypeKey);
		activateEditForm(form);
		form.editModelAsNewObject(modelObject==null?null:form.getModelDescriptor().makeModelObjectAdapter(modelObject));
		return form;
	}

	public EditForm createAndEditNewInstance() throws InstantiationException, IllegalAccessException, ExceptionInInitializerError, PropertyVetoException, ViewValueConversionException, NoSuchAspectException {
		Object newObject = modelObjectFactory.createNewInstance();
		// a null instance cancels creation; the active edit form is returned unchanged
		if (newObject!=null)
			return editModelAsNewObject(newObject, getEditTypeKey(newObject));
		else
			return activeEditForm;
	}
	
	public synchronized void discardEdit() {
		if (activeEditForm!=null)
			activeEditForm.discardEdit();
	}

	public ModelObjectAdapter getModelObjectAdapter() {
		if (activeEditForm==null)
			return null;
		return activeEditForm.getModel();
	}

	public boolean getEditModelAsNewObject() {
		if (activeEditForm==null)
			return false;
		return activeEditForm.getEditModelAsNewObject();
	}

	public boolean hasUnappliedChanges() {
		if (activeEditForm==null)
			return false;
		return activeEditForm.hasUnappliedChanges();
	}

	public void recomputeEditability() throws NoSuchAspectException {
		if(activeEditForm!=null)
			activeEditForm.recomputeEditability();
	}

	/**
	 * Return active <tt>EditForm</tt>'s current model data, or null if none is active.
	 */
	public Object getCurrentModelAspectValue(ModelAspectId id) throws ViewValueConversionException, NoSuchAspectException {
		if (activeEditForm==null)
			return null;
		return activeEditForm.getCurrentModelAspectValue(id);

	}

	/**
	 * Return active <tt>EditForm</tt>'s current view data, or null if none is active.
	 */
	public Object getCurrentViewAspectValue(ModelAspectId id) throws ViewValueConversionException, NoSuchAspectException {
		if (activeEditForm==null)
			return null;
		return activeEditForm.getCurrentViewAspectValue(id);
	}

	// events from the active EditForm are forwarded to this manager's listeners

	// overridden from PropertyChangeListener
	public void propertyChange(PropertyChangeEvent pcEvent) {
		String propertyName = pcEvent.getPropertyName();
		// The New action is enabled only while the active form has no unapplied changes. Every
		// property, including this one, is still re-fired below.
		if (propertyName.equals("hasUnappliedChanges")) {
			// special case, the event is generated by active EditForm...
			newInstanceAction.setEnabled(!(activeEditForm==null || activeEditForm.hasUnappliedChanges()));
		}
		// The event is re-fired with this manager as source. PropertyChangeSupport drops it when
		// old and new values are equal and non-null.
		propertyChangeSupport.firePropertyChange(propertyName, pcEvent.getOldValue(), pcEvent.getNewValue());
	}

	// overridden from VetoableChangeListener
	public void vetoableChange(PropertyChangeEvent pcEvent) throws PropertyVetoException {
		// A veto from any listener of this manager reaches the active form as a
		// PropertyVetoException, so outside listeners can block the form's changes.
		vetoableChangeSupport.fireVetoableChange(pcEvent.getPropertyName(), pcEvent.getOldValue(), pcEvent.getNewValue());
	}

	// overridden from ModelEditListener
	public void modelEdited(ModelEditEvent meEvent) {
		// The event is forwarded as is, so its source stays the EditForm. Failure events, by
		// contrast, are rebuilt with this manager as source.
		modelEditEventSupport.fireModelEdited(meEvent);
	}
	public void modelCreated(ModelEditEvent meEvent) {
		modelEditEventSupport.fireModelCreated(meEvent);
	}
	public void modelDeleted(ModelEditEvent meEvent) {
		modelEditEventSupport.fireModelDeleted(meEvent);
	}

	// overridden from ModelEditFailureListener
	public void modelEditFailed(ModelEditFailureEvent meFailureEvent) {
		modelEditFailureSupport.fireModelEditFailure(meFailureEvent);
	}

	/**
	 * Return <tt>Apply</tt> {@link Action} relaying to the active <tt>EditForm</tt>'s.
	 */
	public Action getApplyAction() {
		return applyAction;

	}

	/**
	 * Return <tt>Reset</tt> {@link Action} relaying to the active <tt>EditForm</tt>'s.
	 */
	public Action getResetAction() {
		return resetAction;
	}

	/**
	 * Return <tt>Undo</tt> {@link Action} relaying to the active <tt>EditForm</tt>'s.
	 */
	public Action getUndoAction() {
		return undoAction;
	}

	/**
	 * Return <tt>Redo</tt> {@link Action} relaying to the active <tt>EditForm</tt>'s.
	 */
	public Action getRedoAction() {
		return redoAction;
	}

	/**
	 * @return the action creating and editing a new model instance
	 */
	public Action getNewInstanceAction() {
		return newInstanceAction;
	}

	/** notifies property-change listeners for the active EditForm's properties and this manager's */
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

	public void addModelEditListener(ModelEditListener listener) {
		modelEditEventSupport.addModelEditListener(listener);
	}

	public void removeModelEditListener(ModelEditListener listener) {
		modelEditEventSupport.removeModelEditListener(listener);
	}

	public void addModelEditFailureListener(ModelEditFailureListener listener) {
		modelEditFailureSupport.addModelEditFailureListener(listener);
	}

	public void removeModelEditFailureListener(ModelEditFailureListener listener) {
		modelEditFailureSupport.removeModelEditFailureListener(listener);
	}

	// updates helper objects as necessary, changes internal state, fires events
	// null is a legal value for activeEditForm
	// does nothing if the given form is already active
	private void activateEditForm(EditForm activeEditForm) {
		// Re-activating the active form is a no-op: its model is not cleared and no event fires.
		if (activeEditForm==this.activeEditForm)
			return;
		EditForm oldEditForm = this.activeEditForm;
		// deactivate the old form before unhooking listeners
		if (this.activeEditForm!=null) {
			try {
				// This runs while the manager is still listening, so events the old form fires
				// while clearing still reach this manager's listeners. Failures must not stop the
				// switch.
				this.activeEditForm.editModelObject(null);
			} catch (Exception ex) {
				// ignore, just try to detach cleanly
			}
		}
		// unhook listeners
		if (this.activeEditForm!=null) {
			this.activeEditForm.removePropertyChangeListener(this);
			this.activeEditForm.removeVetoableChangeListener(this);
			this.activeEditForm.removeModelEditListener(this);
			this.activeEditForm.removeModelEditFailureListener(this);
		}
		// hook listeners and set up helper relay actions
		if (activeEditForm!=null) {
			// hook listeners
			activeEditForm.addPropertyChangeListener(this);
			activeEditForm.addVetoableChangeListener(this);
			activeEditForm.addModelEditListener(this);
			activeEditForm.addModelEditFailureListener(this);
			// setup relays
			ModelEditMediator mediator = activeEditForm.getModelEditMediator();
			// The new form's mediator must not be null, or this throws before activeEditForm is
			// updated.
			applyAction.setTargetAction(mediator.getApplyAction());
			resetAction.setTargetAction(mediator.getResetAction());
			undoAction.setTargetAction(mediator.getUndoAction());
			redoAction.setTargetAction(mediator.getRedoAction());
		}
		else {
			applyAction.setTargetAction(null);
			resetAction.setTargetAction(null);
			undoAction.setTargetAction(null);
			redoAction.setTargetAction(null);
		}
		// Any newly active form enables New, even with unapplied changes. Later
		// "hasUnappliedChanges" events adjust this.
		newInstanceAction.setEnabled(activeEditForm!=null);
		// activate new
		this.activeEditForm = activeEditForm;

		// This fires after the field is assigned, so listeners calling getActiveEditForm see the
		// new form.
		propertyChangeSupport.firePropertyChange(ACTIVE_EDIT_FORM_PROPERTY, oldEditForm, this.activeEditForm);
	}

	/** action for creating a new instance and then editing it */
	class NewInstanceAction  extends AbstractAction {
		public NewInstanceAction() {
			super("New");
			// The label is fixed at construction. Interactive factories get a trailing ellipsis.
			if (modelObjectFactory.isCreationInteractive())
				putValue(NAME, "New...");
		}
		public void actionPerformed(ActionEvent ae) {
			try {
				createAndEditNewInstance();
			}
			catch (Exception ex) {
				// Exceptions, including vetoes, are reported rather than rethrown. Errors such as
				// ExceptionInInitializerError are not caught here.
				reportError(ex);
			}
		}
	}

}
