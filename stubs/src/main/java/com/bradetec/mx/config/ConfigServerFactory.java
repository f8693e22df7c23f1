/* Stand-in for the domain management client API (not the vendor's code): opens config servers on a directory
 * service connection. */
package com.bradetec.mx.config;

import com.bradetec.mf.common.IDirectoryFileSystemService;
import com.bradetec.mx.config.impl.ConfigServer;
import com.bradetec.mx.config.impl.DirectoryService;

public final class ConfigServerFactory
{
    private ConfigServerFactory()
    {
    }

    /** A config server whose changes reach the directory only on commit. */
    public static IConfigServer connectTransactedConfigServer(IDirectoryFileSystemService service) throws ConfigServiceException
    {
        return new ConfigServer((DirectoryService)service, true, true);
    }
}
