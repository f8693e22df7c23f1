package com.bradetec.ma.plugin;

/**
 * An extension named in the library's extensions folder, loaded when a domain is connected.
 */
public interface IToolExtension
{
    /**
     * Called with the plugin context once the extension has been loaded; failures are thrown to
     * the caller.
     */
    public void init(IPluginContext pluginContext) throws Exception;

    public void destroy() throws Exception;
}
