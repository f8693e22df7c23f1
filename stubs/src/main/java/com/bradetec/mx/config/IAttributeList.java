/* Stand-in for the domain management client API (not the vendor's code): an ordered list of attribute values
 * inside a configuration. */
package com.bradetec.mx.config;

import java.util.Iterator;

public interface IAttributeList
{
    Object getAttribute(int index);

    Object get(int index);

    void set(int index, Object value);

    void addAttribute(Object value) throws ConfigServiceException;

    IAttributeDescription getAttributeDescription();

    IAttributeMetaData getAttributeMetaData(int index);

    IAttributeMetaData getAttributeMetaData(IConfigPath path) throws ConfigServiceException;

    Iterator iterator();

    int size();

    void clear();

    /** A deep copy; references to other configurations are kept as references. */
    Object clone();
}
