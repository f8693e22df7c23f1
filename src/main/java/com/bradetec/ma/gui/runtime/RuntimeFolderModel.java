/*
 * Runtime folder model inheriting all ConfigFolderModel behaviour, only forwarding the plugin
 * context to it.
 */
package com.bradetec.ma.gui.runtime;

import com.bradetec.ma.gui.config.ConfigFolderModel;
import com.bradetec.ma.plugin.IPluginContext;

public class RuntimeFolderModel extends ConfigFolderModel
{
	public RuntimeFolderModel(IPluginContext context)
	{
		super(context);
	}
}
