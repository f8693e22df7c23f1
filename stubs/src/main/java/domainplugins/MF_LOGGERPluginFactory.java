/*
 * Stand-in for the product's own plug-ins (not the vendor's code): the configuration plug-in
 * factory of the component type MF_LOGGER, named by the library entry /_MFLibrary/plugins/MF_LOGGER.
 */
package domainplugins;

public class MF_LOGGERPluginFactory extends ConfigPluginFactory
{
    public MF_LOGGERPluginFactory()
    {
        super("MF_LOGGER", "Logger", true);
    }
}
