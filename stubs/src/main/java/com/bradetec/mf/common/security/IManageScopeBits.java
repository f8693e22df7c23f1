/* Stand-in for the domain management client API (not the vendor's code): the manage scope bits (folders, containers, components); the console's permission classes spell the values out. */
package com.bradetec.mf.common.security;

public interface IManageScopeBits
{
}
