package com.bradetec.ma.gui.runtime;

import com.bradetec.ma.plugin.DefaultPluginFilter;
import com.bradetec.ma.plugin.IRuntimePlugin;

public class RuntimePluginFilter extends DefaultPluginFilter
{
	/**
	 * Determines if a plugin should be visible
	 *
	 * @param parent The parent for the plugin
	 * @param plugin The plugin to test
	 * @returns true if the plugin is visible
	 */
	public boolean isPluginVisible(Object parent, Object plugin)
	{
		// first call the base class
		boolean isVisible = super.isPluginVisible(parent, plugin);
		// Only runtime plugins the base filter already shows are checked further.
		if (isVisible && plugin instanceof IRuntimePlugin)
		{
			String templateType = (String)((IRuntimePlugin)plugin).getAttributes().get("TEMPLATE_TYPE");
			// A TEMPLATE_TYPE of "prototype", in any letter case, hides the plugin.
			if (templateType != null && templateType.equalsIgnoreCase("prototype"))
			{
				isVisible = false;
			}
		}
		return isVisible;
	}
}
