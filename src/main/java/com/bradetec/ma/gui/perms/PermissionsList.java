package com.bradetec.ma.gui.perms;

import com.bradetec.ma.plugin.IPlugin;

import java.util.ArrayList;
import java.util.List;

/**
 * The permissions set on one path, one AbstractPermissions per principal, with the scopes and
 * permissions that path offers.
 */
public abstract class PermissionsList
{
    /**
     * A scope a permission can apply to, shown by name.
     */
    public static class ScopeType
    {
        public final String name;
        /**
         * nameFrom compares these bits for equality, so when two types share bits, the first one
         * listed wins.
         */
        private final int   bits;

        public ScopeType (String name, int bits)
        {
            this.name = name;
            this.bits = bits;
        }

        public int getBits ()
        { return bits; }

        public String toString ()
        { return name; }
    }

    /**
     * A permission with the bit that allows it and the bit that denies it.
     */
    public static class PermissionType
    {
        public final String name;
        public final int    allowBit;
        /**
         * For _addPermissionBits to clear the opposite bit, denyBit must equal allowBit << 1.
         */
        public final int    denyBit;

        public PermissionType (String name, int allowBit, int denyBit)
        {
            this.name     = name;
            this.allowBit = allowBit;
            this.denyBit  = denyBit;
        }
    }

    /**
     * Configure permissions: folders offer the folder scopes, files and configurations only
     * their own.
     */
    public static class ConfigurePermissionsList extends PermissionsList
    {
        public ConfigurePermissionsList (IPlugin plugin)
        { super (plugin); }

        public ScopeType [] getAvailableScopeTypes ()
        {
            // Any plugin that ManagementSecurityUtils does not treat as a folder gets the
            // file-or-configuration scopes.
            return ManagementSecurityUtils.isFolder (plugin) ?
                ConfigurePermissions.folderScopeTypes :
                ConfigurePermissions.fileOrConfigScopeTypes;
        }

        public PermissionType [] getAvailablePermissionTypes ()
        { return ConfigurePermissions.permissionTypes; }

        public AbstractPermissions newPermissions (AbstractPermissions.Principal principal)
        { return new ConfigurePermissions (principal); }
    }

    /**
     * Manage permissions: the scopes of a folder, a container or a component.
     */
    public static class ManagePermissionsList extends PermissionsList
    {
        public ManagePermissionsList (IPlugin plugin)
        { super (plugin); }

        public ScopeType [] getAvailableScopeTypes ()
        {
            // The folder check comes first, so a folder never reaches the container or component
            // scopes.
            if (ManagementSecurityUtils.isFolder (plugin))
                return ManagePermissions.folderScopeTypes;
            // Calling equals on the constant lets a null type fall through to the component
            // scopes, as does any type other than MF_CONTAINER.
            if (ManagementSecurityUtils.MF_CONTAINER.equals (plugin.getAttributes ().getType ()))
                return ManagePermissions.containerScopeTypes;
            return ManagePermissions.componentScopeTypes;
        }

        public PermissionType [] getAvailablePermissionTypes ()
        { return ManagePermissions.permissionTypes; }

        public AbstractPermissions newPermissions (AbstractPermissions.Principal principal)
        { return new ManagePermissions (principal); }
    }

    protected IPlugin plugin;
    /**
     * Raw list of AbstractPermissions. Copies are made on the way in and out, but they are
     * shallow, so the permission objects themselves are shared.
     */
    private List      permissions = new ArrayList ();

    protected PermissionsList (IPlugin plugin)
    {
        // The plugin decides which scope types are offered; subclasses read it directly.
        this.plugin = plugin;
    }

    /**
     * Returns a copy of the list of AbstractPermissions.
     */
    public List getPermissions ()
    { return new ArrayList (permissions); }

    /**
     * A null list throws NullPointerException from the ArrayList constructor.
     */
    public void setPermissions (List permissions)
    { this.permissions = new ArrayList (permissions); }

    public abstract ScopeType [] getAvailableScopeTypes ();

    public abstract PermissionType [] getAvailablePermissionTypes ();

    /**
     * Returns new, empty permissions of the list's kind for the principal.
     */
    public abstract AbstractPermissions newPermissions (AbstractPermissions.Principal principal);
}
