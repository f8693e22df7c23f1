/*
 * Stand-in for the product's own plug-ins (not the vendor's code): the runtime plug-in factory of
 * the component type MF_BROKER, named by the library entry /_MFLibrary/plugins/MF_BROKER.
 */
package domainplugins;

public class MF_BROKERRuntimePluginFactory extends RuntimePluginFactory
{
    public MF_BROKERRuntimePluginFactory()
    {
        super("MF_BROKER", "Broker", false);
    }
}
