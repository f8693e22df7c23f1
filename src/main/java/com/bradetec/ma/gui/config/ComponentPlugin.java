package com.bradetec.ma.gui.config;

import com.bradetec.ma.gui.propsheets.JPropSheetDialog;
import com.bradetec.ma.plugin.IPluginContext;
import com.bradetec.mx.config.ConfigFactory;
import com.bradetec.mx.config.IConfigPath;

import java.util.Map;

/**
 * This class forms the abstract base class for GUI plugins which are
 * associated with application configuration components.
 */
public abstract class ComponentPlugin extends AbstractConfigPlugin
{
	/**
	 * Config path of the component's "CLASSNAME" attribute.
	 */
	public final static IConfigPath CLASSNAME = ConfigFactory.createConfigPath("CLASSNAME");
	
	/**
	 * For completeness of ability, this method returns whether a ComponentPlugin
	 * will expand.
	 * 
	 * @return <code>false</code> indicating that a ComponentPlugin will
	 * not expand
	 */
	public boolean expand()
	{
		return false;
	}

	/**
	 * getPropSheetDialog.
	 */	
	public JPropSheetDialog getPropSheetDialog()
	{
		// Returns null here; subclasses that have a property sheet supply their own.
		return null;
	}

	/**
	 * Constructor for ComponentPlugin.
	 * @param context
	 * @param pluginFolder
	 * @param tableProperties
	 */
	public ComponentPlugin(IPluginContext context, String pluginFolder, Map tableProperties)
	{
		super(context, pluginFolder, tableProperties);
	}
}
