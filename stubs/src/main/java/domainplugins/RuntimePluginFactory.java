/*
 * Stand-in for the product's own plug-ins (not the vendor's code): the runtime plug-in factory of
 * one container or component type of the seed domain. A container type is a runtime root (the
 * Manage tree shows its configurations) and bears its components as children. As with the config
 * factory, the root named by the library brings one child factory, the one the console looks up;
 * the child makes its plug-ins through the root, so a type's root factory chooses their class.
 */
package domainplugins;

import com.bradetec.ma.plugin.AbstractRuntimePluginFactory;
import com.bradetec.ma.plugin.IPlugin;
import com.bradetec.ma.plugin.IPluginContext;
import com.bradetec.ma.plugin.IPluginFactory;
import com.bradetec.ma.plugin.PluginAttributes;

import java.util.Map;

public class RuntimePluginFactory extends AbstractRuntimePluginFactory
{
    private IPluginFactory[] m_children;
    private RuntimePluginFactory m_root;

    protected RuntimePluginFactory(String type, String displayType, boolean container)
    {
        getAttributes().put(ConfigPluginFactory.typeAttributes(type, displayType));
        getAttributes().put(new Object[][] {
            { PluginAttributes.IS_STATEABLE, Boolean.TRUE },
            { PluginAttributes.IS_RUNTIME_ROOT, Boolean.valueOf(container) },
            { PluginAttributes.IS_CHILD_BEARING, Boolean.valueOf(container) },
            { PluginAttributes.IS_RELOADABLE, Boolean.valueOf(!container) },
        });
        m_children = new IPluginFactory[] { new RuntimePluginFactory(this) };
    }

    private RuntimePluginFactory(RuntimePluginFactory root)
    {
        m_root = root;
        setAttributes(new PluginAttributes(root.getAttributes()));
    }

    public IPluginFactory[] getChildFactories()
    {
        return m_children;
    }

    protected IPlugin newPlugin(IPluginContext context, String name, Map attributes)
    {
        if (m_root != null)
            return m_root.newPlugin(context, name, attributes);
        return new RuntimePlugin(context, name, attributes);
    }
}
