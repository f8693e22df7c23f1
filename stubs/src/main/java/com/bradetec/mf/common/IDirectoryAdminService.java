/* Stand-in for the domain management client API (not the vendor's code): administration of the directory
 * service: raw elements, folder listings, XML dumps. */
package com.bradetec.mf.common;

import com.bradetec.mf.common.config.IElementIdentity;
import com.bradetec.mf.common.dirconfig.DirectoryServiceException;
import com.bradetec.mf.common.dirconfig.IDirElement;
import com.bradetec.mf.common.dirconfig.IDirIdentity;

public interface IDirectoryAdminService
{
    /** The elements in a folder, read raw. */
    IDirElement[] getAllElements(String folder, boolean forUpdate) throws DirectoryServiceException;

    /** The folders directly in a folder. */
    IDirIdentity[] listDirectories(String folder) throws DirectoryServiceException;

    /** The elements directly in a folder. */
    IElementIdentity[] listElements(String folder) throws DirectoryServiceException;

    /** The directory below the folder as XML. */
    String exportDirectoryToXML(String folder) throws DirectoryServiceException;

    /** Makes the directory service write its whole contents as XML to a file beside itself. */
    void dumpContentsToXML() throws DirectoryServiceException;
}
