package modelobjects.util.undo;

import javax.swing.undo.AbstractUndoableEdit;

/**
 * Base for edits labelled by a single name. Subclasses supply the actual undo and redo work by
 * overriding these methods and calling super first.
 */
public abstract class PresentableUndoableEdit extends AbstractUndoableEdit {
    private String presentationName;

    /**
     * Constructs an edit with given a presentation name.
     * The presentation name is used to generate the strings
     * returned in getUndoPresentationName and getRedoPresentationName.
     */
    protected PresentableUndoableEdit(String presentationName) {
        // Stored as given. A null name is kept as is.
        this.presentationName = presentationName;
    }

    /**
     * This version throws a chained modelobjects.util.undo.CannotUndoException
     * if canUndo returns false when this method is called.
     */
    public void undo() throws CannotUndoException {
        // The check runs before super.undo(), so an edit that is already undone or dead fails with
        // this package's exception, labelled with the undo name. Example: an edit named "Delete"
        // fails with the prefix "undo Delete".
        if (!canUndo()) {
            IllegalStateException e = new IllegalStateException("canUndo == false");
            throw new CannotUndoException(getUndoPresentationName(), e);
        }
        super.undo();
    }

    /**
     * This version throws a chained modelobjects.util.undo.CannotRedoException
     * if canRedo returns false when this method is called.
     */
    public void redo() throws CannotRedoException {
        // Mirrors undo: the check must come first, before super.redo() changes state.
        if (!canRedo()) {
            IllegalStateException e = new IllegalStateException("canRedo == false");
            throw new CannotRedoException(getRedoPresentationName(), e);
        }
        super.redo();
    }

    /**
     * Returns the presentation name which was passed in at construction time.
     */
    public String getPresentationName() {
        return presentationName;
    }

    /**
     * Returns the string "undo " + the presentation name.
     *
     * @see #getPresentationName()
     */
    public String getUndoPresentationName() {
        // Plain concatenation, so a null name yields "undo null".
        return "undo " + presentationName;
    }

    /**
     * Returns "redo " + the presentation name.
     *
     * @see #getPresentationName()
     */
    public String getRedoPresentationName() {
        return "redo " + presentationName;
    }

}
