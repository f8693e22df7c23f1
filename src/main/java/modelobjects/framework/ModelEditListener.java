package modelobjects.framework;

import java.util.EventListener;

/**
 * Notified when a model object has been edited, created or deleted through the framework.
 *
 * @see ModelEditEventSupport
 */
public interface ModelEditListener extends EventListener {

    void modelEdited(ModelEditEvent evt);

    void modelCreated(ModelEditEvent evt);

    /**
     * Also raised when a table row is deleted (event id 5).
     */
    void modelDeleted(ModelEditEvent evt);
}
