package com.bradetec.ma.gui.perms;

/**
 * The permissions one principal has on a path: permission bits and scope bits. Every allow bit
 * has its deny bit one place higher, so adding either clears the other.
 */
public abstract class AbstractPermissions
{
    /**
     * A user or a group.
     */
    public static class Principal
    {
        private String  name;
        private boolean user;

        public Principal (String name, boolean isUser)
        {
            this.name = name;
            this.user = isUser;
        }

        public String getName ()
        { return name; }

        public boolean isUser ()
        { return user; }

        public boolean isGroup ()
        { return !user; }

        public String toString ()
        { return name; }
    }

    /**
     * Allow bits sit at even positions (0, 2, 4, ...). Each allow bit's deny bit is at the odd
     * position just above it.
     */
    private static final int ALLOW_BITS = 0x55555555;
    private static final int DENY_BITS  = 0xAAAAAAAA;

    private Principal principal;
    /**
     * setPermissionsBits writes this field as given, without clearing opposite bits.
     */
    private int       permissionsBits;
    private int       scopeBits;

    protected AbstractPermissions (Principal principal)
    {
        this.principal = principal;
    }

    public Principal getPrincipal ()
    { return principal; }

    public int getPermissionsBits ()
    { return permissionsBits; }

    public void setPermissionsBits (int bits)
    { permissionsBits = bits; }

    public int getScopeBits ()
    { return scopeBits; }

    public void setScopeBits (int bits)
    { scopeBits = bits; }

    /**
     * Adds the bits, then lets the subclass add the bits that follow from them.
     */
    public void addPermissionBit (int permBit)
    {
        _addPermissionBits (permBit);
        // The hook runs after the bits change, so it sees the new value; permBit may hold several
        // bits.
        handlePermAdded (permBit);
    }

    public void removePermissionBit (int permBit)
    {
        _removePermissionBits (permBit);
        handlePermRemoved (permBit);
    }

    /**
     * Adds the bits and clears their opposites: allow 4 clears deny 8 and deny 8 clears allow 4.
     */
    protected void _addPermissionBits (int bits)
    {
        // Example: bits 0x5 (allow 1 and allow 4) give opposites 0xA, which clears deny 2 and deny
        // 8. The >>> shift keeps 0x80000000 from sign-extending.
        int opposites = ((bits & ALLOW_BITS) << 1) | ((bits & DENY_BITS) >>> 1);
        // Passing an allow bit and its deny bit in one call sets both, because the new bits are
        // ORed in after the clearing.
        permissionsBits = (permissionsBits & ~opposites) | bits;
    }

    protected void _removePermissionBits (int bits)
    {
        // Clears only the given bits and leaves their opposites unchanged.
        permissionsBits &= ~bits;
    }

    /**
     * Called after a bit was added; does nothing by default.
     */
    protected void handlePermAdded (int permBit)
    {
    }

    /**
     * Called after a bit was removed; does nothing by default.
     */
    protected void handlePermRemoved (int permBit)
    {
    }

    /**
     * Returns the name of the scope type matching the scope bits exactly, or null.
     */
    protected String nameFrom (PermissionsList.ScopeType [] types)
    {
        for (int i=0; i<types.length; i++) {
            // Only an exact match counts, so scope bits combining two types give null.
            if (types [i].getBits () == scopeBits)
                return types [i].name;
        }
        return null;
    }

    /**
     * Shown in the principals list.
     */
    public String toString ()
    { return principal.getName (); }
}
