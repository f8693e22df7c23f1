/*
 * Stand-in for the product's own plug-ins (not the vendor's code): the configuration plug-in
 * factory of the group type MF_GROUP, named by the library entry /_MFLibrary/plugins/MF_GROUP.
 */
package domainplugins;

public class MF_GROUPPluginFactory extends ConfigPluginFactory
{
    public MF_GROUPPluginFactory()
    {
        super("MF_GROUP", "Group", false);
    }
}
