package com.bradetec.ma.gui;

import com.bradetec.ma.plugin.IPluginContext;

import javax.swing.JComponent;

/**
 * JComponent-only version of IWorkspaceWindow
 */
public interface IDomainWorkspaceWindow extends IWorkspaceWindow
{
    /**
     *  Return the menu items associated with the selected type.
     *  @param type The menu type.
     *
     *  @return The menu items of the specified type.
     */
    public JComponent[] getSelectedMenuItems(int type);

    /**
     * Returns the context for the window
     *
     * @return IPluginContext this window 
     */
    public IPluginContext getContext();

} // end interface IDomainWorkspaceWindow
