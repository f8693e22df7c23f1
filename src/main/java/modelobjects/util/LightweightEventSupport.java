package modelobjects.util;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.EventListener;
import java.util.EventObject;
import java.util.Hashtable;
import java.util.Vector;

/** A lightweight event distribution class.  Listeners are kept in a
 * copy-on-write list, and the listener method to invoke is looked up by
 * name via reflection and cached.
 *
 * <p>The owner is an optional object that can be retrieved with getOwner().
 */
public class LightweightEventSupport {
  /**
   * Shared by all instances and keyed by method name only. A lookup for the same name from a
   * different listener type replaces the entry.
   */
  private static Hashtable methodCache;

  private Object owner;
  /**
   * Replaced, never modified in place. It is null until the first add and after deserialization;
   * both cases mean no listeners.
   */
  private transient Vector listeners;

  /** Creates a generic event support object. */
  public LightweightEventSupport() {
    this(null);
  }

  /** Creates an event support object for the given owner. */
  public LightweightEventSupport(Object owner) {
    this.owner = owner;
    this.listeners = null;
  }

  /** Optimization test operation: checks for the existence of
   * any listeners before firing an event.  If this test is
   * used, it should be in the form:
   * <pre>
   *   if (object.anyListeners())
   *     object.fireEvent(eventType, eventMethodName, new EventType(this));
   * </pre>
   */
  public boolean anyListeners() {
    return listeners != null && listeners.size() > 0;
  }

  /** Returns the number of registered subscribers. */
  public int getNumListeners() {
    return listeners == null ? 0 : listeners.size();
  }

  /** Returns the event owner. */
  public Object getOwner() {
    return owner;
  }

  /** Adds a listener which should receive events fired by this object. */
  public synchronized void addEventListener(EventListener listener) {
    // Copy-on-write, so a fire already iterating the old vector is unaffected. Adding a listener
    // that is already present changes nothing.
    Vector nv = listeners == null ? new Vector(2) : (Vector)listeners.clone();
    if (!nv.contains(listener)) {
      nv.addElement(listener);
      listeners = nv;
    }
  }

  /** Removes a listener so that it no longer receives events fired by this object. */
  public synchronized void removeEventListener(EventListener listener) {
    if (listeners != null && listeners.contains(listener)) {
      Vector nv = (Vector)listeners.clone();
      nv.removeElement(listener);
      listeners = nv;
    }
  }

  /** Fires an event to registered listeners.
   * @param eventType Listener type declaring the method to invoke.
   * @param eventName Name of the method to invoke on each registered listener.
   * @param evt Event object to fire.
   */
  public void fireEvent(Class eventType, String eventName, EventObject evt)
  {
    // Reads the reference once. Listeners added or removed while firing take effect from the next
    // event.
    Vector currentListeners = listeners; // avoid synchronization

    if (currentListeners == null || currentListeners.size() == 0)
      return;

    Class parameterTypes[] = new Class[1];
    // getMethod matches parameter types exactly, so the listener method must declare the event's
    // runtime class.
    parameterTypes[0] = evt.getClass();

    try {
      Method m = lookupMethod(eventType, eventName, parameterTypes);
      fireEvent(currentListeners, m, evt);
    }
    catch (NoSuchMethodException ex) {
      ex.printStackTrace();
    }
  }

  private Method lookupMethod(Class eventType, String eventName, Class[] parameterTypes)
  throws NoSuchMethodException
  {
    if (methodCache == null)
      methodCache = new Hashtable();

    Method m = (Method)methodCache.get(eventName);
    if (m == null || m.getDeclaringClass() != eventType) {
      m = eventType.getMethod(eventName, parameterTypes);
      methodCache.put(eventName, m);
    }

    return m;
  }

  private void fireEvent(Vector currentListeners, Method method, EventObject evt) {
    Object arguments[] = new Object[1];
    arguments[0] = evt;

    int i, n;
    n = currentListeners.size();

    // A failing listener is reported, and the rest still receive the event.
    for(i=0; i<n; i++) {
      try {
        method.invoke(currentListeners.elementAt(i), arguments);
      }
      catch (IllegalAccessException ex) {
        ex.printStackTrace();
      }
      catch (InvocationTargetException ex) {
        ex.getTargetException().printStackTrace();
      }
    }
  }
}
