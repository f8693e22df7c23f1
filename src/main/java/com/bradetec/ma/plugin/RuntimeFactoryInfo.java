/*
 * Loads a root runtime plugin factory by class name through a given class loader, initializes it
 * with a config element, then walks its whole factory tree to index each descendant by runtime
 * type. getChildFactory answers lookups from that index, filtered by the root's config version and
 * the child's product versions. Any failure while loading, instantiating or initializing the root
 * propagates out of the constructor.
 */
package com.bradetec.ma.plugin;

import com.bradetec.mf.common.dirconfig.IDirElement;

import java.util.HashMap;

/**
 * Per config type metadata
 */
public class RuntimeFactoryInfo
{
    private ClassLoader m_classLoader;

    /**
     * Factory that can deal with the config type
     */
    private IRuntimePluginFactory m_rootFactory;

    /**
     * <String runtimeType, IRuntimePluginFactory factory>
     */
    private HashMap m_childFactories = new HashMap();

    /**
     * @param factoryClassName
     * @param classLoader
     */
    public RuntimeFactoryInfo(String factoryClassName,
            ClassLoader classLoader, IDirElement configElement) throws Exception
    {
        m_classLoader = classLoader;

        // Class.forName with initialize set to true runs the class's static initializers;
        // newInstance needs an accessible no-argument constructor.
        m_rootFactory = (IRuntimePluginFactory) Class.forName(factoryClassName, true,
                m_classLoader).newInstance();

        // init runs before recurseChildren reads getChildFactories from the root.
        m_rootFactory.init(configElement);

        recurseChildren(m_rootFactory);
    }

    public IRuntimePluginFactory getRootFactory()
    {
        return m_rootFactory;
    }

    public HashMap getChildFactoryMap()
    {
        return m_childFactories;
    }

    /**
     * Obtain the factory for the runtime type
     * @param runtimePluginType
     */
    public IRuntimePluginFactory getChildFactory(String runtimePluginType,
            String compatibleConfigVersion, String compatibleProductVersion)
    {
        // A null version skips that check. Example: a config version of "2.0" when the root
        // reports "1.0" gives null for any type; with a null config version and product "7.5", a
        // child listing {"7.0", "7.5"} is returned.
        IRuntimePluginFactory factory;
        String[] prodVers;
        String ver;

        // Versions match?
        if ((compatibleConfigVersion != null)
                && !compatibleConfigVersion.equals(m_rootFactory
                        .getAttributes().getConfigVersion()))
            return null;
        else
        {
            factory = (IRuntimePluginFactory) m_childFactories
                    .get(runtimePluginType);

            if (compatibleProductVersion == null)
                return factory;
            else if (factory != null)
            {
                // Exact string match against each listed product version; getProductVersions must
                // not return null here.
                prodVers = factory.getAttributes().getProductVersions();

                for (int ii = 0; ii < prodVers.length; ++ii)
                {
                    ver = prodVers[ii];

                    if (ver.equals(compatibleProductVersion))
                        return factory;
                }
            }
        }

        // Reached when no factory is registered for the type or none of its product versions
        // matches.
        return null;
    }

    /**
     * Update the childFactories map with runtime types contributed by the
     * plugin
     * 
     * @param factory
     */
    private void recurseChildren(IRuntimePluginFactory factory)
    {
        // Depth-first walk; for a type seen more than once, the first factory found is kept, but
        // the children of later ones are still walked.
        IPluginFactory[] children = factory.getChildFactories();
        IRuntimePluginFactory runtimeFactory;
        PluginAttributes attrs;

        if (children == null)
            return;

        for (int ii = 0; ii < children.length; ii++)
        {
            // Each child must be an IRuntimePluginFactory, or the cast throws ClassCastException.
            runtimeFactory = (IRuntimePluginFactory) children[ii];
            attrs = runtimeFactory.getAttributes();

            if (!m_childFactories.containsKey(attrs.getType()))
                m_childFactories.put(attrs.getType(), runtimeFactory);

            recurseChildren(runtimeFactory);
        }
    }

}
