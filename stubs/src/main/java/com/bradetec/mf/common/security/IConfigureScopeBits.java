/* Stand-in for the domain management client API (not the vendor's code): the configure scope bits (folder, subfolders, configurations); the console's permission classes spell the values out. */
package com.bradetec.mf.common.security;

public interface IConfigureScopeBits
{
}
