/*
 * Records that a ModelEditMediator switched from editing one model object to another, each with a
 * flag for whether it was edited as a new object. Undo makes the mediator edit the old model
 * again, and redo the new one. Both go through flipState, which falls back to the model being left
 * if the switch fails. The superclass state is updated only after a switch succeeds, so after a
 * failed undo the edit can still be undone.
 */
package modelobjects.framework;

import java.beans.PropertyVetoException;

import javax.swing.undo.AbstractUndoableEdit;

import modelobjects.framework.model.ModelObjectAdapter;
import modelobjects.util.undo.CannotRedoException;
import modelobjects.util.undo.CannotUndoException;

public class UndoableSetModelEdit extends AbstractUndoableEdit
{
	private String presentationName;
	private ModelEditMediator modelEditMediator;
	private ModelObjectAdapter oldModel;
	private boolean oldIsNew;
	private ModelObjectAdapter newModel;
	private boolean newIsNew;

	public UndoableSetModelEdit(String presentationName, ModelEditMediator modelEditMediator,
		ModelObjectAdapter oldModel, boolean oldIsNew, ModelObjectAdapter newModel, boolean newIsNew)
	{
		this.presentationName = presentationName;
		this.modelEditMediator = modelEditMediator;
		this.oldModel = oldModel;
		this.oldIsNew = oldIsNew;
		this.newModel = newModel;
		this.newIsNew = newIsNew;
	}

	public void undo() throws CannotUndoException
	{
		if (!canUndo()) {
			throw new CannotUndoException(getUndoPresentationName(),
				new IllegalStateException("canUndo == false"));
		}
		// The arguments are swapped compared with redo: the edit leaves newModel and returns to
		// oldModel.
		Exception e = flipState(newModel, newIsNew, oldModel, oldIsNew, true);
		if (e != null) {
			e.printStackTrace();
			throw new CannotUndoException(getUndoPresentationName(), e);
		}
		// Runs only after a successful flip, so when flipState fails canUndo stays true.
		super.undo();
	}

	public void redo() throws CannotRedoException
	{
		if (!canRedo()) {
			throw new CannotRedoException(getRedoPresentationName(),
				new IllegalStateException("canRedo == false"));
		}
		Exception e = flipState(oldModel, oldIsNew, newModel, newIsNew, true);
		if (e != null) {
			throw new CannotRedoException(getRedoPresentationName(), e);
		}
		super.redo();
	}

	public String getPresentationName()
	{
		return presentationName;
	}

	public String getUndoPresentationName()
	{
		return "undo " + presentationName;
	}

	public String getRedoPresentationName()
	{
		return "redo " + presentationName;
	}

	/**
	 * Edits newModel; if that fails, returns to editing oldModel.
	 * Returns the exception that made the edit fail, or null.
	 */
	Exception flipState(ModelObjectAdapter oldModel, boolean wasNew,
		ModelObjectAdapter newModel, boolean isNew, boolean recordException)
	{
		Exception exc = null;
    boolean formEdited = false;
		try {
			// The flag chooses between editing the model as a new object and editing it as an
			// existing one.
			if (isNew) {
      	modelEditMediator.editModelAsNewObject(newModel);
			} else {
        modelEditMediator.editModelObject(newModel);
			}
      formEdited = true;
		} catch (PropertyVetoException pve) {
			exc = pve;
		} catch (ViewValueConversionException vve) {
			exc = vve;
		} finally {
      // The fallback also runs when an unchecked exception escapes; its own failures are
      // swallowed, so the caller sees only the first exception.
      if (!formEdited) {
        try {
   				if (wasNew) {
	        	modelEditMediator.editModelAsNewObject(oldModel);
   				} else {
    	      modelEditMediator.editModelObject(oldModel);
   				}
        } catch (PropertyVetoException ignoreThis) {
        } catch (ViewValueConversionException wellThenJustReturnThis) {
        }
      }
		}
		// Returns null when the switch succeeded.
		return exc;
	}

	/**
	 * Causes this undoable edit to be killed, and thus enabling resources tied to it
	 * to be reclaimed.
	 */
	public void die()
	{
		// Once the edit is dead, canUndo and canRedo return false, so undo and redo throw before
		// they reach the null references cleared below.
		super.die();
		modelEditMediator = null;
		oldModel = null;
		newModel = null;
	}

}
