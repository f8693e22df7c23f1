/*
 * Adapts a plugin context to a config context. On every call it reads the config server from the
 * context's connection info and the child config plugin factories from its library, caching
 * neither.
 */
package com.bradetec.ma.plugin;

import com.bradetec.mx.config.IConfigServer;

public class ConfigContext implements IConfigContext
{
    public ConfigContext( IPluginContext _pluginContext) throws Exception 
    {
        m_context = _pluginContext ;
    }

    public IConfigServer getConfigServer()
    {
        return m_context.getConnectionInfo().getConfigServer() ;
    }

    public IConfigPluginFactory getPluginFactory( String _pluginType, String _configVersion, String _prodVersionId )
    {
        return m_context.getLibrary().getChildConfigPluginFactory( _pluginType, _configVersion, _prodVersionId );
    }

    private IPluginContext m_context ;
}
