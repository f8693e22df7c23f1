package com.bradetec.ma.gui.util;

import com.bradetec.ma.gui.MgmtConsole;

import java.net.URL;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * 
 * Provides access to resources: external resources (defined in prefixed Resource Bundles) and internal resources (like icons, images)
 * 
 */

public class ResourceManager
{

    private static final String RES_BASE = "com.bradetec.";
    private static final String RES_NAME = ".resrc";

    public static final char SEPARATOR = '/';
    
    public static final String KEY_CONFIG = "config";
    public static final String KEY_RUNTIME = "runtime";
    public static final String KEY_LABEL = "label";
    public static final String KEY_UNIT = "unit";
    public static final String KEY_LIST = "list";
    
    private static Class         thisClass     = ResourceManager.class;

	/**
     * Returns the Object for the specified key; recursively searches the class hierarchy
     * 
     * @param owner
     * @param keyChunks
     */
    public static Object getObject(Class owner, Object[] keyChunks)
    {
        return getObject(owner, buildKey(keyChunks));
    }

    /**
     * Returns the Object for the specified key; recursively searches the class hierarchy
     * 
     * @param owner
     * @param key
     */
    public static Object getObject(Class owner, Object key)
    {    	
    	// Lookup walks the base names in order and stops at the first bundle that yields a value,
    	// so a key in a subclass's package bundle shadows the same key higher up.
    	Object res = null;
    	String[] baseNames = getBaseNames(owner);
    	Exception ex = null;
    	
    	for(int i=0; res==null && i<baseNames.length; ++i)
    	{
	        try
	        {
	        	ResourceBundle rb = ResourceBundle.getBundle(baseNames[i] + RES_NAME, Locale.getDefault(), owner.getClassLoader());	        	
	            // A null key is passed on as null, which ResourceBundle rejects with an exception
	            // that is not caught here.
	            res = rb.getObject(key == null ? null : key.toString());	            
	        }
        	catch(MissingResourceException ex2)
	        {
	        	// Only the first failure is kept, so the debug message names the most specific
	        	// bundle or key that was missing.
	        	if(ex == null) ex = ex2; 
	        }
    	}
    	
    	// A miss is reported only in developer mode and never thrown; callers must handle a null
    	// result.
    	if(res == null && ex!=null) debugErrorOutput(ex.getMessage());
        
        return res;
    }
    
    /**
     * Returns the String for the specified key; recursively searches the class hierarchy
     * 
     * @param owner
     * @param keyChunks
     */
    public static String getString(Class owner, Object[] keyChunks)
    {
        return getString(owner, buildKey(keyChunks));
    }

    /**
     * Returns the String for the specified key; recursively searches the class hierarchy
     * 
     * @param owner
     * @param key
     */
    public static String getString(Class owner, Object key)
    {        
    	String res = null;
    	String[] baseNames = getBaseNames(owner);
    	Exception ex = null;
    	
    	for(int i=0; res==null && i<baseNames.length; ++i)
    	{
	        try
	        {
	        	ResourceBundle rb = ResourceBundle.getBundle(baseNames[i] + RES_NAME, Locale.getDefault(), owner.getClassLoader());	        	
	            res = rb.getString(key == null ? null : key.toString());	            
	        }
        	catch(MissingResourceException ex2)
	        {
	        	if(ex == null) ex = ex2; 
	        }
    	}
    	
    	// Same rule as getObject: a missing key gives null, not an exception.
    	if(res == null && ex!=null) debugErrorOutput(ex.getMessage());
        
        return res;
    }

    /**
     * Returns an array of String for the specified key; 
     * 
     * @param owner
     * @param keyChunks
     */
    public static String[] getStringArray(Class owner, Object[] keyChunks)
    {
        return getStringArray(owner, buildKey(keyChunks));
    }

    /**
     * Returns the String array for the specified key; recursively searches the class hierarchy
     * 
     * @param owner
     * @param key
     */
    public static String[] getStringArray(Class owner, String key)
    {        
    	String[] res = null;
    	String[] baseNames = getBaseNames(owner);
    	Exception ex = null;
    	
    	for(int i=0; res==null && i<baseNames.length; ++i)
    	{
	        try
	        {
	        	ResourceBundle rb = ResourceBundle.getBundle(baseNames[i] + RES_NAME, Locale.getDefault(), owner.getClassLoader());	        	
	            res = rb.getStringArray(key);	            
	        }
        	catch(MissingResourceException ex2)
	        {
	        	if(ex == null) ex = ex2; 
	        }
    	}
    	
    	if(res == null && ex!=null) debugErrorOutput(ex.getMessage());

        // Never returns null; a missing key gives an empty array, so callers can iterate without
        // checking.
        return res != null ? res : new String[0];
    }

	/**
	 * Creates a MessageFormat with the given pattern (specified by the key) and
	 * uses it to format the given arguments.
	 * 
	 * @param owner
	 * @param keyChunks
	 * @param arguments
	 */
	public static Object getMessage(Class owner, Object[] keyChunks, Object[] arguments)
	{
		return getMessage(owner, buildKey(keyChunks), arguments);
	}

	/**
	 * Creates a MessageFormat with the given pattern (specified by the key) and
	 * uses it to format the given arguments.
	 * 
	 * @param owner
	 * @param key
	 * @param arguments
	 */
	public static String getMessage(Class owner, Object key, Object[] arguments)
	{
		// The cast throws ClassCastException if the key maps to a non-String object in a bundle.
		String pattern = (String) getObject(owner, key);
		// A missing pattern gives null instead of a formatted message.
		return pattern != null ? new MessageFormat(pattern).format(arguments) : null;
	}
    
	/**
     * Returns the Icon associated with the specified key; recursively searches the class hierarchy
     * 
     * @param owner
     * @param keyChunks
     */
    public static Object getIcon(Class owner, Object[] keyChunks)
    {
    	return getIcon(owner, buildKey(keyChunks));
    }
    
    /**
     * Returns the Icon for the specified key; recursively searches the class hierarchy
     * @param key
     * @param owner
     */
    public static Icon getIcon(Class owner, Object key)
    {
        return getIcon(owner, key, getBaseNames(owner),"image");
    }
    
    /**
     * Returns the configuration type icon for the specified key
     * @param key
     */
    public static Icon getTypeIcon(Object key)
    {   	
    	return getTypeIcon(thisClass ,key);    	
    }
    
    /**
     * Returns the configuration type icon for the specified key
     * @param key
     */
    public static Icon getTypeIcon(Class owner, Object key)
    {   	
    	Icon ic = getIcon(owner, key, new String[]{"com.bradetec.ma.gui"}, "image/type");    	
    	// Falls back to the "Unknown" icon, the name used for a null key, when no icon exists for
    	// this type.
    	if(ic == null) ic = getIcon(owner, null, new String[]{"com.bradetec.ma.gui"}, "image/type");    	
        return ic;
    }
    
    /**
     * Returns the Icon for the specified key from the given base names
     * @param key
     */
    protected static Icon getIcon(Object key, String[] baseNames, String path)
    {
    	return getIcon(thisClass, key, baseNames, path);
    }

    /**
     * Returns the icon for the specified key from the given base names
     * @param key
     */
    protected static Icon getIcon(Class owner, Object key, String[] baseNames, String path)
    {
        ImageIcon res = null;
        
        String ex = null;
        for(int i=0; res == null && i < baseNames.length; ++i)
        {
            // A null key resolves to the file "Unknown.gif" under the given path.
            String k = (key != null) ?  key.toString() : "Unknown";
            try
            {
                StringBuffer subPath = new StringBuffer();
                // For base "com.bradetec.ma.gui", path "image/type" and key "queue", the resource
                // is "com/bradetec/ma/gui/image/type/queue.gif".
                subPath.append(baseNames[i].replace('.', SEPARATOR));
                subPath.append(SEPARATOR);
                subPath.append(path);
                subPath.append(SEPARATOR);
                subPath.append(k);
                subPath.append(".gif");
                URL path2 = owner.getClassLoader().getResource(subPath.toString());
                // A missing resource gives a null URL, and the ImageIcon(URL) constructor throws
                // on it; the catch turns that into a try of the next base name.
                res = new ImageIcon(path2);
            }
            catch (Exception e) {
                // Only the first failing base name is logged, and only when no base name yields an
                // icon.
                if(ex == null) ex = "Resource error: could not load type icon <" + baseNames[i] + "." + k + ">";
            }
        }   
        
        if(res == null && ex!=null) Helper.logDebugMessage(ex);
        
        return res;
    }
    
    /**
     * Returns a new array with the prefix followed by the elements of the given array
	 * @param array
	 * @param prefix
	 */
	public static Object[] prefixArray(Object[] array, Object prefix)
	{
		// The result is one longer than the input, with the prefix at index 0; a null array
		// throws.
		Object[] arr = new Object[array.length+1];
		arr[0]=prefix;
		for(int i=0; i<array.length; ++i)
			arr[i+1]=array[i];
		return arr;
	}

	private static void debugErrorOutput(String s)
	{
		if(MgmtConsole.DEVELOPER_MODE)
				Helper.logDebugMessage(s);
	}

	protected static String buildKey(Object[] keyChunks)
	{
		StringBuffer sb = new StringBuffer();
		for(int i=0; i<keyChunks.length; ++i)
		{
		    // Null, empty and all-blank chunks are skipped, so {"a", null, " ", "b"} builds "a.b".
		    if(keyChunks[i] == null) continue;           	
			String chunk = keyChunks[i].toString().trim();
			if(chunk!=null && chunk.length()>0)
    		{
    			// No dot is added after a chunk that already ends in one, so {"a.", "b"} gives
    			// "a.b", not "a..b".
    			if(sb.length()>0 &&  sb.charAt(sb.length()-1) != '.')  sb.append('.');
    			sb.append(chunk);
    		}
		}
		return sb.toString();
	}
	
	protected static String getBaseName(Class owner)
	{
	    // getPackage() can return null, for example for a class in the default package, which
	    // would throw here.
	    String pkg = owner.getPackage().getName();
	    String name = pkg;
        // Keeps only the first segment after "com.bradetec.": "com.bradetec.ma.gui.util" becomes
        // "com.bradetec.ma", then ".gui" is appended. A package with nothing after that segment,
        // such as "com.bradetec.ma", makes indexOf return -1 and substring throw.
        if(pkg.startsWith(RES_BASE)) // reduce package name
            name = pkg.substring(0, pkg.indexOf('.', RES_BASE.length()+1));
        name += ".gui";
        return name;
	}
	
	/**
	 * Returns distinct base names ordered from the owner up through its superclasses, which is the
	 * order the lookups above search in.
	 */
	protected static String[] getBaseNames(Class owner)
	{
		ArrayList bases = new ArrayList();
		Class c = owner;
		Class previous = null;
		while(c != null)
		{
		    String name = getBaseName(c);
		
		    if(!bases.contains(name))
		        bases.add(name);
		    
		    previous = c;
			c = c.getSuperclass();
			// The walk stops at the first superclass outside "com.bradetec.", so framework classes
			// such as Swing ancestors add no base names.
			if(previous.getName().startsWith(RES_BASE) && (c != null && !c.getName().startsWith(RES_BASE)))
			    c = null;
		}		
		String[] names = new String[bases.size()];	
		bases.toArray(names);
		return names;
	}
};
