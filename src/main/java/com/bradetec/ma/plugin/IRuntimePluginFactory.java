package com.bradetec.ma.plugin;

/**
 * Factory of runtime plugins (IRuntimePlugin).
 */
public interface IRuntimePluginFactory extends IPluginFactory
{
}
