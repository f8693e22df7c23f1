/*
 * Treats any IPlugin as visible and hides every other object, null included; filterObj is not
 * consulted.
 */
package com.bradetec.ma.plugin;

public class DefaultPluginFilter implements IPluginFilter
{
    public boolean isPluginVisible( Object filterObj, Object object )
    {
        boolean visible = true;

        if (object instanceof IPlugin)
        {
            IPlugin plugin = ((IPlugin)object);
            String name = plugin.getPluginName();
        }
        else
            visible = false;

        return visible;
    }
}
