package com.bradetec.ma.gui;

/**
 * Tool that is only launched from a workspace node of the given plugin class.
 */
public interface IConfigurableWorkspaceTool extends IConfigurableTool
{
    /**
     * Class of the workspace plugin node that this tool is launched from.
     */
    public Class getConfigRootNodeClass();

} // end interface IConfigurableWorkspaceTool
