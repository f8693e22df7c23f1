/*
 * Holds the configure-family permission entry for one principal and the static tables that turn
 * its values into labels. Permission bits come in allow/deny pairs, and each deny bit is the allow
 * bit doubled. The tables drive both name lookup and the bracketed summary string. Adding or
 * removing a single bit can pull related bits along, which keeps write and delete tied to read.
 */
package com.bradetec.ma.gui.perms;

import com.bradetec.mf.common.security.IConfigurePermissionBits;
import com.bradetec.mf.common.security.IConfigureScopeBits;

public class ConfigurePermissions
    extends AbstractPermissions
    implements IConfigurePermissionBits, IConfigureScopeBits
{
    /**
     * Folder scope values combine 1 (the folder itself), 2 (its subfolders) and 8 (its
     * configurations/files), as the labels show: 11 = 1+2+8, 3 = 1+2, 10 = 2+8.
     */
    public static PermissionsList.ScopeType [] folderScopeTypes = new PermissionsList.ScopeType [] {
        new PermissionsList.ScopeType ("This folder, its subfolders and all configurations/files", 11),
        new PermissionsList.ScopeType ("This folder and its subfolders", 3),
        new PermissionsList.ScopeType ("This folder and its configurations/files", 9),
        new PermissionsList.ScopeType ("This folder\u2019s configurations/files only", 8),
        new PermissionsList.ScopeType ("This folder\u2019s subfolders and all configurations/files", 10),
        new PermissionsList.ScopeType ("This folder\u2019s subfolders only", 2),
        new PermissionsList.ScopeType ("This folder only", 1),
    };
    
    public static PermissionsList.ScopeType [] fileOrConfigScopeTypes = new PermissionsList.ScopeType [] {
        new PermissionsList.ScopeType ("This configuration/file only", 4),
    };
    
    /**
     * This is the sum of every allow bit in the table below: 1+4+16+64 = 85. The deny value is
     * likewise 2+8+32+128 = 170.
     */
    public static final int ALLOW_FULL_CONTROL = 85;
    public static final int DENY_FULL_CONTROL  = 170;
    
    public static PermissionsList.PermissionType [] permissionTypes = new PermissionsList.PermissionType [] {
        new PermissionsList.PermissionType ("Full control", ALLOW_FULL_CONTROL, DENY_FULL_CONTROL),
        new PermissionsList.PermissionType ("Read", 1, 2),
        new PermissionsList.PermissionType ("Write", 4, 8),
        new PermissionsList.PermissionType ("Delete", 16, 32),
        new PermissionsList.PermissionType ("Set permissions", 64, 
            128),
    };
    
    public ConfigurePermissions (Principal principal)
    {
        super (principal);
    }
    
    /**
     * Composite full-control values are ignored here, so full control has to be cleared one bit at
     * a time.
     */
    public void removePermissionBit (int permBit)
    {
        if (permBit == ALLOW_FULL_CONTROL || permBit == DENY_FULL_CONTROL)
            return;
        super.removePermissionBit (permBit);
    }
    /**
     * Only exact single-bit values trigger these rules, so adding the composite 85 or 170 pulls
     * nothing extra along.
     */
    protected void handlePermAdded (int permBit)
    {
        // allowing write or delete also allows read
        if (permBit == 4 || permBit == 16)
            _addPermissionBits (1);
        
        // denying read also denies write and delete
        if (permBit == 2)
            _addPermissionBits (8 + 32);
    }
    protected void handlePermRemoved (int permBit)
    {
        // without read, write and delete are dropped too
        if (permBit == 1)
            _removePermissionBits (4 + 16);
    }
    
    /**
     * The first matching entry wins, and allow is checked before deny. For example, 170 gives
     * "Deny Full control" and 2 gives "Deny Read", while a mixed value such as 3 matches nothing
     * and gives "Unknown Permission".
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
     * Tries the folder scopes before the single-file scope, and falls back to "?" when neither
     * table yields a name.
     */
    protected String getScopeDisplayName ()
    {
        String ret;
        ret = nameFrom (folderScopeTypes);
        if (ret != null)
            return ret;
        ret = nameFrom (fileOrConfigScopeTypes);
        if (ret != null)
            return ret;
        return "?";
    }
    /**
     * An entry is listed only when all of its bits are set. So 5 (1+4) gives "[
     * Read:Allow,Write:Allow ]", and 85 lists Full control followed by each individual allow.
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
        // When nothing was appended, this removes the space after "[" instead, so zero bits give
        // "[ ]".
        sb.setLength (sb.length () - 1); // remove ","
        
        sb.append (" ]");
        return sb.toString ();
    }
}
