package com.bradetec.ma.gui;

import javax.swing.JComponent;

/**
 * Internal frame that adds its own items to the console menus.
 */
public interface IWorkspaceWindow
{
    /**
     *  Return the menu items associated with the selected type.
     *  @param type The menu type.
     *
     *  @return The menu items of the specified type.
     */
    public JComponent[] getSelectedMenuItems(int type);

    /**
     * @return true if the window may be closed
     */
    public boolean canClose();

} // end interface IWorkspaceWindow
