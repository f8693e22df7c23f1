package com.bradetec.ma.gui.perms;

import com.bradetec.ma.gui.util.BasicGuiAction;

/**
 * Action of the permissions submenu that holds the configure and manage permissions items.
 */
public class ManagementSecurityAction extends BasicGuiAction
{
    public ManagementSecurityAction ()
    {
        // All settings come from the "mgmtsecurity" key passed to BasicGuiAction.
        super ("mgmtsecurity");
    }
}
