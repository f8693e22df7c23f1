/* Stand-in for the domain management client API (not the vendor's code): an element of the directory loaded
 * into the client: its name (the full path) and its attributes. */
package com.bradetec.mx.config;

import java.util.HashMap;

public interface IConfigElement extends IAttributeMap
{
    String getName();

    boolean isPrototypeInstance();

    /** The template of an instance, else null. */
    IConfigPrototype getPrototype();

    HashMap getMetaAttributes();

    void setMetaAttributes(HashMap metaAttributes);

    /** Reloads the element from the directory, dropping unsaved changes. */
    void refresh() throws ConfigServiceException;
}
