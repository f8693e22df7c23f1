/*
 * Stand-in for the product's own plug-ins (not the vendor's code): the runtime plug-in factory of
 * the component type MF_COLLECTION_MONITOR, named by the library entry
 * /_MFLibrary/plugins/MF_COLLECTION_MONITOR. Its runtimes are collection monitors.
 */
package domainplugins;

import com.bradetec.ma.plugin.IPlugin;
import com.bradetec.ma.plugin.IPluginContext;

import java.util.Map;

public class MF_COLLECTION_MONITORRuntimePluginFactory extends RuntimePluginFactory
{
    public MF_COLLECTION_MONITORRuntimePluginFactory()
    {
        super("MF_COLLECTION_MONITOR", "Collection Monitor", false);
    }

    protected IPlugin newPlugin(IPluginContext context, String name, Map attributes)
    {
        return new CollectionMonitorPlugin(context, name, attributes);
    }
}
