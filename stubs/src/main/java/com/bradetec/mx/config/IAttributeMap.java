/* Stand-in for the domain management client API (not the vendor's code): a map of named attributes inside a
 * configuration. Values are String, Integer, Long, Boolean, IAttributeMap, IAttributeList or
 * IConfigBean (a reference to another configuration). */
package com.bradetec.mx.config;

import java.util.Set;

public interface IAttributeMap
{
    Object getAttribute(String name);

    Object getAttribute(IConfigPath path);

    Object get(String name);

    void setAttribute(String name, Object value) throws ConfigServiceException;

    void setAttribute(IConfigPath path, Object value) throws ConfigServiceException;

    void removeAttribute(IConfigPath path) throws ConfigServiceException;

    IAttributeMap createAttributeMap(String name);

    IAttributeList createAttributeList(String name);

    IAttributeDescription getAttributeDescription();

    IAttributeMetaData getAttributeMetaData(String name) throws ConfigAttributeException;

    IAttributeMetaData getAttributeMetaData(IConfigPath path) throws ConfigServiceException;

    /** Checks that every attribute the description requires is set. */
    void validateComplete() throws ConfigServiceException;

    Set keySet();

    int size();

    void clear();

    /** A deep copy; references to other configurations are kept as references. */
    Object clone();
}
