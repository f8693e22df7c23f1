package com.bradetec.ma.plugin;

/**
 * Factory of configuration plugins (IConfigPlugin).
 */
public interface IConfigPluginFactory extends IPluginFactory
{
}
