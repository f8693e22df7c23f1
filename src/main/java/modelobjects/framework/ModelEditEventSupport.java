package modelobjects.framework;

import modelobjects.util.LightweightEventSupport;

/**
 * Manages {@link ModelEditListener}s, providing a bit of a central
 * nexus for when instance of {@link ModelEditEvent} need to be
 * delivered to those listeners.
 */
public class ModelEditEventSupport extends LightweightEventSupport {

	/**
	 * Shared by all instances and loaded by name on the first fire. Moving or renaming
	 * ModelEditListener fails only at runtime.
	 */
	static Class modelEditListenerClass;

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
	 * The event is built only when someone is listening.
	 */
	public void fireModelEdited(int id, Object modelObject) {
		if (anyListeners()) {
			// The last argument is false here, true for creation, and the caller's wasPersisted
			// for deletion.
			ModelEditEvent meEvent = new ModelEditEvent(getOwner(), id, modelObject, false);
			// The listener method is passed by name, so it must match ModelEditListener's method
			// exactly; a rename is not caught at compile time.
			fireEvent((modelEditListenerClass == null) 
					? modelEditListenerClass = loadClass("modelobjects.framework.ModelEditListener")
					: modelEditListenerClass,
					"modelEdited", meEvent);
		}
	}

	public void fireModelCreated(int id, Object modelObject) {
		if (anyListeners()) {
			ModelEditEvent meEvent = new ModelEditEvent(getOwner(), id, modelObject, true);
			fireEvent((modelEditListenerClass == null) 
					? modelEditListenerClass = loadClass("modelobjects.framework.ModelEditListener")
					: modelEditListenerClass,
					"modelCreated", meEvent);
		}
	}
	
	public void fireModelDeleted(int id, Object modelObject, boolean wasPersisted) {
		if (anyListeners()) {
			ModelEditEvent meEvent = new ModelEditEvent(getOwner(), id, modelObject, wasPersisted);
			fireEvent((modelEditListenerClass == null) 
					? modelEditListenerClass = loadClass("modelobjects.framework.ModelEditListener")
					: modelEditListenerClass,
					"modelDeleted", meEvent);
		}
	}
	
	/**
	 * The caller's event is delivered unchanged, so its source is not replaced by this support's
	 * owner.
	 */
	public void fireModelEdited(ModelEditEvent meEvent) {
		if (anyListeners()) {
			fireEvent((modelEditListenerClass == null) 
					? modelEditListenerClass = loadClass("modelobjects.framework.ModelEditListener")
					: modelEditListenerClass,
					"modelEdited", meEvent);
		}
	}

	public void fireModelCreated(ModelEditEvent meeEvent) {
		if (anyListeners()) {
			fireEvent((modelEditListenerClass == null) 
					? modelEditListenerClass = loadClass("modelobjects.framework.ModelEditListener")
					: modelEditListenerClass,
					"modelCreated", meeEvent);
		}		
    }
	
	public void fireModelDeleted(ModelEditEvent meeEvent) {
		if (anyListeners()) {
			fireEvent((modelEditListenerClass == null) 
					? modelEditListenerClass = loadClass("modelobjects.framework.ModelEditListener")
					: modelEditListenerClass,
					"modelDeleted", meeEvent);
		}
    }
	


	/**
	 * Loads the named class, turning a ClassNotFoundException
	 * into a NoClassDefFoundError.
	 */
	static Class loadClass( final java.lang.String clsName)
	{
		try
		{
			try
			{
				return( Class.forName( clsName));
			}
			catch( java.lang.ClassNotFoundException cnf)
			{
			    NoClassDefFoundError ncdf = new NoClassDefFoundError();
			    
			    ncdf.initCause( cnf);
			    throw ncdf;
			}
		}
		catch( java.lang.Throwable th)
		{
	  		throw sneakyThrow( th);
		}
	}
	
	private static<T extends java.lang.Throwable> RuntimeException sneakyThrow(java.lang.Throwable t) throws T {
		    throw (T)t;
	}

}
