/* Stand-in for the domain management client API (not the vendor's code): the directory service seen as a file
 * system of folders and elements. */
package com.bradetec.mf.common;

public interface IDirectoryFileSystemService
{
    /** The domain's name. */
    String getDomain();

    /** The logical (display) path of an element stored under storagePath. */
    String storageToLogical(String storagePath);
}
