package modelobjects.framework;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyVetoException;

import modelobjects.framework.model.ModelAspectId;
import modelobjects.framework.model.ModelObjectAdapter;
import modelobjects.framework.model.NoSuchAspectException;
import modelobjects.util.undo.CannotDoException;
import modelobjects.util.undo.CannotRedoException;
import modelobjects.util.undo.CannotUndoException;
import modelobjects.util.undo.DoableUndoableEdit;
import modelobjects.util.undo.PresentableUndoableEdit;

/**
 * The most basic model change an undoable edit handles is the change of an
 * aspect of a model. This is the change that results from a view aspect
 * "applying" a value that is different than the current model aspect value
 * through the normal manner, using viewValue = viewAspect.getViewValue, followed
 * by aspect.setAspectValue(viewValue). This class handles the undoing and redoing
 * of such changes, telling the model the aspect changed in a similar fashion,
 * by going through the model object adapter's setAspectValue.
 */
public class UndoableModelAspectEdit extends PresentableUndoableEdit implements DoableUndoableEdit
{
	/**
	 * This holds one aspect change as the adapter, the aspect, and the old and new values. Undo
	 * and redo write these values back through the adapter.
	 */
	private ModelObjectAdapter modelObjectAdapter;
	private ModelAspectId modelAspectId;
	private Object oldValue, newValue;
	private boolean alreadyDone;


	public UndoableModelAspectEdit(String presentationName, ModelObjectAdapter adapter,
		ModelAspectId aspectId, Object oldValue, Object newValue)
	{
		super(presentationName);
		this.modelObjectAdapter = adapter;
		this.modelAspectId = aspectId;
		this.oldValue = oldValue;
		this.newValue = newValue;
	}

    
  public void doEdit() throws CannotDoException {
    doEdit(true);
  }
  
  /** When onlyIfChanged is true, the aspect is set only if the new value differs from the old. */
  public void doEdit(boolean onlyIfChanged) throws CannotDoException {
    if (alreadyDone && !this.canRedo()) {
      IllegalStateException t = new IllegalStateException("alreadyDone && canRedo() == false");
      throw new CannotDoException("doEdit", t);
    }
    // Values are compared by reference, so equal but distinct objects are still set. doEdit(false)
    // sets the value even when both references are the same.
    if (!onlyIfChanged || (newValue != oldValue)) {
      try {
        modelObjectAdapter.setAspectValue(modelAspectId, newValue);
      } catch (PropertyVetoException pve) {
        throw new CannotDoException(pve);
      } catch (NoSuchAspectException nsae) {
        throw new CannotDoException(nsae);
      }
    }
  }

	public void undo() throws CannotUndoException
	{
		// The base class's state change happens before the model is touched. It stays in effect
		// even if the model rejects the old value below.
		super.undo();
		if (newValue != oldValue) {
			try {
				modelObjectAdapter.setAspectValue(modelAspectId, oldValue);
			} catch (PropertyVetoException pve) {
				throw new CannotUndoException(pve);
			} catch (NoSuchAspectException nsae) {
				throw new CannotUndoException(nsae);
			}
		}
	}

	public void redo() throws CannotRedoException
	{
		// As in undo, the base state changes first, even if setting the new value fails.
		super.redo();
		if (newValue != oldValue) {
			try {
				modelObjectAdapter.setAspectValue(modelAspectId, newValue);
			} catch (PropertyVetoException pve) {
				throw new CannotRedoException(pve);
			} catch (NoSuchAspectException nsae) {
				throw new CannotRedoException(nsae);
			}
		}
	}

	public ModelAspectId getModelAspectId()
	{
		return modelAspectId;
	}


	/**
	 * Causes this undoable edit to be killed, and thus enabling resources tied to it
	 * to be reclaimed.
	 */
	public void die()
	{
		super.die();
		// After die, getPropertyChangeEvent reports null for both values.
		oldValue = null;
		newValue = null;
	}

	public PropertyChangeEvent getPropertyChangeEvent()
	{
		// The event's source is the adapter and its property name is the aspect's name.
		return new PropertyChangeEvent(modelObjectAdapter, modelAspectId.getName(),
      oldValue, newValue);
	}

}
