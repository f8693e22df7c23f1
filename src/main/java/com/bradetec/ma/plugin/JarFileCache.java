package com.bradetec.ma.plugin;

import com.bradetec.ma.gui.MgmtConsole;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

public class JarFileCache
{
   
    /**
     * Created lazily by getInstance; all static methods go through the one instance.
     */
    private static JarFileCache m_cache = null;

    /**
     * A collection of the jar files that are cached for this application
     */
    protected Collection m_colJarFiles = Collections.synchronizedCollection( new ArrayList() );

    /**
     * The path where all the jars are cached
     */
    protected String m_strCachePath;

    /**
     *  Don't allow instantiation by anyone other that this class
     */
    protected JarFileCache( )
    {
        //--- Setup the path of the cache file
        m_strCachePath = System.getProperty("user.dir") + File.separator + "smc_cache";
    }

    /**
     * Synchronized so concurrent first calls create only one cache.
     */
    public static synchronized JarFileCache getInstance( )
    {
        if( m_cache == null )
            m_cache = new JarFileCache();

        return m_cache;
    }
    
    public static String getCachePath( )
    {
        return getInstance().m_strCachePath;
    }

    /**
     * Adds the given PluginJarFile to the global cache.  Will either cache if first time or checks to see if
     * a new one should be cached.
     * @param jar The jar that should be added to the cache
     */
    public static void add( PluginJarFile jar )
    {
        //--- Add it to the cache collection
        getInstance().m_colJarFiles.add( jar );

        //--- Cache the file on this machine
        //    First determine if it needs to be cached at all.
        //    Could be cached from last time SMC was ran
        try
        {
            // Jars already cached are written again only when needsUpdating reports a newer copy;
            // uncached jars are always written.
            boolean bShouldCache = true;
            if( jar.isCached() )
                bShouldCache = jar.needsUpdating();
    
            if( bShouldCache == true )
                jar.cacheFile();
        }
        catch( Exception e )
        {
            // The jar stays in the collection even when caching fails; the failure is reported to
            // the console.
            MgmtConsole.getMgmtConsole().notifyMessage(
                MgmtConsole.getMgmtConsole(), 
                3,
                "Could not load " + jar.getRelativePath()+" from DS." ,
                e,
                true);
        }
    }

    public static void remove( PluginJarFile jar )
    {
        // Removes only the collection entry; any file written to the cache path stays.
        getInstance().m_colJarFiles.remove( jar );
    }
}
