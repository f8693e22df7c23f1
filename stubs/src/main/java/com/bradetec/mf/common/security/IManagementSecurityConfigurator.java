/* Stand-in for the domain management client API (not the vendor's code): the directory service's part that
 * keeps management permissions per path; type is "configure" or "manage". */
package com.bradetec.mf.common.security;

import com.bradetec.mf.common.dirconfig.DirectoryServiceException;
import com.bradetec.mf.common.dirconfig.IDirElement;

public interface IManagementSecurityConfigurator
{
    /** @return for each path, its permission entries */
    IManagementPermission[][] getManagementPermissions(String[] paths, String type) throws DirectoryServiceException;

    /** Adds or replaces, per path, the entries of the same principals. */
    void setManagementPermissions(String[] paths, String type, IManagementPermission[][] permissions)
        throws DirectoryServiceException, InvalidManagementPermissionException;

    /** Removes, per path, the entries of the named principals. */
    void removeManagementPermissions(String[] paths, String type, String[][] principals)
        throws DirectoryServiceException, InvalidManagementPermissionException;

    void removeAllManagementPermissions() throws DirectoryServiceException;

    /** Gives the administrators full control of the domain. */
    void setDefaultManagementPermissions() throws DirectoryServiceException;

    /** The domain's own element, whose AUTHENTICATION_DOMAIN attribute turns management security on. */
    IDirElement getDomainElement(boolean forUpdate) throws DirectoryServiceException;

    /** Stores the attributes of the domain element read for update. */
    void setDomainElement(IDirElement element) throws DirectoryServiceException;
}
