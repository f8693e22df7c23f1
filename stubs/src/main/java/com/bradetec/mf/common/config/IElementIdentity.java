/* Stand-in for the domain management client API (not the vendor's code): the identity of a directory element:
 * its path. */
package com.bradetec.mf.common.config;

public interface IElementIdentity
{
    /** The full path, e.g. "/Containers/Container1". */
    String getName();

    /** The path's components, e.g. { "Containers", "Container1" }. */
    String[] getNameComponents();
}
