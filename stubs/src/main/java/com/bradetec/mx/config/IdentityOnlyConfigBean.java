/* Stand-in for the domain management client API (not the vendor's code): stands for a referenced configuration
 * that cannot be loaded: it knows only the name. When enabled, references to missing
 * configurations read as such a bean, and references that cannot be read at all as the one
 * unidentifiable bean; when disabled they read as null or fail. */
package com.bradetec.mx.config;

import com.bradetec.mx.config.impl.ConfigBean;

public class IdentityOnlyConfigBean extends ConfigBean
{
    private static final IdentityOnlyConfigBean UNIDENTIFIABLE = new IdentityOnlyConfigBean("<not accessible>");
    private static volatile boolean s_enabled;

    public IdentityOnlyConfigBean(String name)
    {
        super(null, name, null);
    }

    public static void setEnabled(boolean enabled)
    {
        s_enabled = enabled;
    }

    public static boolean isEnabled()
    {
        return s_enabled;
    }

    public static IdentityOnlyConfigBean getUnIndentifiable()
    {
        return UNIDENTIFIABLE;
    }

    public static boolean isUnidentifiable(IConfigBean bean)
    {
        return bean == UNIDENTIFIABLE;
    }
}
