package modelobjects.framework;

import java.util.EventObject;

/**
 * Event telling that a model object was edited, created or deleted. The id tells which step
 * raised it (2 apply, 3 undo, 4 redo, 5 table row deletion).
 *
 * @see ModelEditListener
 */
public class ModelEditEvent extends EventObject {

    private int id;
    private Object modelObject;
    private boolean objectWasNew;

    /**
     * @param objectWasNew true if the object was edited as a new one; for a deletion, whether
     *        the object had been persisted
     */
    public ModelEditEvent(Object source, int id, Object modelObject, boolean objectWasNew) {
        super(source);
        this.id = id;
        this.modelObject = modelObject;
        this.objectWasNew = objectWasNew;
    }

    /**
     * One of the step ids listed on the class, so listeners can tell undo and redo apart from an
     * apply.
     */
    public int getId() {
        return id;
    }

    /** @return the edited Java model object */
    public Object getModelObject() {
        return modelObject;
    }

    /**
     * Read together with getId: for a table row deletion (id 5) it tells whether the object had
     * been persisted.
     */
    public boolean getObjectWasNew() {
        return objectWasNew;
    }
}
