package modelobjects.util;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.EventListener;
import java.util.EventObject;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Generalized superclass for managing event listeners and fan-out of 
 * event delivery.
 * This is a convenience class for use in implementing a listener access
 * methods and the "fire" method for some kind of general event objects.
 * To handle firing events, use the lookupMethod() and fireEvent() 
 * methods.
**/
public abstract class CommonEventSupport implements Serializable {

    /**
     * Shared by all instances and created on the first lookup. Entries are keyed by method name
     * only.
     */
    private static Hashtable methodCache;
    private Object eventSource;
    /**
     * The Vector is never changed once published. Add and remove build a copy and swap the
     * reference, so a snapshot taken while firing stays stable. It is transient and is carried by
     * writeObject/readObject.
     */
    private transient Vector listeners;
			      
    // Empty list of expected exceptions: all listener exceptions are
    // reported and swallowed
    private static final Class[] noExpectedExceptions  = new Class[0];

    protected CommonEventSupport()
    { this(null); }

    /**
     * Create a new object to handle event subscribe/unsubscribe and
     * delivery, specifying the associated object.  
     * This constructor is used when the source of events is some
     * enclosing class, such as a container.  The source object will
     * be retrievable by the getEventSource() method.
    **/
    protected CommonEventSupport(Object src)
    { 
	eventSource = src;
	listeners = null;
    }


    /**
     * Return the object that is generating our events on behalf of whom
     * we are delivering them.  This is the object that is specified
     * when we are constructed, and null if that is not specified.
    **/
    protected Object getEventSource()
    { return eventSource; } 


    /**
     * Return true iff we have one or more EventListeners registered,
     * and we could possibly fire an event.  This allows the parent
     * object to avoid generating events if there are no listeners.
    **/
    public boolean anyListeners()
    { return (listeners != null && listeners.size() > 0); }

    /**
     * Register a EventListener to handle EventObjects from the 
     * source (parent) object.  If this method is called multiple
     * times with the same listener object, or with
     * listener objects that are .equals(), then the
     * post-condition remains that only one such listener is registered.
     * @param listener  the object that will handle Event-s fired by this 
     *		parent object.
    **/
    protected synchronized void addEventListener(EventListener listener)
    {
	// Duplicates are judged by equals(). Registering an equal listener again leaves both the list
	// and its order unchanged.
	Vector v = (listeners == null) ? (new Vector(2)) : (Vector)listeners.clone();
	// fire in the order registered
	if (!v.contains(listener)) {
	    v.addElement(listener);
	    listeners = v; // copy-on-write
	}
    }


    /**
     * Removes a registered EventListener.  If the specified listener is not
     * registered (based on .equals() comparison), then this operation is ignored.
     * The first equivalent listener found is the one actually removed.
     * @param listener  the object to remove
    **/
    protected synchronized void removeEventListener(EventListener listener)
    {
	if (listeners != null) {
	    // Only the first equal element is removed. The reference is replaced only when something
	    // was actually removed.
	    Vector v = (Vector)listeners.clone();
	    if (v.removeElement(listener))
		listeners = v;	// copy-on-write
	}
    }

    /**
     * Invokes the specified method on all currently registered 
     * EventListeners, if any.
     * Any exceptions that are thrown are caught and ignored, with a warning
     * message printed on System.err.  To have exceptions propagated
     * back to the caller, use one of the fireEvent methods which takes 
     * an array or single expected exception as an argument.
    **/
    protected void fireEvent(Class listenerInterface, String methodName, 
		    EventObject event)
    {
	// Returns before the reflective lookup when no one is listening.
	if (listeners == null || listeners.size() == 0)
	    return;

	try { 
	    // With an empty expected list, every listener failure is reported and swallowed. The outer
	    // catch also absorbs Errors escaping the inner call.
	    fireEvent(listenerInterface, methodName, event, noExpectedExceptions );
	} catch (Throwable exc) {
	    System.err.println("Error in EventListener method " + methodName + 
			       ": " + exc);
	}
    }

    /**
     * Invokes the specified method on all currently registered 
     * EventListeners, if any.
     * Any exceptions that are thrown are caught and ignored, with a warning
     * message printed on System.err, except for exceptions of the expected
     * type.  If the listener method throws an appropriate 
     * exception, it is propagated to the caller of this method.  The
     * caller must be prepared to handle such a situation.
     * <P> For more complex situations, use lookupMethod to find the
     * appropriate method to call, then use the fireEvent variant that
     * takes a Method as an argument.
     *
     * @param listenerInterface  interface class specifying the desired method.
     * @param methodName  the name of the desired method.
     * @param event  the event to deliver
     * @param expectedException  class of an exception that is expected to 
     *	     be thrown from the event delivery method, and that should 
     *	     be propagated back to the caller.
     * @exception Throwable if the listener delivery method throws an
     *	     expected exception
    **/
    protected void fireEvent(Class listenerInterface, String methodName, 
		    EventObject event, Class expectedException)
    	throws Throwable
    {
	if (listeners == null || listeners.size() == 0)
	    return;
	Class[] expectedList = { expectedException };
	fireEvent(listenerInterface, methodName, event, expectedList);
    }


    /**
     * Invokes the specified method on all currently registered 
     * EventListeners, if any.
     * Any exceptions that are thrown are caught and ignored, with a warning
     * message printed on System.err, except for exceptions of the expected
     * type (if any).  If the listener event delivery method throws any 
     * expected exception, the same one is propagated to the caller 
     * of this method.  The caller must be prepared to handle that exception.
     * To catch any and all exceptions generated by the listeners or 
     * errors in the "fire" operation itself, pass an empty array of 
     * exception types.
     * <P> To avoid repeated lookups, use lookupMethod to resolve 
     * which method to call, then use the fireEvent variant that takes the
     * reflected Method as an argument.
     *
     * @param listenerInterface  interface class specifying the desired method.
     * @param methodName  the name of the desired method.
     * @param event  the event to deliver
     * @param expectedExceptions  a list of the class of exception that 
     *	     the listener method might be expected to throw, and
     *	     which should be propagated to the caller of this method.
     * @exception Throwable if the listener delivery method throws an
     *	     expected exception
    **/
    protected void fireEvent(Class listenerInterface, String methodName, 
		    EventObject event, Class[] expectedExceptions)
    	throws Throwable
    {
	if (listeners == null || listeners.size() == 0)
	    return;		// nobody home!
	Method eventMethod = null;
	try { 
	    // Class.getMethod matches parameter types exactly, so the event's runtime class is tried
	    // first and then each of its superclasses in turn.
	    eventMethod = lookupEventMethod(listenerInterface, methodName, event.getClass());
	} catch (NoSuchMethodException e) {
	    System.err.println("No such method: " + listenerInterface.getName() +
			       "." + methodName + ": " + e.getMessage());
	    // A missing method is reported and the event is simply not delivered; nothing is thrown.
	    return;
	}

	try { 
	    // Only Exceptions are filtered here. Errors and other Throwables from the inner call pass
	    // through unchanged.
	    fireEvent(eventMethod, event, expectedExceptions);
	} catch (Exception e) {
	    for (int i=0; i < expectedExceptions.length; i++)
		if (expectedExceptions[i].isInstance(e))
		    throw e;
	    System.err.println("Error in EventListener method " + 
			       listenerInterface.getName() + "." + methodName + 
			       ": " + e);
	}
    }


    protected Method lookupMethod(Class eventClass, String  methodName,
				  Class[] methodParamTypes)
        throws NoSuchMethodException
    {
        // Methods are cached by name; a cached entry is looked up again
        // when it was declared by a different class or takes different parameter types.
        if (methodCache == null)
	    methodCache = new Hashtable();
	Method meth = (Method)methodCache.get(methodName);
	// A cache hit is checked against the declaring class and parameter types, so two interfaces
	// or overloads sharing a method name replace each other's entry. A method inherited from a
	// superinterface never matches this check, so it is looked up again on every call.
	if (meth == null || meth.getDeclaringClass() != eventClass
	    || !Arrays.equals(meth.getParameterTypes(), methodParamTypes)) {
	    meth = eventClass.getMethod(methodName, methodParamTypes);
            methodCache.put(methodName, meth);
	}
	return meth;
    }

    private Method lookupEventMethod(Class listenerInterface, String methodName,
				     Class eventClass)
        throws NoSuchMethodException
    {
	NoSuchMethodException first = null;
	for (Class c = eventClass; c != null; c = c.getSuperclass()) {
	    try {
		return lookupMethod(listenerInterface, methodName, new Class[] {c});
	    } catch (NoSuchMethodException e) {
		if (first == null)
		    first = e;
	    }
	}
	throw first;
    }

    /**
     * Invokes the specified method on all currently registered 
     * event listeners, if any.  Exceptions of an expected type thrown
     * by a listener are propagated to the caller; other failures are
     * reported on System.err and stop the delivery.
     *
     * @param listenerMethod   which listener method to invoke.
     * @param event            the event to deliver
     * @param expectedExceptions  classes of exceptions thrown by a
     *                         listener that should be propagated
     * @exception Throwable if a listener throws an expected exception
    **/

    protected void fireEvent(Method listenerMethod, EventObject event, 
		Class[] expectedExceptions)
	throws Throwable
    {
	// important to take a snapshot
    	Vector v = listeners;
	// The local reference is the snapshot. Listeners added or removed during delivery do not
	// affect this pass.
	if (v == null || v.size() == 0)
	    return;
    
	Object args[] = { event };
	Exception exception = null;
	for (int i = 0; i < v.size(); i++) {
	    try {
		// Listeners are called in registration order, each with the single event argument.
		listenerMethod.invoke(v.elementAt(i), args);
	    } catch (IllegalAccessException e) {
		// listener method should be public
		exception = e;
	    } catch (InvocationTargetException ite) {
		Throwable t = ite.getTargetException();
		boolean expected = false;
		for (int j=0; j < expectedExceptions.length; j++) {
		    if (expectedExceptions[j].isInstance(t)) {
			expected = true;
			break;
		    }
		}
		// An expected exception aborts delivery at once, so later listeners do not get the event.
		if (expected)
		    throw t;
		exception = ite;
		System.err.println("Event in EventListener method " + listenerMethod.getName()
		    + ": " + t.getMessage());
		t.printStackTrace(System.err);
	    } catch (RuntimeException r) {
		// Failures of invoke itself, such as a listener that is not an instance of the method's
		// class, are reported here and end delivery.
		System.err.println("Error in EventListener method " + listenerMethod.getName()
		    + ": " + r);
		return;
	    }
	    // Any other failure ends delivery after it is reported, so listeners after the failing one
	    // are skipped.
	    if (exception != null) {
		System.err.println("Event listener error in method " + 
			    listenerMethod.getName() + ": " + exception.getMessage());
		return;	// give up
	    }
	}
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
	// eventSource goes through default serialization, so it must itself be Serializable.
	out.defaultWriteObject();
	Vector vec = null;
	// The copy is taken under the same lock used by add and remove, then written outside the lock.
	synchronized (CommonEventSupport.this) {
	    if (listeners != null)
		vec = (Vector) listeners.clone();
	}
	int count = (vec == null) ? 0 : vec.size();
	for (int m = 0; m < count; m++) {
	    Object listener = vec.elementAt(m);
	    // Listeners that are not Serializable are dropped from the stream without notice.
	    if (listener instanceof Serializable) {
		out.writeObject(listener);
	    }
	}
	// The null marks the end of the listener sequence; readObject stops when it reads it.
	out.writeObject(null);
    }

    private void readObject(ObjectInputStream in) 
		throws IOException, ClassNotFoundException {
	// listeners is transient, so it starts null here and is rebuilt in stream order.
	in.defaultReadObject();
	for (;;) {
	    Object listener = in.readObject();
	    if (listener == null)
		break;
	    if (listeners == null)
		listeners = new Vector(2);
	    listeners.addElement(listener);
	}
    }
}

//EMACS
//	Local Variables:
//	mode:java
//	c-basic-offset:4
//	fill-column:70
//	End:
