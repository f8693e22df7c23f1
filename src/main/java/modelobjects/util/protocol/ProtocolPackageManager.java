package modelobjects.util.protocol;

import modelobjects.util.protocol.classpath.Handler;

//--............................................................................

/**
 *
 * Utility for managing the java.protocol.handler.pkgs system property.
 *
 */
public class ProtocolPackageManager { 

    //--------------------------------------------------------------------------
    // Public
    //--------------------------------------------------------------------------

    /**
     * Install our protocol handlers globally.
     */
    public static void install() {
        // Handler for the classpath protocol.
        addProtocolPackage("modelobjects.util.protocol");
    }
    
    //--------------------------------------------------------------------------
    // Private
    //--------------------------------------------------------------------------

    // The java property that identifies protocol handler packages
    public static final String protocolProperty = "java.protocol.handler.pkgs";

    // Unused reference to the classpath protocol handler type
    public Handler ignore = null;
    
    /**
     * Add a package prefix to Javas list of prefixes for package names which
     * are interpreted as containing protocol handlers, unless it is
     * already present.  Entries in the list are separated by '|'.
     */
    public static void addProtocolPackage(String vendorPkg) {
        // The check makes repeated install() calls leave the property unchanged instead of
        // appending duplicates.
        if (protocolPackageDefined(vendorPkg))
            return;
        String oldProtocol = System.getProperty(protocolProperty);
        // Example: an existing value "a.b" becomes "a.b|modelobjects.util.protocol"; an unset
        // property becomes just the new prefix.
        String newProtocol = oldProtocol == null ? vendorPkg :
                oldProtocol + '|' + vendorPkg;
        // The property is read when a URL for an unknown protocol is first created, so handlers
        // added after that point may be ignored.
        System.setProperty (protocolProperty, newProtocol);
    }
    
    /**
     * Test if string is a protocol package currently defined.
     * @param vendorPkg The name of a protocol package of the 
     * java.protocol.handler.pkgs system property.
     */
    public static boolean protocolPackageDefined (String vendorPkg) {
        // Splits the property on '|' and compares whole entries, so a prefix that is only a
        // substring of an entry does not match.
        String property = System.getProperty(protocolProperty);
        if (property == null) return false;
        int len = property.length();
        for (int i=0; i < len; ) {
            int j = property.indexOf('|', i);
            // The last entry has no trailing separator, so the end of the string closes it.
            if (j == -1) j = len;
            if (vendorPkg.equals(property.substring(i,j)))
                return true;
            // Skips past the separator; an empty entry between "||" is compared as "" and simply
            // fails to match.
            i = j + 1;
        }
        return false;
    }
    
}
