/* Stand-in for the domain management client API (not the vendor's code): describes one attribute of a config
 * type: its value class and its "mx.config.*" properties, and for maps and lists those of its
 * children. */
package com.bradetec.mx.config;

public interface IAttributeDescription
{
    /** String, Integer, Long, Boolean, IAttributeMap, IAttributeList or IConfigBean (a reference). */
    Class getType();

    Object getProperty(String name);

    /** The description of a direct child, or null. */
    IAttributeDescription getAttributeDescription(String name);

    /** The description of a descendant, or null. */
    IAttributeDescription getAttributeDescription(IConfigPath path);
}
