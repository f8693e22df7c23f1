/* Stand-in for the domain management client API (not the vendor's code): a configure permission is lacking on a path. */
package com.bradetec.mf.common.security;

public class ConfigurePermissionDeniedException extends ManagementPermissionDeniedException
{
    private final String m_logicalPath;

    public ConfigurePermissionDeniedException(String message, int requiredPermission, String logicalPath)
    {
        super(message, requiredPermission);
        m_logicalPath = logicalPath;
    }

    public String getLogicalPath()
    {
        return m_logicalPath;
    }
}
