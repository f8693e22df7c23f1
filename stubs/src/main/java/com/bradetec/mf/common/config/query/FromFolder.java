/* Stand-in for the domain management client API (not the vendor's code): selects the elements directly in a
 * folder. */
package com.bradetec.mf.common.config.query;

public class FromFolder
{
    private final String m_folder;

    public FromFolder(String folder)
    {
        m_folder = folder;
    }

    public String getFolder()
    {
        return m_folder;
    }
}
