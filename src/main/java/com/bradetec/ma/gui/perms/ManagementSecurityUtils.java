/*
 * Static helpers that decide which permission actions apply to a node of the console tree, build
 * the permissions submenu, probe readability, read the domain's authentication setting, and turn
 * permission-denied exceptions into user-facing text. Directory calls go through the plugin's
 * connection and a cast to IManagementSecurityConfigurator. Most failures are swallowed into a
 * fixed default rather than thrown. Management security counts as enabled only when the domain
 * element holds a non-blank AUTHENTICATION_DOMAIN reference; otherwise the submenu actions stay
 * disabled.
 */
package com.bradetec.ma.gui.perms;

import com.bradetec.ma.gui.config.AbstractConfigPlugin;
import com.bradetec.ma.gui.config.ConfigDomainFolderPlugin;
import com.bradetec.ma.gui.config.ConfigFolderPlugin;
import com.bradetec.ma.gui.runtime.AbstractRuntimePlugin;
import com.bradetec.ma.gui.util.JBasicMenu;
import com.bradetec.ma.gui.util.JBasicMenuItem;
import com.bradetec.ma.plugin.AbstractGUIPlugin;
import com.bradetec.ma.plugin.IPlugin;
import com.bradetec.mf.common.IDirectoryFileSystemService;
import com.bradetec.mf.common.config.Reference;
import com.bradetec.mf.common.security.ConfigurePermissionDeniedException;
import com.bradetec.mf.common.security.IManagementSecurityConfigurator;
import com.bradetec.mf.common.security.ManagePermissionDeniedException;
import com.bradetec.mf.common.security.ManagementPermissionDeniedException;
import com.bradetec.mx.config.ConfigServiceException;

import javax.swing.JComponent;

public class ManagementSecurityUtils
{
    public static final String MF_CONTAINER           = "MF_CONTAINER";
    public static final String AUTHENTICATION_DOMAIN  = "AUTHENTICATION_DOMAIN";
    /**
     * getAllowedLog4jConfigExtensions hands back this same array instance.
     */
    public static final String [] LOG4J_CONFIG_TYPES  = new String[] { "*.xml", "*.properties", "*.*" };
    
    /**
     * Configure permissions apply to creatable nodes, components, MF_FILE nodes and the exact
     * folder classes.
     */
    public static boolean allowsConfigPerms (IPlugin plugin)
    {
        String type = plugin.getAttributes ().getType ();
        return plugin.getAttributes ().isCreatable () 
            || plugin.getAttributes ().isComponent ()
            || "MF_FILE".equals (type)
            || isFolder (plugin);
    }
    
    /**
     * Checks whether the logged in user (or group) is allowed
     * to read the specific elements of the MF config tree, such
     * as a runtime component, or conf folder.
     * 
     * @param plugin
     * @return Readability
     */
    public static Readability getReadability (IPlugin plugin)
    {
        // The returned permissions are discarded; the only thing that matters is whether a
        // configure-permission denial is thrown.
        try {
            IDirectoryFileSystemService dfs = plugin.getPluginContext ()
                .getConnectionInfo ().getDirectoryService ();
            String [] paths = new String [] { plugin.getPluginPath () };
            ((IManagementSecurityConfigurator)dfs)
                .getManagementPermissions (paths, "configure");
            
            return new Readability (plugin, true, null);
        } catch (ConfigurePermissionDeniedException e) {
            return new Readability (plugin, false, getErrorMessageFor (e));
        } catch (Exception e) {
            // any other failure is not treated as a denial
            return new Readability (plugin, true, null);
        }
    }
    
    /**
     * && binds tighter than ||, so this reads as (a config plugin that is a container) or a
     * folder.
     */
    public static boolean allowsManagePerms (IPlugin plugin)
    {
        String type = plugin.getAttributes ().getType ();
        return plugin instanceof AbstractConfigPlugin && MF_CONTAINER.equals (type)
            || isFolder (plugin);
    }
    
    /**
     * The same precedence applies here. The last test runs only when the first three fail, and at
     * that point the plugin must be an AbstractGUIPlugin whose parent has a type, or the cast or
     * call throws.
     */
    public static boolean hasManagePerms (IPlugin plugin)
    {
        String type = plugin.getAttributes ().getType ();
        return plugin instanceof AbstractRuntimePlugin && MF_CONTAINER.equals (type)
            || isFolder (plugin)
            || plugin.getAttributes ().isComponent ()
            || ((IPlugin) ((AbstractGUIPlugin) plugin).getParent ()).getAttributes ().getType ().equals (MF_CONTAINER);
    }
    
    /**
     * Exact class match, so subclasses are not folders.
     */
    public static boolean isFolder (IPlugin plugin)
    {
        // A null plugin is never a folder.
        return plugin != null &&
        (
            plugin.getClass ().equals (
                ConfigDomainFolderPlugin.class
            ) ||
            plugin.getClass ().equals (
                ConfigFolderPlugin.class
            )
        );
    }
    
    /**
     * Resolves the AUTHENTICATION_DOMAIN reference to a logical path and strips a known trailing
     * descriptor element, so "/sec/auth/_Default" becomes "/sec/auth". Any failure yields null,
     * including a missing attribute or a suffixed name with no '/'.
     */
    public static String getSecurityDomain (IPlugin plugin)
    {
        try {
            IDirectoryFileSystemService dfs = plugin.getPluginContext ().getConnectionInfo ().getDirectoryService ();
            Object o = 
                ((IManagementSecurityConfigurator)dfs).getDomainElement (false)
                    .getAttributes ().getAttribute (AUTHENTICATION_DOMAIN);
            String path = ((com.bradetec.mf.common.config.Reference) o).getElementName ();
            String logical = plugin.getPluginContext ().getConnectionInfo ().getDirectoryService ()
                .storageToLogical (path);
            
            /*
             * The logical name ends in _Default, _MFDomainDescriptor or
             * _MQPolicyDescriptor; that last path element is removed from the
             * full logical name string.
             */
            if (logical.endsWith ("_Default") || logical.endsWith("_MFDomainDescriptor") || logical.endsWith ("_MQPolicyDescriptor"))
                logical = logical.substring (0, logical.lastIndexOf ('/'));
            
            return logical;
        } catch (Exception e) {
            return null;
        }
    }
    
    /**
     * Any failure, including an attribute that is not a Reference, reports security as disabled.
     */
    public static boolean isManagementSecurityEnabled (IPlugin plugin)
    {
        try {
            IDirectoryFileSystemService dfs = plugin.getPluginContext ()
                .getConnectionInfo ().getDirectoryService ();
            Object o = ((IManagementSecurityConfigurator)dfs).getDomainElement (false)
                .getAttributes ().getAttribute (AUTHENTICATION_DOMAIN);
            
            if (o ==  null)
                return false;
            
            String ref = ((com.bradetec.mf.common.config.Reference) o).getElementName ();
            return ref != null && ref.trim ().length () > 0;
        } catch (Exception e) {
            return false;
        }
    }
    
    public static String [] getAllowedLog4jConfigExtensions ()
    {
        return LOG4J_CONFIG_TYPES;
    }
    
    /**
     * Returns an empty array when neither family applies, otherwise a single submenu.
     */
    public static JComponent [] getPermissionsMenuItems (IPlugin plugin)
    {
        boolean allowsConfigPerms = allowsConfigPerms (plugin);
        boolean allowsManagePerms = allowsManagePerms (plugin);
        
        if (!allowsConfigPerms && !allowsManagePerms)
            return new JComponent [0];
        
        return _getMenuItems (plugin, plugin.getPluginPath (), allowsConfigPerms, allowsManagePerms);
    }
    
    /**
     * Configure permissions are always disabled here, and the target path may differ from the
     * plugin's own path.
     */
    public static JComponent [] getComponentPermissionsMenuItems (IPlugin plugin, String targetPath)
    {
        return _getMenuItems (plugin, targetPath, false, true);
    }
    
    private static JComponent [] _getMenuItems (IPlugin plugin, String path, boolean allowsCPerm, boolean allowsMPerm)
    {
        // Both items are always added; only their enabled state reflects the flags and whether
        // security is enabled.
        JComponent [] items = new JComponent [1];
        JBasicMenu permsMenu = new JBasicMenu (new ManagementSecurityAction ());
        
        ConfigurePermsAction action = new ConfigurePermsAction (plugin, path);
        // A null plugin disables both items.
        boolean enabled = plugin != null ? isManagementSecurityEnabled (plugin) : false;
        action.setEnabled (enabled && allowsCPerm);
        permsMenu.add (new JBasicMenuItem (action));
            
        ManagePermsAction manPermsAction = new ManagePermsAction (plugin, path);
        manPermsAction.setEnabled (enabled && allowsMPerm);
        permsMenu.add (new JBasicMenuItem (manPermsAction));
        
        items [0] = permsMenu;
        return items;
    }
    
    /**
     * A configure denial for bit 4 with logical path /conf/a yields "You do not have permission to
     * perform a 'write' on /conf/a". A required bit of 0 falls through to the exception's own
     * message.
     */
    public static String getErrorMessageFor (ManagementPermissionDeniedException e)
    {
        String prefixForm = "You do not have permission to perform a '";
        String middleForm = "' on ";
        String suffixFormC = "' on this configuration";
        String suffixFormI = "' on this target";
        
        if (e instanceof ConfigurePermissionDeniedException)
        {
            ConfigurePermissionDeniedException ae = (ConfigurePermissionDeniedException) e;

            String context = ae.getLogicalPath ();
            int perm       = ae.getRequiredPermission ();
            // A mixed value such as 3 is not in the table, so it yields "unknown permission".
            String permName = perm == 0 ? null : ConfigurePermissions.getPermissionName (perm).toLowerCase ();
            
            if (context != null && permName != null)
                return prefixForm + permName + middleForm + context;
            
            if (context == null && permName != null)
                return prefixForm + permName + suffixFormC;
        }
        
        if (e instanceof ManagePermissionDeniedException)
        {
            ManagePermissionDeniedException ae = (ManagePermissionDeniedException) e;

            String context = ae.getTarget ();
            int perm       = ae.getRequiredPermission ();
            String permName = perm == 0 ? null : ManagePermissions.getPermissionName (perm).toLowerCase ();
            
            if (context != null && permName != null)
            {
                // Required bit 16 gets its own wording instead of the generic form.
                if (permName.equals ("subscribe to notifications"))
                    return "You do not have permission to listen to notifications from " + context;
                
                return prefixForm + permName + middleForm + context;
            }
            
            if (context == null && permName != null)
                return prefixForm + permName + suffixFormI;
        }
        
        // Reached for a required bit of 0, or for other subclasses of the exception.
        return e.getMessage ();
    }
    
    /**
     * Unwraps the linked exception of each nested ConfigServiceException; a null link ends the
     * chain with false.
     */
    public static boolean isCausedByPermissionDenial (Exception e)
    {
        if (e instanceof ConfigServiceException)
        {
            return isCausedByPermissionDenial (((ConfigServiceException) e).getLinkedException ());
        }
        return e instanceof ManagementPermissionDeniedException;
    }
    
    /**
     * Immutable outcome of getReadability. Instances come only from this class, because the
     * constructor is private.
     */
    public static class Readability
    {
        /**
         * Shared readable result with no plugin attached.
         */
        public static final Readability READABLE = new Readability (null, true, null);
        
        public final IPlugin plugin;
        public final boolean readable;
        public final String  message;
        
        private Readability (IPlugin plugin, boolean readable, String message)
        {
            this.plugin = plugin;
            this.readable = readable;
            this.message = message;
        }
    }
}
