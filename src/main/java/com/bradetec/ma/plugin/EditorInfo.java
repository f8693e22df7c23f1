/*
 * Holds what is needed to load an editor class for one file extension: context, class loader,
 * description and class name.
 */
package com.bradetec.ma.plugin;

public class EditorInfo
{
    private IPluginContext m_context;
    private ClassLoader    m_classloader;
    private String         m_extension;
    private String         m_description;
    private String         m_cls;

    public EditorInfo( IPluginContext context, ClassLoader classloader, String extension, String description, String className ) 
    {
        m_classloader = classloader;
        m_context = context;
        // Trimming and lowercasing make " TXT" and "txt" the same key; a null extension throws
        // NullPointerException.
        m_extension =  extension.trim().toLowerCase();
        m_description = description;
        m_cls = className;
    }

    public Object getKey( )
    {
        // The normalised extension serves as the editor map key.
        return m_extension;
    }

    public ClassLoader getClassLoader()
    {
        return m_classloader;
    }

    public String getClassName( )
    {
        return m_cls;
    }

}
