/* Stand-in for the domain management client API (not the vendor's code): the configure permission bits (each allow bit has its deny bit one place higher); the console's permission classes spell the values out. */
package com.bradetec.mf.common.security;

public interface IConfigurePermissionBits
{
}
