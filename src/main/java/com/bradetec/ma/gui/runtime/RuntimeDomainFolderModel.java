package com.bradetec.ma.gui.runtime;

import com.bradetec.ma.gui.config.ConfigDomainFolderPluginModel;
import com.bradetec.ma.plugin.AbstractGUIPlugin;
import com.bradetec.ma.plugin.IPluginContext;

import java.util.HashMap;

/**
 * Display-only representation of a domain configuration folder.
 *
 */

public class RuntimeDomainFolderModel extends ConfigDomainFolderPluginModel
{
    /**
     * Same as the config folder model, except that getFactoryMap returns the library's runtime
     * root factory map.
     */
    public RuntimeDomainFolderModel(final AbstractGUIPlugin p, final IPluginContext c) { super(p, c); }
	
    /**
	 * make getFactoryMap accessible to other classes within this package
 	 * extended to return the runtime factory map
  	 */
    protected HashMap getFactoryMap() { return m_context.getLibrary().getRuntimeRootFactoryMap(); }
}
