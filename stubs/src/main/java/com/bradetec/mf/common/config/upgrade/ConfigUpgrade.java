/* Stand-in for the domain management client API (not the vendor's code): upgrades configurations written by an
 * older product version to this client's version. */
package com.bradetec.mf.common.config.upgrade;

import com.bradetec.mf.common.IDirectoryAdminService;
import com.bradetec.mf.common.IDirectoryFileSystemService;
import com.bradetec.mf.common.Version;
import com.bradetec.mx.config.impl.DirectoryService;

public final class ConfigUpgrade
{
    private ConfigUpgrade()
    {
    }

    /** Whether a configuration of the type written by productVersion is older than this client. */
    public static boolean isUpgradeSupported(String type, String productVersion)
    {
        return type != null && productVersion != null && compare(productVersion, Version.getVersionText()) < 0;
    }

    /**
     * Upgrades the configuration (a folder holding a "_Default" configuration stands for it) to
     * this client's product version and its type's newest version.
     * @param controlNumber licence control number for licensed configurations, or ""
     */
    public static void upgradeConfig(String name, IDirectoryAdminService admin, IDirectoryFileSystemService files, String controlNumber)
        throws Exception
    {
        ((DirectoryService)admin).invoke("upgrade", name, Version.getVersionText(), controlNumber);
    }

    /** Compares dotted versions part by part ("7.10" is after "7.9"); parts that are not numbers count as 0. */
    public static int compare(String a, String b)
    {
        String[] pa = a.split("\\.");
        String[] pb = b.split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++)
        {
            int x = i < pa.length ? number(pa[i]) : 0;
            int y = i < pb.length ? number(pb[i]) : 0;
            if (x != y)
                return Integer.compare(x, y);
        }
        return 0;
    }

    private static int number(String s)
    {
        try
        {
            return Integer.parseInt(s.trim());
        }
        catch (NumberFormatException e)
        {
            return 0;
        }
    }
}
