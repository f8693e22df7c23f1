package com.bradetec.ma.plugin;

import com.bradetec.ma.gui.MgmtConsole;
import com.bradetec.ma.gui.domain.DomainConnectionModel;
import com.bradetec.ma.gui.util.Helper;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.StringTokenizer;

/**
 * Class loader for plugin classpaths. Unless MgmtConsole.LOCAL_CLASSES is set, it searches its own
 * URLs before asking the parent.
 */
public class PluginClassLoader extends URLClassLoader
{
    /**
     *  Constructer.
     */
    public PluginClassLoader( String classpath, DomainConnectionModel connectionModel ) throws Exception
    {
        // NOTE: work around for super must be first so construct empty, buildURLS calls addURL.
        super(new URL[] {});
        buildURLs(classpath, connectionModel);
    }

    /**
     * Splits the classpath on ';'. For example, "a.jar;lib/classes" gives two entries, and empty
     * tokens between separators are skipped. Jars accepted by PluginJarFile.isValidFile are
     * registered in JarFileCache and added by their URL; any other entry is added as a plain file
     * URL.
     */
    public void buildURLs(String classpath, DomainConnectionModel connectionModel) throws Exception
    {
        Helper.logDebugMessage("Creating PluginClassLoader for " + classpath);
        StringTokenizer st = new StringTokenizer(classpath, ";");
        while( st.hasMoreTokens() )
        {
            String pathname = st.nextToken();
            if( PluginJarFile.isValidFile(pathname) )
            {
                // add jarfile to our cache and then URL
                PluginJarFile jarFile = new PluginJarFile(pathname, connectionModel);
                JarFileCache.add(jarFile);
                // A path listed twice adds only one URL, but the jar is still added to
                // JarFileCache each time.
                if( !isURLPresent(jarFile.toURL()) )
                {
                    addURL(jarFile.toURL());
                }
            }
            else
            {
                File fCP = new File(pathname);
                if( !isURLPresent(fCP.toURL()) )
                {
                    addURL(fCP.toURL());
                }
            }
            
            Helper.logDebugMessage("Load of plugin from '" + pathname + "' complete.");
        }
    }

    /**
     * Linear scan of the URLs added so far; null entries are ignored.
     */
    private boolean isURLPresent( URL url )
    {
    	boolean result = false;
    	URL[] urls = getURLs();
    	for( int i = 0; i < urls.length; i++ )
    	{
    		if( urls[i] != null && urls[i].equals(url) )
    		{
    			result = true;
    			break;
    		}
    	}
    	return result;
    }

    /**
     *  Loads classes from the plugin classpath before deferring to the parent.
     *
     *  @param name
     *  @param resolve
     *  @return the class
     */
    public Class loadClass( String name, boolean resolve ) throws ClassNotFoundException
    {
        // when set, all classes go through the standard parent-first lookup
        if( MgmtConsole.LOCAL_CLASSES )
        {
            return super.loadClass(name, resolve);
        }
        
        // default to null
        Class result = null;

        // first check to see if already loaded
        Class loadedClass = findLoadedClass(name);
        // Returning the already defined class is required, because defining the same name twice in
        // one loader throws LinkageError.
        if( loadedClass != null )
        {
            // it was found so return it.
            if ( resolve )
            {
                resolveClass(loadedClass);
            }
            return loadedClass;
        }

        // not loaded, now we must check to see if in our classloaders
        // NOTE: this requires that the classes in the plugin classpath are resolved before the 
        //       apps tools so when can only use the apps tools if classes aren't in the plugin
        //       classpath.
        try
        {
            // Child-first lookup: a class present in both the plugin classpath and the parent is
            // taken from the plugin classpath.
            Class findClass = findClass(name);
            if( findClass != null )
            {
                // it was found so return it
                if ( resolve )
                {
                    resolveClass(findClass);
                }
                return findClass;
            }
        }
        catch( ClassNotFoundException e )
        {
            // not in the plugin classpath
        }
        
        // not found so defer
        return super.loadClass(name, resolve);
    }
}
