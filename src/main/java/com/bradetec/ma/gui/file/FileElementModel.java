package com.bradetec.ma.gui.file;

import com.bradetec.ma.gui.util.Helper;
import com.bradetec.mx.config.IConfigBean;
import com.bradetec.mx.config.IConfigBeanFile;

import javax.swing.Icon;

/**
 * View model for a file in the domain: its name, place, size, times and file type. Size and
 * times come from the file bean's SIZE, CREATION_TIME and LAST_MODIFIED_TIME attributes.
 */
public class FileElementModel
{
    public static final String SIZE = "SIZE";
    public static final String CREATION_TIME = "CREATION_TIME";
    public static final String LAST_MODIFIED_TIME = "LAST_MODIFIED_TIME";

    /**
     * The file bean; null when the file could not be loaded.
     */
    private IConfigBeanFile m_file;

    public FileElementModel(IConfigBeanFile file)
    {
        m_file = file;
    }

    /**
     * Returns the upper-case extension of the file name, e.g. "XML" for "a.b.xml", or "" when
     * it has none.
     */
    public static String getFileExtension(String filename)
    {
        // A null name counts as having no extension. A trailing dot gives "", e.g. "a." gives "",
        // and ".cfg" gives "CFG".
        int dot = (filename != null) ? filename.lastIndexOf('.') : -1;
        return (dot == -1) ? "" : filename.substring(dot + 1).toUpperCase();
    }

    /**
     * The file name without its folder, e.g. "y.txt" for "/x/y.txt".
     */
    public String getName()
    {
        String path = getFullName();
        // A null bean gives null. A name with no slash comes back whole, because lastIndexOf
        // returns -1 and the substring starts at 0.
        return (path == null) ? null : path.substring(path.lastIndexOf('/') + 1);
    }

    /**
     * The folder holding the file, with its trailing slash, e.g. "/x/" for "/x/y.txt".
     */
    public String getPath()
    {
        String path = getFullName();
        // A name with no slash gives "", because the end index is -1 + 1 = 0.
        return (path == null) ? null : path.substring(0, path.lastIndexOf('/') + 1);
    }

    public Long getSize()
    {
        // Null when the bean is missing or has no SIZE; the cast throws ClassCastException if the
        // value is not a Long.
        return (Long) getAttribute(SIZE);
    }

    public String getCreationTime()
    {
        return Helper.getDateTimeString((Long) getAttribute(CREATION_TIME));
    }

    public String getLastModifiedTime()
    {
        return Helper.getDateTimeString((Long) getAttribute(LAST_MODIFIED_TIME));
    }

    /**
     * The description of the file's type, from its file association.
     */
    public String getType()
    {
        // Passes the bare file name, which is null when the bean is missing.
        return FileAssociationManager.getAssociation(getName()).getDescription();
    }

    public Icon getTypeIcon()
    {
        return FileAssociationManager.getAssociation(getName()).getIcon();
    }

    public boolean isSystem()
    {
        // Plain files are never system files; DevModel overrides this.
        return false;
    }

    private String getFullName()
    {
        // The cast assumes every file bean is also an IConfigBean; if it is not,
        // ClassCastException is thrown.
        return (m_file == null) ? null : ((IConfigBean) m_file).getName();
    }

    private Object getAttribute(String name)
    {
        return (m_file == null) ? null : ((IConfigBean) m_file).getAttribute(name);
    }
}
