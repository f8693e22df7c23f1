/*
 * Manage-family counterpart of the configure entry, with the same allow/deny pairing, lookup and
 * summary logic. It covers six permission pairs and has scope tables for folders, containers and
 * single components. It adds no rules that tie one manage bit to another.
 */
package com.bradetec.ma.gui.perms;

import com.bradetec.mf.common.security.IManagePermissionBits;
import com.bradetec.mf.common.security.IManageScopeBits;

public class ManagePermissions
    extends AbstractPermissions
    implements IManagePermissionBits, IManageScopeBits
{
    /**
     * Folder scopes combine 1 (reach into subfolders), 4 (containers) and 16 (components), as the
     * labels show: 21 = 1+4+16, 17 = 1+16, 20 = 4+16.
     */
    public static PermissionsList.ScopeType [] folderScopeTypes = new PermissionsList.ScopeType [] {
        new PermissionsList.ScopeType ("This folder\u2019s and subfolders\u2019 containers and components", 21),
        new PermissionsList.ScopeType ("This folder\u2019s and subfolders\u2019 containers", 5),
        new PermissionsList.ScopeType ("This folder\u2019s and subfolders\u2019 components", 17),
        new PermissionsList.ScopeType ("This folder\u2019s containers and components", 20),
        new PermissionsList.ScopeType ("This folder\u2019s containers only", 4),
        new PermissionsList.ScopeType ("This folder\u2019s components only", 16)
    };
    
    /**
     * Container scopes combine 2 (the container itself) and 16 (its components): 18 = 2+16.
     */
    public static PermissionsList.ScopeType [] containerScopeTypes = new PermissionsList.ScopeType [] {
        new PermissionsList.ScopeType ("This container and its components", 18),
        new PermissionsList.ScopeType ("This container only", 2),
        new PermissionsList.ScopeType ("This container\u2019s components only", 16)
    };
    
    public static PermissionsList.ScopeType [] componentScopeTypes = new PermissionsList.ScopeType [] {
        new PermissionsList.ScopeType ("This component only", 8)
    };

    /**
     * 1+4+16+64+256+1024 = 1365, which is every allow bit. 2730 is the matching sum of every deny
     * bit.
     */
    public static final int ALLOW_FULL_CONTROL = 1365;
    public static final int DENY_FULL_CONTROL  = 2730;
    
    public static PermissionsList.PermissionType [] permissionTypes = new PermissionsList.PermissionType [] {
        new PermissionsList.PermissionType ("Full control", ALLOW_FULL_CONTROL, DENY_FULL_CONTROL),
        new PermissionsList.PermissionType ("Life cycle control", 1, 2),
        new PermissionsList.PermissionType ("Enable/disable metrics", 4, 
            8),
        new PermissionsList.PermissionType ("Subscribe to notifications", 16, 32),
        new PermissionsList.PermissionType ("Set attributes", 64, 128),
        new PermissionsList.PermissionType ("Other actions", 256, 512),
        new PermissionsList.PermissionType ("Get information", 1024, 2048)
    };
    
    public ManagePermissions (Principal principal)
    {
        super (principal);
    }
    
    /**
     * Composite full-control values are skipped, so only single bits can be cleared here.
     */
    public void removePermissionBit (int permBit)
    {
        if (permBit == ALLOW_FULL_CONTROL || permBit == DENY_FULL_CONTROL)
            return;
        super.removePermissionBit (permBit);
    }
    
    /**
     * Uses the same first-match search as the configure side. For example, 256 gives "Other
     * actions" and 2048 gives "Deny Get information", while values not in the table give "Unknown
     * Permission".
     */
    public static String getPermissionName (int permBit)
    {
        PermissionsList.PermissionType [] list = permissionTypes;
        for (int i=0; i<list.length; i++) {
            PermissionsList.PermissionType t = list [i];
            if (permBit == t.allowBit)
                return t.name;
            if (permBit == t.denyBit)
                return "Deny " + t.name;
        }
        return "Unknown Permission";
    }

    /**
     * Value 16 appears in both the folder and container tables, so the folder label, tried first,
     * is the one shown for it. "?" is the fallback.
     */
    protected String getScopeDisplayName ()
    {
        String ret;
        ret = nameFrom (folderScopeTypes);
        if (ret != null)
            return ret;
        ret = nameFrom (containerScopeTypes);
        if (ret != null)
            return ret;
        ret = nameFrom (componentScopeTypes);
        if (ret != null)
            return ret;
        return "?";
    }
    /**
     * 1365 lists Full control:Allow followed by all six single allows. A value of 0 gives "[ ]",
     * because the trailing-character trim removes the space instead of a comma.
     */
    protected String getPermsDisplayName ()
    {
        int perm = getPermissionsBits ();
        StringBuffer sb = new StringBuffer ("[ ");
        for (int i=0; i<permissionTypes.length; i++) {
            PermissionsList.PermissionType type = permissionTypes [i];
            if ((perm & type.allowBit) == type.allowBit)
                sb.append (type.name + ":Allow").append (",");
            if ((perm & type.denyBit) == type.denyBit)
                sb.append (type.name + ":Deny").append (",");
        }
        sb.setLength (sb.length () - 1); // remove ","
        
        sb.append (" ]");
        return sb.toString ();
    }
}
