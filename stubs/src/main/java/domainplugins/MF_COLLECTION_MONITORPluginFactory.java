/*
 * Stand-in for the product's own plug-ins (not the vendor's code): the configuration plug-in
 * factory of the component type MF_COLLECTION_MONITOR, named by the library entry
 * /_MFLibrary/plugins/MF_COLLECTION_MONITOR.
 */
package domainplugins;

public class MF_COLLECTION_MONITORPluginFactory extends ConfigPluginFactory
{
    public MF_COLLECTION_MONITORPluginFactory()
    {
        super("MF_COLLECTION_MONITOR", "Collection Monitor", true);
    }
}
