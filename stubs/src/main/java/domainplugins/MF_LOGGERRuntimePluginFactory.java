/*
 * Stand-in for the product's own plug-ins (not the vendor's code): the runtime plug-in factory of
 * the component type MF_LOGGER, named by the library entry /_MFLibrary/plugins/MF_LOGGER.
 */
package domainplugins;

public class MF_LOGGERRuntimePluginFactory extends RuntimePluginFactory
{
    public MF_LOGGERRuntimePluginFactory()
    {
        super("MF_LOGGER", "Logger", false);
    }
}
