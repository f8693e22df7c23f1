/*
 * Loads a root config plugin factory class by name through the given loader, initialises it from a
 * directory element, and indexes every descendant factory by type in a depth-first walk.
 * getChildFactory looks a factory up by type. It accepts the factory only for the root's config
 * version and, when one is asked for, only for a product version the factory lists.
 */
package com.bradetec.ma.plugin;

import com.bradetec.mf.common.dirconfig.IDirElement;

import java.util.HashMap;

public class ConfigFactoryInfo
{
    public ConfigFactoryInfo(String rootFactoryName, ClassLoader classloader, IDirElement dirElement)
        throws Exception
    {
        m_classLoader = classloader;
        
        // The class is initialised on load and must have an accessible no-argument constructor and
        // implement IConfigPluginFactory.
        m_rootFactory = (IConfigPluginFactory)Class.forName(rootFactoryName, true, m_classLoader).newInstance();
        
        m_rootFactory.init(dirElement);
        recurseChildren(m_rootFactory);
    }
    
    public IConfigPluginFactory getRootFactory()
    {
        return m_rootFactory;
    }
    
    public HashMap getChildFactoryMap()
    {
        // Returns the field itself rather than a copy, so changes made by callers affect later
        // lookups.
        return m_childFactories;
    }
    
    public IConfigPluginFactory getChildFactory(String type, String compliancyId, String productVersion)
    {
        // A null compliancy id skips the version check. A null product version returns whatever is
        // mapped for the type, which may be null.
        if(compliancyId == null || compliancyId.equals(m_rootFactory.getAttributes().getConfigVersion()))
        {
            IConfigPluginFactory factory = (IConfigPluginFactory)m_childFactories.get(type);
            if(productVersion == null)
            {
                return factory;
            }
            else if(factory != null)
            {
                String[] versions = factory.getAttributes().getProductVersions();
                for(int i=0; i<versions.length; i++)
                {
                    if(versions[i].equals(productVersion))
                        return factory;
                }
            }
        }
        return null;
    }
    
    private void recurseChildren(IConfigPluginFactory parentFactory)
    {
        IPluginFactory[] children = parentFactory.getChildFactories();
        if( children == null )
            return;
        
        for(int i=0; i<children.length; i++)
        {
            IConfigPluginFactory child = (IConfigPluginFactory)children[i];
            PluginAttributes attr = child.getAttributes();
            // The walk visits a parent before its children and earlier children before later ones,
            // so the first factory found for a type is kept and later duplicates are ignored. The
            // root itself is never indexed.
            if( ! m_childFactories.containsKey(attr.getType()) )
            {
                m_childFactories.put(attr.getType(), child);
            }
            
            recurseChildren(child);
        }
    }
    
    public String toString()
    {
        StringBuffer buff = new StringBuffer();
        PluginAttributes attr = getRootFactory().getAttributes();
        buff.append("ConfigFactoryInfo (");
        buff.append("type=").append(attr.getType());
        buff.append(", cV=").append(attr.getConfigVersion());
        buff.append(", pV=").append(attr.getProductVersion());
        buff.append(", label=").append(attr.getDisplayType());
        buff.append(", family=").append(attr.getProductFamilyId());
        buff.append(")");
        return buff.toString();
    }
    
    private ClassLoader m_classLoader;
    private IConfigPluginFactory m_rootFactory;
    private HashMap m_childFactories = new HashMap();

}
