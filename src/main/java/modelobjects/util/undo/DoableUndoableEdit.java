package modelobjects.util.undo;

import javax.swing.undo.UndoableEdit;

/**
 * An UndoableEdit that is built before its change is made, and makes the change itself when
 * {@link #doEdit()} is called; undo and redo then work as usual.
 */
public interface DoableUndoableEdit extends UndoableEdit {
    /**
     * Makes the change once, before any undo or redo; failure throws CannotDoException.
     */
    void doEdit() throws CannotDoException;
}
