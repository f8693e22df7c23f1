/* Stand-in for the domain management client API (not the vendor's code): a container archive (.car), a zip
 * file whose manifest names the archive in its "Archive-Name" main attribute. */
package com.bradetec.mf.common.archive;

import java.io.File;
import java.io.IOException;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

public class SonicArchive
{
    private final String m_name;

    public SonicArchive(File file) throws IOException
    {
        try (JarFile jar = new JarFile(file))
        {
            Manifest manifest = jar.getManifest();
            m_name = manifest == null ? null : manifest.getMainAttributes().getValue("Archive-Name");
        }
        if (m_name == null)
            throw new IOException("The archive's manifest has no Archive-Name");
    }

    public String getName()
    {
        return m_name;
    }
}
