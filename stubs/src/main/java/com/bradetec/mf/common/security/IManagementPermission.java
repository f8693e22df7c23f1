/* Stand-in for the domain management client API (not the vendor's code): one permission entry: a principal
 * (type 1 user, 2 group), the scope bits it applies to and the allow/deny permission bits. */
package com.bradetec.mf.common.security;

import java.io.Serializable;

public interface IManagementPermission extends Serializable
{
    String getPrincipal();

    short getPrincipalType();

    int getScope();

    int getPermissions();
}
