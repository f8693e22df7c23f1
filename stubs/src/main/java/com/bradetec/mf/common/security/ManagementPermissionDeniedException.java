/* Stand-in for the domain management client API (not the vendor's code): the user lacks a management permission. */
package com.bradetec.mf.common.security;

public class ManagementPermissionDeniedException extends RuntimeException
{
    private final int m_requiredPermission;

    public ManagementPermissionDeniedException(String message, int requiredPermission)
    {
        super(message);
        m_requiredPermission = requiredPermission;
    }

    /** The permission bit that was needed, 0 if unknown. */
    public int getRequiredPermission()
    {
        return m_requiredPermission;
    }
}
