/* Stand-in for the domain management client API (not the vendor's code): a typed configuration. */
package com.bradetec.mx.config;

public interface IConfigBean extends IConfigElement
{
    IConfigServer getConfigServer();

    IConfigType getConfigType();

    void setName(String name);

    /** A new template holding this configuration's values. */
    IConfigPrototype createPrototype(String name) throws ConfigServiceException;

    /** A new instance of this instance's template holding the same overrides. */
    IConfigBean clonePrototypeInstance(String name) throws ConfigServiceException;

    String getAnnotation();

    void setAnnotation(String annotation);
}
