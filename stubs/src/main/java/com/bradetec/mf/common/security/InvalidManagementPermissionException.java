/* Stand-in for the domain management client API (not the vendor's code): a permission entry that cannot be stored. */
package com.bradetec.mf.common.security;

public class InvalidManagementPermissionException extends Exception
{
    public InvalidManagementPermissionException(String message)
    {
        super(message);
    }
}
