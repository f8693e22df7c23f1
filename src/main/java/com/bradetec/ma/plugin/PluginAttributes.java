package com.bradetec.ma.plugin;

import com.bradetec.mf.common.runtime.IState;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * This is a place to store attributes for instances of IAbstractPlugin
 */
public class PluginAttributes
{
    public static final String TYPE = "TYPE";
    public static final String CONFIG_VERSION = "CONFIG_VERSION";
    public static final String PRODUCT_VERSION = "PRODUCT_VERSION";
    public static final String PRODUCT_VERSIONS = "PRODUCT_VERSIONS";
    public static final String DISPLAY_TYPE = "DISPLAY_TYPE";
    public static final String PLUGIN_REVISION = "PLUGIN_REVISION";
    
    public static final String IS_TEMPLATABLE = "TEMPLATABLE";
    public static final String IS_CREATABLE = "CREATABLE";
    public static final String IS_SYSTEM = "SYSTEM";
    public static final String IS_CHILD_BEARING = "CHILD_BEARING";
    public static final String IS_COMPONENT = "COMPONENT";
    public static final String IS_RELOADABLE = "RELOADABLE";
    public static final String STATE = "STATE";
    public static final String IS_STATEABLE = "STATEABLE";
    public static final String IS_RUNTIME_ROOT = "RUNTIME_ROOT";
    public static final String MBEAN_INFO = "MBEAN_INFO";
    public static final String METRIC_INFO = "METRIC_INFO";
    public static final String IS_DYNAMIC_RUNTIME = "DYNAMIC_RUNTIME";


    public static final String IS_UPGRADEABLE = "UPGRADEABLE";

    public static final String PRODUCT_FAMILY_ID = "PRODUCT_FAMILY_ID";

    /**
     * It is used to know if the Configuration represent by the ConfigPlugin is primary
     * or secondary. It makes sense that there is only one primary configuration active
     * at a given moment. Being primary, the server know where to find configuration
     * information (which components to create and how)
     */
    public static final String PRIMARY_CONFIGURATION = "PRIMARY_CONFIGURATION";

    /**
     * Lookups fall back to the parent, and local entries override it; the parent is never written.
     */
    private PluginAttributes m_parent;
    private HashMap          m_map;


    /**
     * Creates an empty root AbstractPluginAttributes
     */
    public PluginAttributes()
    {
        this( null );
    }

    /**
	 * Creates a new PluginAttributes using the supplied parent
	 * @param parent the PluginAttributes that this one should delegate to
	 */
	public PluginAttributes( PluginAttributes parent )
	{
	    // The single-argument constructor gives each instance its own empty map.
	    this( parent, new HashMap() );
	}

	/**
	 * Creates a new PluginAttributes using the supplied parent
	 * @param parent the PluginAttributes that this one should delegate to
	 */
	public PluginAttributes( PluginAttributes parent, Object[][] initMap )
	{
	    this( parent );

	    // Pairs in initMap are added after the map is created, so they become local entries.
	    this.put(initMap);
	}


	/**
	 * Creates a new PluginAttributes using the supplied parent and data
	 * @param parent the PluginAttributes that this one should delegate to
	 * @param data the PluginAttributes data
	 */
	public PluginAttributes( PluginAttributes parent, HashMap data )
	{
		m_parent = parent;
		// The given map is used directly, so later changes to it show up in these attributes.
		m_map = data;
	}


	/**
	 * Gets the value associated with the supplied key
	 * @param key the key
	 * @return the value or null if nothing associated with that key
	 */
	public Object get( String key )
	{
        Object rval = null;
		if( hasParent() )
		{
		    // The parent is asked first so that a local entry, checked next, replaces its value.
		    rval = getParent().get( key );
		}

		if( m_map.containsKey( key ) )
		{
		    // A local key mapped to null still wins, hiding the parent's value with null.
		    rval = m_map.get( key );
		}

		return rval;
	}

	/**
	 * Sets a value for a key
	 * @param key key name
	 * @param value the value
	 */
	public void set( String key, Object value )
	{
		m_map.put( key, value );
	}

	/**
	 * Retrieves the set of all keys in this and any parents
	 * @return the Set of all keys
	 */
	public Set keySet()
	{
	    return keySet( true );
	}

	/**
	 * Retrieves the set of all keys in this and possibly any parents
	 * @return the Set of all keys
	 */
	public Set keySet( boolean delegate )
	{
		Set keySet = null;

	    if( delegate )
	    {
	        if( hasParent() )
	        {
	            // A parent brings a fresh union set; without one the live local key set is
	            // returned, so removing from it changes this map.
	            keySet = new HashSet( getParent().keySet( delegate ) );
	            keySet.addAll( m_map.keySet() );
	        }
	        else
	        {
	            keySet = m_map.keySet();
	        }
	    }
	    else
	    {
	        keySet = m_map.keySet();
	    }

		return keySet;
	}

	/**
	 *
	 * @param key key name
	 * @return true if key is associated with a value in here or parents else false
	 */
	public boolean containsKey( String key )
	{
		// Counts keys from parents too; a key held only by the parent is reported present.
		return keySet().contains( key );
	}


	/**
	 * @return the number of key value pairs here and in parents
	 */
	public int size()
	{
		// Keys shared with a parent count once, since the union is a set.
		return keySet().size();
	}

	/**
	 * @return true if that are no key value pairs here or in parents
	 */
	public boolean isEmpty()
	{
		return keySet().isEmpty();
	}

	/**
	 * Copies into here all key value pairs from the supplied PluginAttributes
	 * @param attributes
	 */
	public void put( PluginAttributes attributes )
	{
	    if( attributes != null )
	    {
			// Copies the effective values, parent ones included, into this local map.
			for ( Iterator i = attributes.keySet().iterator(); i.hasNext(); )
			{
				String key = (String)i.next();
				set( key, attributes.get( key ) );
			}
		}
	}

	/**
	 * Copies into here all key value pairs from the supplied Map
	 * @param map
	 */
	public void put( Map map )
	{
	    if( map != null )
	    {
	        // Only the local map changes; an existing key gets the new value.
	        m_map.putAll( map );
	    }
	}

    /**
     * Copies into here all key value pairs from the supplied Map doesn't keys in <code>keys</code> array
     * @param map
     */
    public void put( Map map, String[] keys )
    {
        put( m_map, map, keys );
    }

	/**
	 * Copies into first map all key value pairs from the second map but doesn't keys in <code>keys</code> array
	 * @param map
	 */
	public static Map put( Map thisMap,  Map map, String[] keys )
	{
	    if( (thisMap != null) && (map != null))
	    {
	        for( Iterator i = map.keySet().iterator(); i.hasNext(); )
	        {
	            String key = (String)i.next();
	            
	            boolean founded = false;
	            if (keys != null)
	            { //-- check if this key exist in keys list
	                for (int j=0; j<keys.length; j++)
	                {
	                    // Matches by identity or equals, so a null in keys excludes a null key.
	                    if (keys[j] == key || (keys[j] != null && keys[j].equals(key)))
	                    {
	                        founded = true;
	                        break;
	                    }
	                }
	            }
	                
	            if (!founded) // don't copy values with keys in keys list
	            { 
	            	thisMap.put( key, map.get(key) );
	            }
	        }
	    }
	    
	    // Returns thisMap itself for chaining; nothing is copied if either map is null.
	    return thisMap;
	}

	
    /**
     * Copies into here all key value pairs from the supplied array of KeyValue pairs
     * @param initMap array of keys and values
     */
    public void put( Object[][] initMap )
    {
        if( initMap != null )
        {
            for( int i=0; i < initMap.length; i++ )
            {
                // Rows that are null or not exactly two long are skipped silently.
                Object[] nameValuePair = initMap[i];
                //--- Make sure it's in name value pair if it's only 2 elements
                if( (nameValuePair != null) && ( nameValuePair.length == 2 ) )
                {
                    // The key is the first element's toString, so non-string keys are stored as
                    // text; a null key throws.
                    String sKey = nameValuePair[0].toString();
                    Object objValue = nameValuePair[1];
                    this.set( sKey, objValue );
                }
            }
        }
    }

	/**
	 * @return true if this has a parent AbstractPluginAttributes
	 */
	protected boolean hasParent()
	{
		return getParent() != null;
	}

	/**
	 * @return the parent AbstractPluginAttributes
	 */
	public PluginAttributes getParent()
	{
		return m_parent;
	}

	/**
	 * @param parent the parent AbstractPluginAttributes
	 */
	protected void setParent( PluginAttributes parent )
	{
		m_parent = parent;
	}

	/**
	 * Displays the attributes held directly by this instance
	 * @return the String representation
	 */
	public String toString()
	{
		StringBuffer buffer = new StringBuffer();

		// Only local entries are printed; values from parents are not.
		for ( Iterator iter = m_map.keySet().iterator(); iter.hasNext(); )
		{
			String key = (String)iter.next();

			if( buffer.length() > 0 )
			{
				buffer.append(", ");
			}

			buffer.append(key).append('=').append( toString( m_map.get( key ) ) );
		}
		return buffer.toString();
	}

	private String formatStringArray( String[] array )
	{
		StringBuffer buffer = new StringBuffer();

		for( int i=0; i < array.length; i++ )
		{
			if( buffer.length() > 0 )
			{
				buffer.append(", ");
			}
			buffer.append( array[i] );
		}

		return buffer.toString();
	}

	public String toString( Object object )
	{
		// Types other than String[], IState, String and Boolean, including null, print as "?".
		String sString = "?";

		if( object instanceof String[] )
		{
			sString = formatStringArray( (String[])object );
		}
		else if( object instanceof IState)
		{
			sString = ((IState)object).getStateString();
		}
		else if( object instanceof String )
		{
			sString = (String)object;
		}
		else if( object instanceof Boolean )
		{
			sString = object.toString();
		}
		return sString;
	}


	public boolean getBooleanValue( String key )
	{
        // The value must be a Boolean or null; another type throws ClassCastException; missing
        // means false.
        Boolean isTrue = (Boolean)get( key );

        boolean bTemp = false;
        if( isTrue != null )
        {
            bTemp = isTrue.booleanValue();
        }

	    return bTemp;

	}

	public String getType()
	{
		return (String)get( TYPE );
	}

    public String getDisplayType()
    {
        return (String)get( DISPLAY_TYPE );
    }


	public String getConfigVersion()
	{
		return (String)get( CONFIG_VERSION );
	}

	public String getProductVersion()
	{
		return (String)get( PRODUCT_VERSION );
	}

	public String[] getProductVersions()
	{
		return (String[])get( PRODUCT_VERSIONS );
	}

	public String getProductVersionsString()
	{
		// Throws NullPointerException when PRODUCT_VERSIONS is unset.
		return formatStringArray( getProductVersions() );
	}
	
    public String getProductFamilyId()
    {
        return (String)get( PRODUCT_FAMILY_ID );
    }
    
    /**
     * Can be used for some plugins to distinguish different revisions of manager.
     * @return
     */
    public String getPluginRevision()
    {
        return (String)get( PLUGIN_REVISION );
    }	

	public String getConfigProductVersion()
	{
		String sBsVersion = getConfigVersion();
		String sProductVersion = getProductVersion();

		// Null only when both versions are missing; one missing shows "Unknown", e.g. "8.0
		// (Unknown)".
		if( (sProductVersion == null) && (sBsVersion == null) )
		{
		    return null;
		}

		if( sProductVersion == null )
		{
		    sProductVersion = "Unknown";
		}
		if( sBsVersion == null )
		{
		    sBsVersion = "Unknown";
		}

		return sProductVersion + " (" + sBsVersion + ")";
	}

	public boolean isTemplatable()
	{
	    return getBooleanValue( IS_TEMPLATABLE );
	}

	public boolean isCreatable()
	{
		return getBooleanValue( IS_CREATABLE );
	}

	public boolean isUpgradeable()
	{
	    return getBooleanValue( IS_UPGRADEABLE );
	}

	public boolean isSystem()
	{
		boolean isSystem = false;

		// SYSTEM is read as the String "true", unlike the other flags which are Booleans; a
		// Boolean value here throws ClassCastException.
		String sIsSystem = (String)get( IS_SYSTEM );
		if( sIsSystem != null )
		{
		    isSystem = sIsSystem.equals("true");
		}

		return isSystem;
	}

	public boolean isChildBearing()
	{
		return getBooleanValue( IS_CHILD_BEARING );
	}

    public IState getState()
    {
        return (IState)get( STATE );
    }

    public void setState( IState state )
    {
        set( STATE, state );
    }

    public boolean isStateable()
    {
        return getBooleanValue( IS_STATEABLE );
    }

    public boolean isRuntimeRoot()
    {
        return getBooleanValue( IS_RUNTIME_ROOT );
    }

	public boolean isReloadable()
	{
		return getBooleanValue( IS_RELOADABLE );
	}
	
	public boolean isComponent()
	{
		return getBooleanValue( IS_COMPONENT );
	}

    public boolean isDynamicRuntime()
    {
        return getBooleanValue( IS_DYNAMIC_RUNTIME );   
    }
    
    /**
     * It is used to know if the Configuration represent by the ConfigPlugin is primary
     * or secondary. It makes sense that there is only one primary configuration active
     * at a given moment. Being primary, the server know where to find configuration
     * information (which components to create and how)
     */
    public boolean isPrimaryConfiguration()
    {
        return getBooleanValue( PRIMARY_CONFIGURATION );
    }
    
    
}
