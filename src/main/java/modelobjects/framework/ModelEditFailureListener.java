package modelobjects.framework;

import java.util.EventListener;

/**
 * Notified when applying an edit to a model object failed.
 *
 * @see ModelEditFailureSupport
 */
public interface ModelEditFailureListener extends EventListener {

    /**
     * Called after applying an edit failed; the event carries what failed.
     */
    void modelEditFailed(ModelEditFailureEvent evt);
}
