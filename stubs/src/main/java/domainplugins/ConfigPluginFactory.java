/*
 * Stand-in for the product's own plug-ins (not the vendor's code): the configuration plug-in
 * factory of one container or component type of the seed domain. The library entry names a
 * subclass per type; that root factory brings one child factory of the same type, which is the
 * one the console looks up by type, config version and product version.
 */
package domainplugins;

import com.bradetec.ma.plugin.AbstractPluginFactory;
import com.bradetec.ma.plugin.IConfigPluginFactory;
import com.bradetec.ma.plugin.IPlugin;
import com.bradetec.ma.plugin.IPluginContext;
import com.bradetec.ma.plugin.IPluginFactory;
import com.bradetec.ma.plugin.PluginAttributes;

import java.util.Map;

public class ConfigPluginFactory extends AbstractPluginFactory implements IConfigPluginFactory
{
    /** Config version of the seed's types and the product versions its configurations carry. */
    static final String CONFIG_VERSION = "100";
    static final String[] PRODUCT_VERSIONS = { "7.6", "7.5" };
    static final String PRODUCT_FAMILY = "Domain";

    private IPluginFactory[] m_children;

    protected ConfigPluginFactory(String type, String displayType, boolean component)
    {
        getAttributes().put(typeAttributes(type, displayType));
        getAttributes().put(new Object[][] {
            { PluginAttributes.IS_CREATABLE, Boolean.TRUE },
            { PluginAttributes.IS_TEMPLATABLE, Boolean.TRUE },
            { PluginAttributes.IS_COMPONENT, Boolean.valueOf(component) },
            { PluginAttributes.IS_UPGRADEABLE, Boolean.TRUE },
        });
        m_children = new IPluginFactory[] { new ConfigPluginFactory(getAttributes()) };
    }

    private ConfigPluginFactory(PluginAttributes root)
    {
        setAttributes(new PluginAttributes(root));
    }

    /** The attributes the config and runtime factories of a type share. */
    static Object[][] typeAttributes(String type, String displayType)
    {
        return new Object[][] {
            { PluginAttributes.TYPE, type },
            { PluginAttributes.DISPLAY_TYPE, displayType },
            { PluginAttributes.CONFIG_VERSION, CONFIG_VERSION },
            { PluginAttributes.PRODUCT_VERSIONS, PRODUCT_VERSIONS },
            { PluginAttributes.PRODUCT_FAMILY_ID, PRODUCT_FAMILY },
            { PluginAttributes.PLUGIN_REVISION, "1" },
        };
    }

    public IPluginFactory[] getChildFactories()
    {
        return m_children;
    }

    protected IPlugin newPlugin(IPluginContext context, String name, Map attributes)
    {
        return new ConfigPlugin(context, name, attributes);
    }
}
