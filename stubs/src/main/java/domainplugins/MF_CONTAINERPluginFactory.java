/*
 * Stand-in for the product's own plug-ins (not the vendor's code): the configuration plug-in
 * factory of the container type MF_CONTAINER, named by the library entry /_MFLibrary/plugins/MF_CONTAINER.
 */
package domainplugins;

public class MF_CONTAINERPluginFactory extends ConfigPluginFactory
{
    public MF_CONTAINERPluginFactory()
    {
        super("MF_CONTAINER", "Container", false);
    }
}
