package modelobjects.util;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Specialization of CommonEventSupport to implement ChangeEvent listeners.
 * This is a convenience class for use in implementing ChangeEventSource
 * classes.  A ChangeEventSource  simply creates a ChangeEventSupport object 
 * to help it implement the Listener access methods and the inner "fire" 
 * method for ChangeEvents.
 * This class eases the task of firing ChangeEvent-s, by automating the
 * tasks of checking for the existence of listeners, invoking the
 * event handler, and handling or ignoring exceptions.  Of course, you
 * are free to implement all of this yourself, without using this class.
**/

public class ChangeEventSupport extends CommonEventSupport {

    /**
     * Create a new object to handle change events, specifying the
     * associated object.  The first argument is the source object that
     * will be returned by ChangeEvent.getSource(), as specified by the 
     * ChangeEventSource interface.
     * This constructor is used when the source of events is some
     * enclosing class, such as a container.
    **/
    public ChangeEventSupport(Object src)
	{ super(src); }


    /**
     * Register a change listener to handle ChangeEvent-s from the 
     * source (parent) object.
     * @param listener  the object that will handle ChangeEvent-s
     *		fired by this object.
    **/
    public void addChangeListener(ChangeListener listener)
	{ addEventListener(listener); }


    /**
     * Removes a registered ChangeListener.  If the specified listener is not
     * registered, this operation is ignored.
     * @param listener  the object to remove
    **/
    public void removeChangeListener(ChangeListener listener)
	{ removeEventListener(listener); }


    /**
     * Invokes the stateChanged() method on all currently registered 
     * ChangeListeners,
     * if any.  Any exceptions that are thrown are caught and reported
     * on System.err.
     * @param chEvent  the event to deliver
    **/
    public void fireChangeEvent(ChangeEvent chEvent)
    {
	// The superclass reports listener failures on System.err, so they never reach the caller of
	// this method.
	fireEvent(ChangeListener.class, "stateChanged", chEvent);
    }
}

//EMACS
//	Local Variables:
//	mode:java
//	c-basic-offset:4
//	fill-column:70
//	End:
