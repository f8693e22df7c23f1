/*
 * Gives the domain folder's connection details, each getter asking the plugin context for its
 * connection on every call instead of keeping a copy.
 */
package com.bradetec.ma.gui.config;

import com.bradetec.ma.gui.domain.DomainConnectionModel;
import com.bradetec.ma.plugin.IPluginContext;

/**
 * Model of the domain folder: the connection the domain is reached through.
 */
public class ConfigDomainFolderModel extends ConfigFolderModel
{
    public ConfigDomainFolderModel(IPluginContext context)
    {
        super(context);
    }

    /**
     * Subclasses also use this to reach the connection's directory service.
     */
    protected DomainConnectionModel getConnectionInfo()
    {
        return m_context.getConnectionInfo();
    }

    public String getDomainName()
    {
        return getConnectionInfo().getDomainName();
    }

    public String getConnectionName()
    {
        return getConnectionInfo().getConnectionName();
    }

    public String getUrl()
    {
        return getConnectionInfo().getUrl();
    }

    public String getUserName()
    {
        return getConnectionInfo().getUserName();
    }
}
