/* Stand-in for the domain management client API (not the vendor's code): the identity of a directory folder. */
package com.bradetec.mf.common.dirconfig;

public interface IDirIdentity
{
    /** The folder's full path. */
    String getName();
}
