/*
 * Reuses the whole dialog flow of ConfigurePermsAction for the manage family. It swaps only the
 * action and display key, the "manage" type sent to the directory service, and the list and entry
 * classes built for each principal.
 */
package com.bradetec.ma.gui.perms;

import com.bradetec.ma.plugin.IPlugin;

public class ManagePermsAction
    extends ConfigurePermsAction
{
    public static final String MGMT_SECURITY_MANAGE = "mgmtsecurity.manage";
    
    public ManagePermsAction (IPlugin pl, String path)
    {
        super (pl, path, MGMT_SECURITY_MANAGE);
    }
    
    protected String getDisplayType ()
    { return MGMT_SECURITY_MANAGE; }
    
    protected String getType ()
    { return "manage"; }
    
    protected PermissionsList makePermsList ()
    { return new PermissionsList.ManagePermissionsList (plugin); }
    
    protected AbstractPermissions makePerms (AbstractPermissions.Principal principal)
    { return new ManagePermissions (principal); }

}
