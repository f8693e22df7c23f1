package modelobjects.util.undo;

import javax.swing.undo.UndoManager;

/**
 * UndoManager whose undo and redo labels come from one fixed name. The constructor is protected,
 * so a subclass is needed.
 */
public class PresentableUndoManager extends UndoManager {
    private String presentationName;

    protected PresentableUndoManager(String presentationName) {
        this.presentationName = presentationName;
    }

    /**
     * This version throws a chained modelobjects.util.undo.CannotUndoException
     * if canUndo returns false when this method is called.
     */
    public void undo() throws CannotUndoException {
        // This check runs before super.undo(), so a failure throws this package's exception,
        // prefixed with e.g. "undo Typing", rather than the plain Swing one.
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
        // Same as undo: the check comes first so the thrown exception carries the "redo ..."
        // label.
        if (!canRedo()) {
            IllegalStateException e = new IllegalStateException("canRedo == false");
            throw new CannotRedoException(getRedoPresentationName(), e);
        }
        super.redo();
    }

    public void clearEdits() {
        discardAllEdits();
    }

    public String getPresentationName() {
        return presentationName;
    }

    public String getUndoPresentationName() {
        // A null name gives "undo null" by string concatenation.
        return "undo " + presentationName;
    }

    public String getRedoPresentationName() {
        return "redo " + presentationName;
    }

}
