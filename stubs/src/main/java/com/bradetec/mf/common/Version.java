/* Stand-in for the domain management client API (not the vendor's code): the version of the client API. */
package com.bradetec.mf.common;

public final class Version
{
    private Version()
    {
    }

    public static int getMajorVersion()
    {
        return 7;
    }

    public static int getMinorVersion()
    {
        return 6;
    }

    public static String getVersionText()
    {
        return getMajorVersion() + "." + getMinorVersion();
    }
}
