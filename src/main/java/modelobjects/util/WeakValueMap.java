package modelobjects.util;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * A Map that stores the values with <i>weak references</i>.  This map
 * takes an object, puts it inside a {@link java.lang.ref.WeakReference} object,
 * and then stores this weak reference object with a key.  Because this value is
 * weakly referenced, it will be garbage collected normally.  When that happens,
 * the entry is removed from the map the next time the reference queue is processed.
 */

public class WeakValueMap extends HashMap {
    
    /**
     * The collector enqueues each WeakValue here once its value is collected, keyed so the stale
     * entry can be found.
     */
    private ReferenceQueue refQueue = new ReferenceQueue();

    /**
     * Overrides superclass's method of putting an object into the map, wrapping the
     * value in a {@link WeakValue} object.
     */
    public Object put(Object key, Object value) {
        // Stale entries are purged before inserting. A put of the same key returns the old value,
        // or null if that value was already collected.
        processRefQueue();
        WeakValue weakValue = (WeakValue)super.put(key, new WeakValue(value, refQueue, key));
        return (weakValue == null ? null : weakValue.get());
    }

    /**
     * Puts each entry through {@link #put(Object, Object)} so every value is wrapped.
     */
    public void putAll(Map m) {
        for (Iterator it = m.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry entry = (Map.Entry) it.next();
            put(entry.getKey(), entry.getValue());
        }
    }

    /**
     * Puts the value through {@link #put(Object, Object)} if the key has no live value.
     */
    public Object putIfAbsent(Object key, Object value) {
        Object existing = get(key);
        if (existing == null) {
            put(key, value);
        }
        return existing;
    }
    

    /**
     * The entry may still exist with a collected value, so a present key can still yield null. get
     * does not purge the queue.
     */
    public Object get(Object key) {
        WeakValue weakValue = (WeakValue)super.get(key);
        return (weakValue == null ? null : weakValue.get());
    }


    public Object remove(Object key) {
        processRefQueue();
        WeakValue weakValue = (WeakValue)super.remove(key);
        return (weakValue == null ? null : weakValue.get());
    }

    /**
     * Values are WeakValue wrappers, so each is unwrapped. A collected value reads as null, which
     * means containsValue(null) can be true.
     */
    public boolean containsValue(Object value) {
        for (Iterator it = values().iterator(); it.hasNext(); ) {
            WeakValue weakValue = (WeakValue)it.next();
            Object weakValueValue = weakValue.get();
            if (weakValueValue == value ||
                (weakValueValue != null && weakValueValue.equals(value))) {
                return true;
            }
        }
        return false;
    }

    /**
     * A toString() implementation.  The entries are written as key=value,
     * separated by comma-space and enclosed in braces.
     */
    public String toString() {
        StringBuffer outBuf = new StringBuffer();
        outBuf.append("{");

        // any entries yet?
        boolean isFirst = true;
        for (Iterator it = entrySet().iterator(); it.hasNext();) {
            Map.Entry entry = (Map.Entry) it.next();
            Object key = entry.getKey();

            // Collected values print as "null" until the queue is processed.
            Object value = ((WeakValue)entry.getValue()).get();

            if (isFirst) {
                isFirst = false;
            }
            else {
                outBuf.append(", ");
            }
            outBuf.append(key + "=" + value);

        }
        outBuf.append("}");

        return outBuf.toString();
    } // end toString

    /**
     * Clean up the WeakValueMap by processing the reference queue.  This
     * gets rid of any collected value objects by removing them from the map.
     */
    public void clean() {
        processRefQueue();
    }


    /**
     * Checks the reference queue, removing all entries corresponding
     * to {@link WeakValue} objects in the queue.
     */
    private void processRefQueue() {
        WeakValue weakValue;
        while ((weakValue = (WeakValue)refQueue.poll()) != null) {
            // Only the entry still holding this WeakValue is removed; if the key has since been
            // put with a new value, that live entry is kept.
            if (super.get(weakValue.key) == weakValue) {
                super.remove(weakValue.key);
            }

            // Clearing the key lets the key object itself be collected.
            weakValue.key = null;
        }
    }
    
    /**
     * A subclass of WeakReference that contains a key.  The
     * key allows easier removal of the value (by giving the key when
     * removing from the HashMap.)  When polled from the reference
     * queue, the entry for a WeakValue object is removed from the
     * map.
     */
    private static class WeakValue extends WeakReference {
        
        Object key;
        /**
         * Creates a weak reference to the specified <tt>value</tt>,
         * and registers it with the reference queue.  Also stores the specified <i>key</i>
         * so that the entry can later be removed using the key.
         */
        WeakValue(Object value, ReferenceQueue queue, Object key) {
            super(value, queue);
            this.key = key;
        }
    }
    
} // end class WeakValueMap
