/* Stand-in for the domain management client API (not the vendor's code): finds the configurations an upgrade
 * must take along: the configuration and, transitively, the older configurations it references. */
package com.bradetec.mf.common.config.upgrade;

import com.bradetec.mf.common.IDirectoryAdminService;
import com.bradetec.mf.common.IDirectoryFileSystemService;
import com.bradetec.mx.config.impl.DirectoryService;

import java.util.List;
import java.util.Map;
import java.util.Vector;

public class ConfigurationDependencies
{
    private final DirectoryService m_service;

    public ConfigurationDependencies(IDirectoryAdminService admin, IDirectoryFileSystemService files)
    {
        m_service = (DirectoryService)admin;
    }

    /** Adds name and the configurations to upgrade with it to found, and returns found. */
    public Vector findConfigDependencies(String name, Vector found) throws Exception
    {
        if (found.contains(name))
            return found;
        found.add(name);
        for (Object ref : (List)m_service.invoke("getReferences", name))
        {
            Map meta = (Map)m_service.invoke("getMeta", ref);
            if (ConfigUpgrade.isUpgradeSupported((String)meta.get("TYPE"), (String)meta.get("PRODUCT_VERSION")))
                findConfigDependencies((String)ref, found);
        }
        return found;
    }
}
