package modelobjects.framework;

import modelobjects.util.LightweightEventSupport;

/**
 * Manages {@link ModelEditFailureListener}s, providing a bit of a central
 * nexus for when instance of {@link ModelEditFailureEvent} need to be
 * delivered to those listeners.
 */
public class ModelEditFailureSupport extends LightweightEventSupport {

  public ModelEditFailureSupport(Object owner) {
		super(owner);
	}


	public void addModelEditFailureListener(ModelEditFailureListener listener) {
		addEventListener(listener);
	}

	public void removeModelEditFailureListener(ModelEditFailureListener listener) {
		removeEventListener(listener);
    }

	/**
	 * The event is built only when someone is listening, with this support's owner as source.
	 */
	public void fireModelEditFailure(Object modelObject, Exception exception) {
		if (anyListeners()) {
			ModelEditFailureEvent meFailureEvent = new ModelEditFailureEvent(getOwner(), modelObject, exception);
			
			fireEvent(ModelEditFailureListener.class,
					"modelEditFailed", meFailureEvent);
		}
	}
	
	
	/**
	 * When there are no listeners, the incoming event is dropped. Otherwise its original source,
	 * for example an EditForm forwarded by EditFormManager, is not passed on.
	 */
	public void fireModelEditFailure(ModelEditFailureEvent meFailureEvent) {
		if (anyListeners()) {
			/* create again so that the source is always this support's owner */
			meFailureEvent = new ModelEditFailureEvent(getOwner(), meFailureEvent.getModelObject(),
					meFailureEvent.getException());
			
			fireEvent(ModelEditFailureListener.class,
					"modelEditFailed", meFailureEvent);
		}
	}

}
