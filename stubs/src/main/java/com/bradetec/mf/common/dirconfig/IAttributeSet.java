/* Stand-in for the domain management client API (not the vendor's code): the attributes of a raw directory
 * element, by name. */
package com.bradetec.mf.common.dirconfig;

public interface IAttributeSet
{
    /** A String, Integer, Long, Boolean, byte[], Reference, or a HashMap or ArrayList of such. */
    Object getAttribute(String name);

    /** Changes the element read for update; a null value removes the attribute. */
    void setAttribute(String name, Object value);
}
