/*
 * Opens the permissions dialog for one path and writes the edited result back through the
 * directory service. The current entries are read into a PermissionsList, that list is kept as a
 * snapshot, and the dialog is shown. Only when the dialog closes with OK does a later event-queue
 * task compare the edited list with the snapshot. That task removes principals that disappeared,
 * then sends every remaining entry. The four small overrides at the end choose the permission
 * family, and subclasses swap them to reuse the whole flow.
 */
package com.bradetec.ma.gui.perms;

import com.bradetec.ma.gui.MgmtConsole;
import com.bradetec.ma.gui.util.BasicPluginAction;
import com.bradetec.ma.gui.util.JMADialog;
import com.bradetec.ma.plugin.IPlugin;
import com.bradetec.mf.common.IDirectoryFileSystemService;
import com.bradetec.mf.common.dirconfig.DirectoryServiceException;
import com.bradetec.mf.common.security.IManagementPermission;
import com.bradetec.mf.common.security.IManagementSecurityConfigurator;
import com.bradetec.mf.common.security.InvalidManagementPermissionException;
import com.bradetec.mf.common.security.ManagementPermissionDeniedException;
import com.bradetec.mf.common.security.ManagementPermissionFactory;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.SwingUtilities;

public class ConfigurePermsAction
    extends BasicPluginAction
{
    /**
     * Serves both as the action key passed to the superclass and as the dialog's display type.
     */
    public static final String MGMT_SECURITY_CONFIG = "mgmtsecurity.config";
    
    protected static ManagementPermissionFactory factory = new ManagementPermissionFactory ();
    
    protected IPlugin            plugin;
    protected String []          paths;
    /**
     * Snapshot of the entries taken when the dialog opened; applyChanges compares principal names
     * against it to find removals.
     */
    protected java.util.List     b4SessionPerms;
    
    public ConfigurePermsAction (IPlugin plugin, String path)
    {
        this (plugin, path, MGMT_SECURITY_CONFIG);
    }
    public ConfigurePermsAction (IPlugin plugin, String path, String type)
    {
        super (type);
        this.plugin  = plugin;
        // Every directory call takes an array of paths. This action always passes exactly one, so
        // row 0 of each result belongs to it.
        this.paths   = new String [] { path };
    }
    
    public void actionPerformed (ActionEvent event)
    {
        // Null means reading failed and the error has already been reported.
        PermissionsList model = makePermListModel ();
        if (model == null)
            return;
        
        b4SessionPerms = model.getPermissions ();
        
        final PermissionsDialog perms = new PermissionsDialog (plugin, model, MgmtConsole.getMgmtConsole (), getDisplayType ());
        perms.setVisible (true);
        if (perms.getCloseCommand () == JMADialog.CLOSE_OK)
        {
            // Applying is queued on the Swing event thread to run after the current event
            // finishes, using the model held by the dialog.
            SwingUtilities.invokeLater (new Runnable () 
            {
                public void run ()
                {
                    applyChanges (perms.getModel ());
                }
            });
        }
    }
    
    private PermissionsList makePermListModel ()
    {
        IDirectoryFileSystemService dfsService = plugin.getPluginContext ().getConnectionInfo ().getDirectoryService ();
        
        PermissionsList ret = makePermsList ();
        try {
            IManagementPermission [][] perms = getPermsFromDS (dfsService);
            
            java.util.List list = new ArrayList ();
            // Only row 0 is read, matching the single path. Principal type 1 becomes a user and
            // any other value becomes a group.
            for (int i=0; i<perms [0].length; i++) {
                IManagementPermission perm = perms [0] [i];
                String principal = perm.getPrincipal ();
                AbstractPermissions n = makePerms (new AbstractPermissions.Principal (principal, (perm.getPrincipalType () == 1)));
                n.setPermissionsBits (perm.getPermissions ());
                n.setScopeBits (perm.getScope ());
                
                list.add (n);
            }
            ret.setPermissions (list);
        } catch (Exception e) {
            MgmtConsole.getMgmtConsole ().notifyMessage (3, "Retrieving Permissions information failed", e, true);
            ret = null;
        }
        
        return ret;
    }
    
    private void applyChanges (PermissionsList model)
    {
        java.util.List perms = model.getPermissions ();
        
        String [] []    toRm  = new String [1] [];
        toRm [0] = getRemovedPrincis (b4SessionPerms, perms);
        
        // Every entry still in the model is sent as an add-or-update, whether it changed or not.
        IManagementPermission [] [] toAdd = new IManagementPermission [1] [perms.size ()];
        for (int i=0; i<perms.size (); i++)
        {
            AbstractPermissions p = (AbstractPermissions) perms.get (i);
            
            String name  = p.getPrincipal ().getName ();
            // 1 = user, 2 = group
            int type = p.getPrincipal ().isUser () ? 
                1 : 
                2;
            toAdd [0] [i] = factory.createManagementPermission (name, (short) type, p.getScopeBits (), p.getPermissionsBits ());
        }
        
        IDirectoryFileSystemService dfsService = plugin.getPluginContext ().getConnectionInfo ().getDirectoryService ();
        try {
            // Removals go first. If they throw, the add-or-update is skipped and the error is
            // reported at level 4. Empty batches are not sent.
            if (toRm [0].length > 0)
                removePermsOnDS (dfsService, toRm);
            if (toAdd [0].length > 0)
                addOrUpdatePermsOnDS (dfsService, toAdd);
        } catch (DirectoryServiceException e) {
            MgmtConsole.getMgmtConsole ().notifyMessage (4, "Failed to set permissions:", e, true);
        } catch (InvalidManagementPermissionException e) {
            MgmtConsole.getMgmtConsole ().notifyMessage (4, "Failed to set permissions:", e, true);
        } catch (ManagementPermissionDeniedException e)
        {
            MgmtConsole.getMgmtConsole ().notifyMessage (4, "Failed to set permissions:", e, true);
        }
    }
    
    /**
     * Returns the names present before but absent after. It sorts the after names and
     * binary-searches each before name, so before [x, y] and after [y] give [x]. Only names are
     * compared, so the user/group flag plays no part.
     */
    private String [] getRemovedPrincis (java.util.List b4s, java.util.List aft)
    {
        java.util.List removed = new ArrayList ();
        
        String [] sortedAfts = new String [aft.size ()];
        for (int i=0; i<aft.size (); i++) {
            AbstractPermissions ap = (AbstractPermissions) aft.get (i);
            sortedAfts [i] = ap.getPrincipal ().getName ();
        }
        // binarySearch requires this sort; a negative result means the name is absent.
        Arrays.sort (sortedAfts);
        
        for (int i=0; i<b4s.size (); i++) {
            AbstractPermissions ap = (AbstractPermissions) b4s.get (i);
            String principal = ap.getPrincipal ().getName ();
            if (Arrays.binarySearch (sortedAfts, principal) < 0)
                removed.add (principal);
        }
        
        return (String []) removed.toArray (new String [removed.size ()]);
    }
    
    /**
     * getType picks the permission family on the server, so the same calls serve both configure
     * and manage entries.
     */
    protected void addOrUpdatePermsOnDS (IDirectoryFileSystemService dfsService, IManagementPermission [] [] extend)
            throws DirectoryServiceException, InvalidManagementPermissionException
    {
        ((IManagementSecurityConfigurator) dfsService).setManagementPermissions (paths, getType (), extend);
    }
    
    protected void removePermsOnDS (IDirectoryFileSystemService dfsService, String [] [] trims)
            throws DirectoryServiceException, InvalidManagementPermissionException
    {
        ((IManagementSecurityConfigurator) dfsService).removeManagementPermissions (paths, getType (), trims);
    }
    
    protected IManagementPermission [] [] getPermsFromDS (IDirectoryFileSystemService dfsService)
            throws DirectoryServiceException
    {
        return ((IManagementSecurityConfigurator) dfsService).getManagementPermissions (paths, getType ());
    }
    
    protected String getDisplayType () 
    { return MGMT_SECURITY_CONFIG; }
    
    protected String getType () 
    { return "configure"; }
    
    protected PermissionsList makePermsList ()
    { return new PermissionsList.ConfigurePermissionsList (plugin); }
    
    protected AbstractPermissions makePerms (AbstractPermissions.Principal principal)
    { return new ConfigurePermissions (principal); }
}
