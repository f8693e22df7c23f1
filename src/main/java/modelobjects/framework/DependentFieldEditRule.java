package modelobjects.framework;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import modelobjects.framework.model.ModelAspectId;

// A simple implementation that makes a view aspect editable in an editor
// if and only if another aspect value of the same model has a particular value
// -- or belongs to a set of values.  For example, you could make a text field
// editable if and only if some checkbox is checked.

public class DependentFieldEditRule extends EditRule implements ChangeListener {
	private ModelEditMediator editMediator;

	// A ModelAspectId that identifies the field which
	// determines editability.
	private ModelAspectId dependsOnAspectId;

	// Either the editable value (singleValue == true) or
	// an array of editable values (singleValue == false).
	private Object dependsOnAspectValue;

	// Is dependsOnAspectValue the editable value
	// (true) or an array of values (false).
	private boolean singleValue;

	// ViewAspectAdapter to bind to dependsOnAspectId
	private ViewAspectAdapter dependsOnViewAspectAdapter;

	// Set to false if ModelEditMediator does not have a view-aspect adapter
	// bound to dependsOnAspectId.
	private boolean useViewAspectAdapter;

	// Report editable if and only if dependsOnAspectId has the value dependsOnAspectValue.
	public DependentFieldEditRule(ModelEditMediator editMediator,
								  ModelAspectId dependsOnAspectId,
								  Object dependsOnAspectValue) {
		this(editMediator, dependsOnAspectId, dependsOnAspectValue, true);
	}

	// Report editable if and only if dependsOnAspectId has a value in the set
	// dependsOnAspectValue.
	public DependentFieldEditRule(ModelEditMediator editMediator,
								  ModelAspectId dependsOnAspectId,
								  Object[] dependsOnAspectValue) {
		this(editMediator, dependsOnAspectId, dependsOnAspectValue, false);
	}

	/**
	 * In the single-value case the value is compared with equals. In the set case it must be an
	 * Object[], or the cast fails when editability is checked.
	 */
	private DependentFieldEditRule(ModelEditMediator editMediator,
								   ModelAspectId dependsOnAspectId,
								   Object dependsOnAspectValue,
								   boolean singleValue) {
		this.editMediator = editMediator;
		this.dependsOnAspectId = dependsOnAspectId;
		this.dependsOnAspectValue = dependsOnAspectValue;
		this.singleValue = singleValue;
		this.useViewAspectAdapter = true;
	}


	// Obtain the value of dependsOnAspectId
	public boolean isEditableInEditor(ViewAspectAdapter aspectAdapter,
									  ModelEditMediator editMediator) {
		// A rule is bound to one mediator and rejects checks from any other mediator.
		if (editMediator != this.editMediator)
			throw new IllegalArgumentException("wrong ModelEditMediator");


		// If we haven't looked for a view-aspect adapter yet,
		// do so now.
		if (dependsOnViewAspectAdapter == null && useViewAspectAdapter) {
			dependsOnViewAspectAdapter =
				this.editMediator.getViewAspectAdapter(dependsOnAspectId);

			// If there is a view-aspect adapter, register
			// as a ChangeListener.
			if (dependsOnViewAspectAdapter != null) {
				// Registering here means a change to the controlling field triggers an editability
				// recompute through stateChanged.
				dependsOnViewAspectAdapter.addChangeListener(this);
			} else {
				useViewAspectAdapter = false;
			}
		}


		try {
			Object dependsOnAspectValue;
			if (dependsOnViewAspectAdapter != null) {
				// The adapter gives the value currently in the view, which may not yet be applied
				// to the model.
				dependsOnAspectValue = dependsOnViewAspectAdapter.getModelAspectValue();
			} else {
				dependsOnAspectValue =
					this.editMediator.getModel().getAspectValue(dependsOnAspectId);
			}

			if (singleValue) {
				// The identity test lets a null value match a null expected value without calling
				// equals on null.
				return this.dependsOnAspectValue == dependsOnAspectValue ||
						(this.dependsOnAspectValue != null
						 && this.dependsOnAspectValue.equals(dependsOnAspectValue));
			} else {
				Object[] set = (Object[]) this.dependsOnAspectValue;
				for (int i = 0; i < set.length; i++) {
					Object value = set[i];
					if (value == dependsOnAspectValue ||
						(value != null && value.equals(dependsOnAspectValue)))
						return true;
				}
				return false;
			}
		}
		catch (Exception e) {
			// Any failure while reading or comparing, including a ClassCastException, makes the
			// field read-only.
			return false;
		}
	}

	public void stateChanged(ChangeEvent event) {
		editMediator.recomputeEditability();
	}
}
