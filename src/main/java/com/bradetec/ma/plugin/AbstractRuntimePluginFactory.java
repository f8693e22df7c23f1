package com.bradetec.ma.plugin;

import com.bradetec.mf.common.runtime.IState;

import java.util.Map;

/**
 * Runtime factory that also binds the created plugin to its runtime identity.
 */
public abstract class AbstractRuntimePluginFactory extends AbstractPluginFactory implements IRuntimePluginFactory
{
    private static final Object[][] ATTRIBUTES =
    {
    };

    //--------------------------------------------
    
    public AbstractRuntimePluginFactory()
    {
        super();
        setAttributes(new PluginAttributes(null, ATTRIBUTES));
    }

    //--------------------------------------------
    /* (non-Javadoc)
     * @see com.bradetec.ma.plugin.IPluginFactory#createPlugin(com.bradetec.ma.plugin.IPluginContext, java.lang.String, java.lang.String, java.util.Map)
     */
    public IPlugin createPlugin(IPluginContext _context, String _name, String _productVersion, Map _map )
        throws Exception
    {
    	// have the super factory create the plugin
    	IRuntimePlugin runtimePlugin = (IRuntimePlugin) super.createPlugin(_context, _name, _productVersion, _map );

    	// do the plug-in init by setting the Runtime ID from the state.
		IState st = runtimePlugin.getAttributes().getState();
		// With no state, the plugin is returned without a runtime ID set.
		if ( st != null ) 
		{ 
			runtimePlugin.setRuntimeID( st.getRuntimeIdentity(), st ) ;
		}

		return runtimePlugin;
    }
    
}
