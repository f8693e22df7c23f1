/*
 * Wraps a ModelEditMediator for one model type and one UI component. Edit calls are passed
 * straight to the mediator, and exceptions propagate unchanged. The form registers itself as
 * property-change, model-edit and edit-failure listener on the mediator and passes each event it
 * gets on to listeners registered on the form. Property events are re-fired through
 * PropertyChangeSupport, which drops an event whose old and new values are equal and non-null.
 * vetoableChange forwards only when something calls it, since the constructor does not register it
 * with the mediator.
 */
package modelobjects.framework;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;
import java.beans.VetoableChangeSupport;

import modelobjects.framework.model.ModelAspectId;
import modelobjects.framework.model.ModelDescriptor;
import modelobjects.framework.model.ModelObjectAdapter;
import modelobjects.framework.model.NoSuchAspectException;

public class EditForm
	implements ModelEditListener, ModelEditFailureListener, PropertyChangeListener
{
    private ModelDescriptor modelTypeDesc;
    private Component formComponent;
	private ModelEditMediator modelEditMediator;

	private PropertyChangeSupport propertyChangeSupport;
	private VetoableChangeSupport vetoableChangeSupport;
	private ModelEditEventSupport modelEditEventSupport;
	private ModelEditFailureSupport modelEditFailureSupport;

    public EditForm(ModelDescriptor modelTypeDesc, Component formComponent, ModelEditMediator modelEditMediator)
	{
        this.modelTypeDesc = modelTypeDesc;
        this.formComponent = formComponent;
		this.modelEditMediator = modelEditMediator;

		// Each support object is built with the form as its owner.
		propertyChangeSupport = new PropertyChangeSupport(this);
		vetoableChangeSupport = new VetoableChangeSupport(this);
		modelEditEventSupport = new ModelEditEventSupport(this);
		modelEditFailureSupport = new ModelEditFailureSupport(this);

		// These registrations are not undone here, so the mediator keeps a reference to the form
		// for as long as it lives.
		modelEditMediator.addPropertyChangeListener(this);
		modelEditMediator.addModelEditListener(this);
		modelEditMediator.addModelEditFailureListener(this);

		// Start with no model object; failures are ignored.
		try {
			// Runs after registration, so the mediator's events from this call reach the form, but
			// the form has no listeners of its own yet. Any exception is swallowed, leaving the
			// mediator in whatever state it reached.
			editModelObject(null);
		}
		catch (Exception e) {
		}
    }

    public ModelDescriptor getModelDescriptor() {
        return modelTypeDesc;
    }

    public Component getFormComponent() {
        return formComponent;
    }

	public ModelEditMediator getModelEditMediator()
	{
		return modelEditMediator;
	}

	public Object getEditTypeKey() {
		return modelTypeDesc.getEditTypeKey();
	}

    public void editModelObject(ModelObjectAdapter model)
			throws PropertyVetoException, ViewValueConversionException,
				   NoSuchAspectException
	{
		// Edits the given model as an existing object; editModelAsNewObject below marks it as new
		// instead.
		modelEditMediator.editModelObject(model);
    }

	public void editModelAsNewObject(ModelObjectAdapter model)
			throws PropertyVetoException, ViewValueConversionException,
				   NoSuchAspectException
	{
		modelEditMediator.editModelAsNewObject(model);
	}

	public synchronized void discardEdit()
	{
		modelEditMediator.discardEdit();
    }

	public ModelObjectAdapter getModel()
	{
		return modelEditMediator.getModel();
	}

	public boolean getEditModelAsNewObject()
	{
		return modelEditMediator.getEditModelAsNewObject();
	}

	/**
	 * Answered by the mediator; the form keeps no edit state of its own.
	 */
	public boolean hasUnappliedChanges() {
		return modelEditMediator.hasUnappliedChanges();
	}

	public void recomputeEditability() throws NoSuchAspectException {
		modelEditMediator.recomputeEditability();
	}

	public Object getCurrentModelAspectValue(ModelAspectId aspectId)
			throws ViewValueConversionException, NoSuchAspectException {
		return modelEditMediator.getCurrentModelAspectValue(aspectId);
	}

	public Object getCurrentViewAspectValue(ModelAspectId aspectId)
			throws ViewValueConversionException, NoSuchAspectException {
		return modelEditMediator.getCurrentViewAspectValue(aspectId);
	}

	// PropertyChangeListener interface

	public void propertyChange(PropertyChangeEvent evt)
	{
		// Pass on the event.
		propertyChangeSupport.firePropertyChange(evt);
	}

	// VetoableChangeListener interface

	public void vetoableChange(PropertyChangeEvent evt)
		throws PropertyVetoException
	{
		// Pass on the event.
		vetoableChangeSupport.fireVetoableChange(evt);
	}

	// ModelEditListener interface

	public void modelEdited(ModelEditEvent evt)
	{
		// The mediator's event object is passed on as received.
		modelEditEventSupport.fireModelEdited(evt);
	}

	public void modelCreated(ModelEditEvent evt)
	{
		modelEditEventSupport.fireModelCreated(evt);
	}

	public void modelDeleted(ModelEditEvent evt)
	{
		modelEditEventSupport.fireModelDeleted(evt);
	}

	// ModelEditFailureListener interface

	public void modelEditFailed(ModelEditFailureEvent evt)
	{
		// Edit failures are forwarded the same way, to failure listeners only.
		modelEditFailureSupport.fireModelEditFailure(evt);
	}


	// PropertyChangeSupport interface

	public void addPropertyChangeListener(PropertyChangeListener listener)
	{
		// PropertyChangeSupport accepts duplicates, so a listener added twice gets each event
		// twice.
		propertyChangeSupport.addPropertyChangeListener(listener);
	}

	public void removePropertyChangeListener(PropertyChangeListener listener)
	{
		propertyChangeSupport.removePropertyChangeListener(listener);
	}

	// VetoableChangeSupport interface

	public void addVetoableChangeListener(VetoableChangeListener listener)
	{
		// Vetoable listeners only hear events given to vetoableChange; a PropertyVetoException
		// from one propagates to that caller.
		vetoableChangeSupport.addVetoableChangeListener(listener);
	}

	public void removeVetoableChangeListener(VetoableChangeListener listener)
	{
		vetoableChangeSupport.removeVetoableChangeListener(listener);
	}

	// ModelEditEventSupport interface

	public void addModelEditListener(ModelEditListener listener)
	{
		// Listeners added here hear model-edit events relayed from the mediator, not the mediator
		// directly.
		modelEditEventSupport.addModelEditListener(listener);
	}

	public void removeModelEditListener(ModelEditListener listener)
	{
		modelEditEventSupport.removeModelEditListener(listener);
	}

	public void addModelEditFailureListener(ModelEditFailureListener listener)
	{
		modelEditFailureSupport.addModelEditFailureListener(listener);
	}

	public void removeModelEditFailureListener(ModelEditFailureListener listener)
	{
		modelEditFailureSupport.removeModelEditFailureListener(listener);
	}
}
