/* Stand-in for the domain management client API (not the vendor's code): a config type: the description of a
 * whole configuration, with a name and a version. */
package com.bradetec.mx.config;

public interface IConfigType extends IAttributeDescription
{
    String getName();

    String getVersion();
}
