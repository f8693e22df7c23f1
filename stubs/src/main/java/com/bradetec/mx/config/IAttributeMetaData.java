/* Stand-in for the domain management client API (not the vendor's code): where the value of an attribute comes
 * from: the configuration itself, its template, or the type's default. */
package com.bradetec.mx.config;

public interface IAttributeMetaData
{
    boolean isFromConfigBean();

    boolean isFromPrototype();

    boolean isFromConfigType();
}
