/* Stand-in for the domain management client API (not the vendor's code): the identity of a directory element:
 * its path, type and version. */
package com.bradetec.mf.common.config;

public interface IElementIdentity
{
    /** The full path, e.g. "/Containers/Container1". */
    String getName();

    /** The path's components, e.g. { "Containers", "Container1" }. */
    String[] getNameComponents();

    String getType();

    /** The config version of the element's type. */
    String getReleaseVersion();

    /** Grows by one with every change of the element. */
    long getVersion();

    long getCreationTimestamp();

    boolean equalEntity(IElementIdentity other);

    boolean equalVersion(IElementIdentity other);
}
