/* Stand-in for the domain management client API (not the vendor's code): a folder or file of the domain file
 * system, by its full path. */
package com.bradetec.mx.config.util;

public class SonicFSFile
{
    private final String m_fullName;
    private final boolean m_directory;

    public SonicFSFile(String fullName, boolean directory)
    {
        m_fullName = fullName;
        m_directory = directory;
    }

    /** The path, e.g. "/System/lib/a.jar"; the root is "/". */
    public String getFullName()
    {
        return m_fullName;
    }

    public String getName()
    {
        return m_fullName.substring(m_fullName.lastIndexOf('/') + 1);
    }

    /** The parent's path, or null for the root. */
    public String getParent()
    {
        if (m_fullName.equals("/"))
            return null;
        int slash = m_fullName.lastIndexOf('/');
        return slash <= 0 ? "/" : m_fullName.substring(0, slash);
    }

    public SonicFSFile getParentFile()
    {
        String parent = getParent();
        return parent == null ? null : new SonicFSFile(parent, true);
    }

    public boolean isDirectory()
    {
        return m_directory;
    }

    public boolean isFile()
    {
        return !m_directory;
    }

    public boolean isAbsolute()
    {
        return m_fullName.startsWith("/");
    }

    /** Whether this is the folder holding the file. */
    public boolean isParent(SonicFSFile file)
    {
        return m_directory && m_fullName.equals(file.getParent());
    }

    public String toURL()
    {
        return "sonicfs://" + m_fullName;
    }

    public boolean equals(Object other)
    {
        return other instanceof SonicFSFile && ((SonicFSFile)other).m_fullName.equals(m_fullName);
    }

    public int hashCode()
    {
        return m_fullName.hashCode();
    }

    public String toString()
    {
        return m_fullName;
    }
}
