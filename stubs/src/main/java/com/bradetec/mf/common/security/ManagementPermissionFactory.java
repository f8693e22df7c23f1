/* Stand-in for the domain management client API (not the vendor's code): makes permission entries. */
package com.bradetec.mf.common.security;

public class ManagementPermissionFactory
{
    public IManagementPermission createManagementPermission(String principal, short principalType, int scope, int permissions)
    {
        return new Permission(principal, principalType, scope, permissions);
    }

    private static final class Permission implements IManagementPermission
    {
        private final String m_principal;
        private final short m_principalType;
        private final int m_scope;
        private final int m_permissions;

        Permission(String principal, short principalType, int scope, int permissions)
        {
            m_principal = principal;
            m_principalType = principalType;
            m_scope = scope;
            m_permissions = permissions;
        }

        public String getPrincipal()
        {
            return m_principal;
        }

        public short getPrincipalType()
        {
            return m_principalType;
        }

        public int getScope()
        {
            return m_scope;
        }

        public int getPermissions()
        {
            return m_permissions;
        }
    }
}
