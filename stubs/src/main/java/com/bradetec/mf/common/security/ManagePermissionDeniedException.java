/* Stand-in for the domain management client API (not the vendor's code): a manage permission is lacking on a runtime target. */
package com.bradetec.mf.common.security;

public class ManagePermissionDeniedException extends ManagementPermissionDeniedException
{
    private final String m_target;

    public ManagePermissionDeniedException(String message, int requiredPermission, String target)
    {
        super(message, requiredPermission);
        m_target = target;
    }

    public String getTarget()
    {
        return m_target;
    }
}
