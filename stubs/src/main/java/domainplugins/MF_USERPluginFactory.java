/*
 * Stand-in for the product's own plug-ins (not the vendor's code): the configuration plug-in
 * factory of the user type MF_USER, named by the library entry /_MFLibrary/plugins/MF_USER.
 */
package domainplugins;

public class MF_USERPluginFactory extends ConfigPluginFactory
{
    public MF_USERPluginFactory()
    {
        super("MF_USER", "User", false);
    }
}
