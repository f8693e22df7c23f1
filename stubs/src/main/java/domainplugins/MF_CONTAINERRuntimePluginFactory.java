/*
 * Stand-in for the product's own plug-ins (not the vendor's code): the runtime plug-in factory of
 * the container type MF_CONTAINER, named by the library entry /_MFLibrary/plugins/MF_CONTAINER.
 */
package domainplugins;

public class MF_CONTAINERRuntimePluginFactory extends RuntimePluginFactory
{
    public MF_CONTAINERRuntimePluginFactory()
    {
        super("MF_CONTAINER", "Container", true);
    }
}
