/*
 * Keeps ModelEditListeners in a LightweightEventSupport and delivers modelCreated, modelEdited and
 * modelDeleted calls to them by method name. Every fire method returns at once when no listener is
 * registered. The overloads taking an id build a new event whose source is the owner; the
 * overloads taking an event pass it on unchanged.
 */
package modelobjects.framework;

import modelobjects.util.LightweightEventSupport;

/**
 * Manages {@link ModelEditListener}s, providing a bit of a central
 * nexus for when instance of {@link ModelEditEvent} need to be
 * delivered to those listeners.
 */
public class ModelEditEventSupport extends LightweightEventSupport {

	/**
	 * The owner becomes the source of every event built by the overloads that take an id.
	 */
	public ModelEditEventSupport(Object owner) {
		super(owner);
	}
	public void addModelEditListener(ModelEditListener listener) {
		addEventListener(listener);
	}

	public void removeModelEditListener(ModelEditListener listener) {
		removeEventListener(listener);
    }

	/**
	 * Passes false as the event's flag, where fireModelCreated passes true and fireModelDeleted
	 * passes its wasPersisted argument.
	 */
	public void fireModelEdited(int id, Object modelObject) {
		if (anyListeners()) {
			ModelEditEvent meEvent = new ModelEditEvent(getOwner(), id, modelObject, false);
			fireEvent(ModelEditListener.class,
					"modelEdited", meEvent);
		}
	}

	public void fireModelCreated(int id, Object modelObject) {
		if (anyListeners()) {
			ModelEditEvent meEvent = new ModelEditEvent(getOwner(), id, modelObject, true);
			fireEvent(ModelEditListener.class,
					"modelCreated", meEvent);
		}
	}
	
	public void fireModelDeleted(int id, Object modelObject, boolean wasPersisted) {
		if (anyListeners()) {
			ModelEditEvent meEvent = new ModelEditEvent(getOwner(), id, modelObject, wasPersisted);
			fireEvent(ModelEditListener.class,
					"modelDeleted", meEvent);
		}
	}
	
	/**
	 * Unlike ModelEditFailureSupport, the event is not rebuilt, so listeners see its original
	 * source rather than this owner.
	 */
	public void fireModelEdited(ModelEditEvent meEvent) {
		if (anyListeners()) {
			fireEvent(ModelEditListener.class,
					"modelEdited", meEvent);
		}
	}

	public void fireModelCreated(ModelEditEvent meeEvent) {
		if (anyListeners()) {
			fireEvent(ModelEditListener.class,
					"modelCreated", meeEvent);
		}		
    }
	
	public void fireModelDeleted(ModelEditEvent meeEvent) {
		if (anyListeners()) {
			fireEvent(ModelEditListener.class,
					"modelDeleted", meeEvent);
		}
    }

}
