package modelobjects.framework;

import javax.swing.undo.CompoundEdit;

import modelobjects.framework.model.ModelObjectAdapter;

/**
 * One applied transaction on a model object: the {@link UndoableModelAspectEdit}s of a single
 * apply, undone and redone together.
 */
public class UndoableModelEdit extends CompoundEdit
{
	private String presentationName;
	/** the adapter of the model object the edits change */
	private ModelObjectAdapter modelObjectAdapter;

	/**
	 * The name is kept as given instead of being taken from the contained edits.
	 */
	public UndoableModelEdit(String presentationName, ModelObjectAdapter modelObjectAdapter)
	{
		this.presentationName = presentationName;
		this.modelObjectAdapter = modelObjectAdapter;
	}

	/**
	 * Overrides CompoundEdit, whose name would otherwise come from the last edit added.
	 */
	public String getPresentationName()
	{
		return presentationName;
	}
}
