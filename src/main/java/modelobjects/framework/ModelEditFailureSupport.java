package modelobjects.framework;

import modelobjects.util.LightweightEventSupport;

/**
 * Manages {@link ModelEditFailureListener}s, providing a bit of a central
 * nexus for when instance of {@link ModelEditFailureEvent} need to be
 * delivered to those listeners.
 */
public class ModelEditFailureSupport extends LightweightEventSupport {

	/**
	 * Shared by all instances and loaded by name on the first fire. A rename of the listener
	 * interface fails only at runtime.
	 */
	static Class modelEditFailureListenerClass;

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
			
			fireEvent((modelEditFailureListenerClass == null) 
					? modelEditFailureListenerClass = loadClass("modelobjects.framework.ModelEditFailureListener")
					: modelEditFailureListenerClass,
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
			
			fireEvent((modelEditFailureListenerClass == null) 
					? modelEditFailureListenerClass = loadClass("modelobjects.framework.ModelEditFailureListener")
					: modelEditFailureListenerClass,
					"modelEditFailed", meFailureEvent);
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
