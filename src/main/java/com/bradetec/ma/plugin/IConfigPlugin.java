package com.bradetec.ma.plugin;

import com.bradetec.mx.config.IConfigServer;

/**
 * A plugin for a configuration of the domain.
 */
public interface IConfigPlugin extends IPlugin
{
    /**
     * Creates the model of a new configuration on the given server.
     */
    public Object createModel(IConfigServer configServer, boolean createAsPrototype);

    /**
     * Prototype and instance are the two sides that goToTemplate and goToInstance move between.
     */
    public boolean isTemplatePrototype();

    public boolean isTemplateInstance();

    public void goToTemplate();

    public void goToInstance();

    /**
     * @param action a DnDConstants action
     */
    public boolean isDragSupported(int action);

    /**
     * Takes the same DnDConstants action values as isDragSupported.
     */
    public boolean isDropSupported(int action);

    /**
     * Handles the given plugin dropped on this one.
     */
    public void drop(IConfigPlugin source, int action);
}
