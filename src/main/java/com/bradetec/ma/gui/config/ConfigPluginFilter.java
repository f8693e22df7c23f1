package com.bradetec.ma.gui.config;

import com.bradetec.ma.plugin.DefaultPluginFilter;

/**
 *	A config plugin filter that applies the default plugin filtering.
 */

public class ConfigPluginFilter extends DefaultPluginFilter
{
	public ConfigPluginFilter()
	{
	}
	
	/**
	 * Visibility is decided entirely by the default filter.
	 */
	public boolean isPluginVisible(Object plugin, Object userData)
	{
		return super.isPluginVisible(plugin, userData);
	}

}
