/*
 * Stand-in for the product's own plug-ins (not the vendor's code): the configuration plug-in
 * factory of the authentication domain type MF_AUTHENTICATION_DOMAIN, named by the library entry
 * /_MFLibrary/plugins/MF_AUTHENTICATION_DOMAIN.
 */
package domainplugins;

public class MF_AUTHENTICATION_DOMAINPluginFactory extends ConfigPluginFactory
{
    public MF_AUTHENTICATION_DOMAINPluginFactory()
    {
        super("MF_AUTHENTICATION_DOMAIN", "Authentication Domain", false);
    }
}
