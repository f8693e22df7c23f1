/*
 * Loads a remote domain's library of plugin factories, tools, editors and tool extensions into an
 * MFLibraryMap, and holds the runtime and config contexts that plugins use. create() connects
 * through the DomainConnectionModel, builds both contexts, then reads four directory folders in a
 * fixed order, with tool extensions last; extensions are instantiated and handed this context.
 * Each entry names a class and an optional classpath: a non-empty classpath gets a new
 * PluginClassLoader for that entry alone, otherwise the loader of this class is used. destroy()
 * raises a flag that every loading loop checks before each entry, and drops the workspace, library
 * and both contexts.
 */
package com.bradetec.ma.plugin;

import com.bradetec.ma.gui.MgmtConsole;
import com.bradetec.ma.gui.WorkspaceWindow;
import com.bradetec.ma.gui.domain.DomainConnectionModel;
import com.bradetec.ma.gui.util.Helper;
import com.bradetec.mf.common.IDirectoryAdminService;
import com.bradetec.mf.common.config.query.AttributeName;
import com.bradetec.mf.common.dirconfig.IDirElement;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.StringTokenizer;

public class PluginContext implements IPluginContext
{
    // some type constants for searching for factorys in the config store
    private static final String ELEMENT_ID_JMS = "JMS";
    private static final String ELEMENT_ID_SOAP = "SOAP";
    private static final String ELEMENT_ID_DIRECT = "DIRECT";
    
    // the MF_LIBRARY locations
    private static final String MF_LIBRARY_BASE = "/_MFLibrary/";
    private static final String MF_LIBRARY_PLUGINS = new String(MF_LIBRARY_BASE) + "plugins";
    private static final String MF_LIBRARY_TOOLS = new String(MF_LIBRARY_BASE) + "tools";
    private static final String MF_LIBRARY_EDITORS = new String(MF_LIBRARY_BASE) + "editors";
    private static final String MF_LIBRARY_EXTENSIONS = new String(MF_LIBRARY_BASE) + "extensions";
    
    // the MF_LIBRARY plugin attribute names
    private static final AttributeName AN_PLUGIN_CONFIG = new AttributeName("CONFIG_PLUGIN_FACTORY_CLASS");
    private static final AttributeName AN_PLUGIN_RUNTIME = new AttributeName("RUNTIME_PLUGIN_FACTORY_CLASS");
    private static final AttributeName AN_PLUGIN_CLASSPATH = new AttributeName("PLUGIN_FACTORY_CLASSPATH");
    
    // the MF_LIBRARY tool attribute names
    private static final AttributeName AN_TOOL_NAME = new AttributeName("NAME");
    private static final AttributeName AN_TOOL_DESC = new AttributeName("DESCRIPTION");
    private static final AttributeName AN_TOOL_CLASS = new AttributeName("CLASS");
    private static final AttributeName AN_TOOL_CLASSPATH = new AttributeName("CLASSPATH");
    private static final AttributeName AN_TOOL_APP = new AttributeName("APP");
    private static final AttributeName AN_TOOL_CONFIGURE = new AttributeName("CONFIGURE");
    
    // the MF_LIBRARY editor attribute names
    private static final AttributeName AN_EDITOR_EXTENSION = new AttributeName("EXTENSION");
    private static final AttributeName AN_EDITOR_DESC = new AttributeName("DESCRIPTION");
    private static final AttributeName AN_EDITOR_CLASS = new AttributeName("CLASS");
    private static final AttributeName AN_EDITOR_CLASSPATH = new AttributeName("CLASSPATH");
    
    // the MF_LIBRARY tool extension attribute names
    private static final AttributeName AN_TOOL_EXTENSION_DESC = new AttributeName("DESCRIPTION");
    private static final AttributeName AN_TOOL_EXTENSION_CLASSNAME = new AttributeName("CLASSNAME");
    private static final AttributeName AN_TOOL_EXTENSION_CLASSPATH = new AttributeName("CLASSPATH");
    
    /**
     * Set by destroy() and never cleared, so once destroyed, a later create() still connects but
     * then returns before building anything.
     */
    private boolean m_destroy = false;
    private IRuntimeContext m_runtimeContext;
    private IConfigContext m_configContext;
    private DomainConnectionModel m_connectionInfo;
    private WorkspaceWindow m_workspace;
    /**
     * Filled by the init methods during create(); destroy() replaces it with null.
     */
    private MFLibraryMap m_library = new MFLibraryMap();
    
    public PluginContext( DomainConnectionModel connectionInfo )
    {
        m_connectionInfo = connectionInfo;
    }

    /* (non-Javadoc)
     * @see com.bradetec.ma.plugin.IPluginContext#getConfigContext()
     */
    public IConfigContext getConfigContext()
    {
        return m_configContext;
    }

    /* (non-Javadoc)
     * @see com.bradetec.ma.plugin.IPluginContext#getRuntimeContext()
     */
    public IRuntimeContext getRuntimeContext()
    {
        return m_runtimeContext;
    }
    
    /* (non-Javadoc)
     * @see com.bradetec.ma.plugin.IPluginContext#getConnectionInfo()
     */
    public DomainConnectionModel getConnectionInfo()
    {
        return m_connectionInfo;
    }
    
    /* (non-Javadoc)
     * @see com.bradetec.ma.plugin.IPluginContext#getMgmtConsole()
     */
    public MgmtConsole getMgmtConsole()
    {
        // Returns the console from its static accessor, so every context reports to the same
        // console.
        return MgmtConsole.getMgmtConsole();
    }
    
    /* (non-Javadoc)
     * @see com.bradetec.ma.plugin.IPluginContext#getLibrary()
     */
    public MFLibraryMap getLibrary()
    {
        return m_library;
    }
    
    /* (non-Javadoc)
     * @see com.bradetec.ma.plugin.IPluginContext#getWorkspace()
     */
    public WorkspaceWindow getWorkspace()
    {
        return m_workspace;
    }
    
    /* (non-Javadoc)
     * @see com.bradetec.ma.plugin.IPluginContext#setWorkspace(com.bradetec.ma.gui.WorkspaceWindow)
     */
    public void setWorkspace(WorkspaceWindow workspace)
    {
        m_workspace = workspace;
    }
    
    /* (non-Javadoc)
     * @see com.bradetec.ma.plugin.IPluginContext#create()
     */
    public void create() throws Exception
    {
        // make sure we're connected
        m_connectionInfo.connect();
        // The check comes after connect(), so a context destroyed beforehand still connects but
        // loads nothing.
        if( m_destroy )
        {
            return;
        }
        
        // create the runtime and config contexts to our remote domain
        m_runtimeContext = new RuntimeContext(this);
        m_configContext = new ConfigContext(this);
        
        // setup the plugins, tools, and editors maps
        initPluginFactoryMap();
    	// Failures while listing the plugins or tools folder propagate out of create(); the
    	// editors and extensions methods catch their own listing failures, so those two folders
    	// being unreadable does not abort creation.
    	initToolsMap();
    	initEditorsMap();
    	
        // tool extensions are loaded after the tools
        initToolExtensions(); 
    }
    
    /* (non-Javadoc)
     * @see com.bradetec.ma.plugin.IPluginContext#destroy()
     */
    public void destroy()
    {
        // Each init loop checks this flag before every element, so if destroy() runs while
        // create() is still looping, loading stops at the next element.
        m_destroy = true;
        // release all references held by this context
        m_workspace = null;
        m_library = null;
        m_runtimeContext = null;
        m_configContext = null;
    }
    
    private void initPluginFactoryMap() throws Exception
    {
    	// get a list of all plugin factorys from the domain
        IDirElement[] elements = ((IDirectoryAdminService) getConnectionInfo().getDirectoryService()).getAllElements(MF_LIBRARY_PLUGINS, false);
        for( int i=0; i<elements.length; i++ )
        {
        	if( m_destroy )
        	{
        		return;
        	}
        	// Any Throwable for one element, including a failure to build its classloader, is
        	// reported and the loop moves on to the next element.
        	try
        	{
        		// get each plugin factory class, our plugin jar file and load the factory classes via a classloader 
                String className_config = (String)elements[i].getAttribute(AN_PLUGIN_CONFIG);
                String className_runtime = (String)elements[i].getAttribute(AN_PLUGIN_RUNTIME);
                String classPath = (String)elements[i].getAttribute(AN_PLUGIN_CLASSPATH);
                ClassLoader cl = null;
                // The loader chosen here is passed to both the config and the runtime factory of
                // this element, so both see the same classes; separate elements never share a
                // PluginClassLoader even when their classpaths match.
                if( classPath == null || classPath.length() == 0 )
                {
                	// no pathname was given so the default classloader can be used
                	cl = getClass().getClassLoader();
                }
                else
                {
                    // pathname was given so create our plugin classloader which will also load our plugin jarfile
                    cl = new PluginClassLoader(classPath, m_connectionInfo);
                }
            	
                // add the factory class to our map of factory classes
    			if( className_config != null )
    			{
    				// An element naming neither class adds nothing to the library and reports
    				// nothing.
    				addConfigFactory(className_config,cl,elements[i]);
    			}
    			if( className_runtime != null )
    			{
    				addRuntimeFactory(className_runtime,cl,elements[i]);
    			}
            }
        	catch( Throwable t )
        	{
                // The report quotes the element's classpath rather than its class names.
                getMgmtConsole().notifyMessage(3,
                                               "Could not load plugin factory: " + (String)elements[i].getAttribute(AN_PLUGIN_CLASSPATH),
                                               t,
                                               true);
        	}
        }
    }
    
    private void initToolsMap() throws Exception
    {
        IDirElement[] elements = ((IDirectoryAdminService) getConnectionInfo().getDirectoryService()).getAllElements(MF_LIBRARY_TOOLS, false);
    	for( int i=0; i<elements.length; i++ )
        {
        	if( m_destroy )
        	{
        		return;
        	}
        	// Unlike the plugin loop, a tool that fails here is dropped without any message.
        	try
        	{
                String name = (String)elements[i].getAttribute(AN_TOOL_NAME);
                String desc = (String)elements[i].getAttribute(AN_TOOL_DESC);
                String application = (String)elements[i].getAttribute(AN_TOOL_APP);
                String className = (String)elements[i].getAttribute(AN_TOOL_CLASS);
                String classPath = (String)elements[i].getAttribute(AN_TOOL_CLASSPATH);
                // A missing CONFIGURE becomes false when passed to createInfo; a value that is not
                // a Boolean fails the cast and the tool is skipped by the catch.
                Boolean configure = (Boolean)elements[i].getAttribute(AN_TOOL_CONFIGURE);
                
                ClassLoader cl = null;
                if( classPath == null || classPath.length() == 0 )
                {
                	cl = getClass().getClassLoader();
                }
                else
                {
                    cl = new PluginClassLoader(classPath, m_connectionInfo);
                }
                
                m_library.addToolInfo(ToolInfo.createInfo(this, cl, name, desc, application, className, (configure!=null?configure.booleanValue():false)));
            }
        	catch( Throwable t )
        	{
        		// tools that fail to load are skipped
        	}
        }
    }
    
    private void initEditorsMap() throws Exception
    {
    	// errors reading the editors library are ignored
		try
		{
	    	IDirElement[] elements = ((IDirectoryAdminService) getConnectionInfo().getDirectoryService()).getAllElements(MF_LIBRARY_EDITORS, false);
		    
	    	for( int i=0; i<elements.length; i++ )
	        {
	        	if( m_destroy )
	        	{
	        		return;
	        	}
	            
	        	try
	        	{
                    // EXTENSION holds a comma-separated list: " xml , xsd " is trimmed, split into
                    // two tokens and each token trimmed, giving "xml" and "xsd". A missing
                    // EXTENSION makes trim() throw, so that editor is skipped.
                    ArrayList list = new ArrayList();
                    String extension = (String)elements[i].getAttribute(AN_EDITOR_EXTENSION);
                    StringTokenizer st = new StringTokenizer(extension.trim(), ",", false);
                    while( st.hasMoreTokens() )
                    {
                        list.add(st.nextToken().trim());
                    }
                    
                    String desc = (String)elements[i].getAttribute(AN_EDITOR_DESC);
                    String className = (String)elements[i].getAttribute(AN_EDITOR_CLASS);
                    String classPath = (String)elements[i].getAttribute(AN_EDITOR_CLASSPATH);
                    
                    // One loader serves every extension of this element.
                    ClassLoader cl = null;
                    if( classPath == null || classPath.length() == 0 )
                    {
                    	cl = getClass().getClassLoader();
                    }
                    else
                    {
                        cl = new PluginClassLoader(classPath, m_connectionInfo);
                    }
                    
                    // One EditorInfo is added per extension, all with the same loader, description
                    // and class, so the example above registers two editors.
                    Iterator iter = list.iterator();
                    while( iter.hasNext() )
                    {
                        m_library.addEditorInfo(new EditorInfo(this, cl, (String)iter.next(), desc, className));                        
                    }
                }
	        	catch( Throwable t )
	        	{
	        		// editors that fail to load are skipped
	        	}
	        }
		}
		catch( Exception e )
		{
			// ignored
		}
    }
    
    /**
     * Wraps the class name and loader in a ConfigFactoryInfo, registers it, then reports the root
     * factory's display type and versions. Registration happens before the attributes are read, so
     * a failure while building the message still leaves the factory registered, whereas a failure
     * in the constructor registers nothing; either failure is reported and not rethrown, so the
     * caller's loop continues.
     */
    private void addConfigFactory( String className, ClassLoader factoryCLassLoader, IDirElement factoryElement )
    {
    	try
    	{
            ConfigFactoryInfo configFactoryInfo = null;
            configFactoryInfo = new ConfigFactoryInfo(className, factoryCLassLoader, factoryElement);
            m_library.addConfigRootFactoryInfo(configFactoryInfo);
            PluginAttributes attr = configFactoryInfo.getRootFactory().getAttributes();
            StringBuffer sb = new StringBuffer("Loaded config factory for ");
            sb.append(attr.getDisplayType());
            sb.append(" (product=");
            sb.append(attr.getProductVersionsString());
            sb.append(" config=");
            sb.append(attr.getConfigVersion());
            sb.append(" build=");
            sb.append(attr.getPluginRevision());
            sb.append(")");
            getMgmtConsole().notifyMessage(2, sb.toString(), false);
    	}
        catch( Throwable t )
        {
            getMgmtConsole().notifyMessage(4,
                                           "Failed to load configuration factory for " + className,
                                           t,
                                           false);
        }
    }

    /**
     * Same steps as addConfigFactory for the runtime side; the two run independently, so one may
     * fail while the other succeeds for the same element.
     */
    private void addRuntimeFactory( String className, ClassLoader factoryCLassLoader, IDirElement factoryElement )
    {
        try
        {
            RuntimeFactoryInfo runtimeFactoryInfo = null;
            runtimeFactoryInfo = new RuntimeFactoryInfo(className, factoryCLassLoader, factoryElement);
            m_library.addRuntimeRootFactoryInfo(runtimeFactoryInfo);
            PluginAttributes attr = runtimeFactoryInfo.getRootFactory().getAttributes();
            StringBuffer sb = new StringBuffer("Loaded runtime factory for ");
            sb.append(attr.getDisplayType());
            sb.append(" (product=");
            sb.append(attr.getProductVersionsString());
            sb.append(" config=");
            sb.append(attr.getConfigVersion());
            sb.append(" build=");
            sb.append(attr.getPluginRevision());
            sb.append(")");
            getMgmtConsole().notifyMessage(2, sb.toString(), false);
        }
        catch( Throwable t )
        {
            getMgmtConsole().notifyMessage(4,
                                           "Failed to load runtime factory for " + className,
                                           t,
                                           false);
        }
    }
    
    /**
     * Each extension class is loaded with static initialization, created through newInstance,
     * which needs an accessible no-argument constructor, cast to IToolExtension and handed this
     * context through init. A class that is missing, lacks that constructor or does not implement
     * the interface is reported and skipped.
     */
    private void initToolExtensions() throws Exception
    {
    	// failures reading the extensions library are reported and otherwise ignored
        try
		{
	    	IDirElement[] elements = ((IDirectoryAdminService) getConnectionInfo().getDirectoryService()).getAllElements(MF_LIBRARY_EXTENSIONS, false);
	    	for( int i=0; i<elements.length; i++ )
	        {
	        	if( m_destroy )
	        	{
	        		return;
	        	}
	        	try
	        	{
                    String desc = (String)elements[i].getAttribute(AN_TOOL_EXTENSION_DESC);
                    String className = (String)elements[i].getAttribute(AN_TOOL_EXTENSION_CLASSNAME);
                    String classPath = (String)elements[i].getAttribute(AN_TOOL_EXTENSION_CLASSPATH);
                    
                    ClassLoader cl = null;
                    if( classPath == null || classPath.length() == 0 )
                    {
                    	cl = getClass().getClassLoader();
                    }
                    else
                    {
                        cl = new PluginClassLoader(classPath, m_connectionInfo);
                    }
                    
                    Helper.logDebugMessage("Loading Tool Extension: " +desc +" ("+className+")");
                    Class klass = Class.forName(className,true,cl);
                    IToolExtension ext = (IToolExtension)klass.newInstance();
                    ext.init(this);
                }
	        	catch( Throwable t )
	        	{
	        		// The message does not name the class; the details are carried only by the
	        		// attached Throwable.
	        		getMgmtConsole().notifyMessage(4, "Failed to load tool extension " , t, false);
	        	}
	        }
		}
		catch( Exception e )
		{
			// Reached only when listing the extensions folder fails, since per-entry failures are
			// caught inside the loop.
			getMgmtConsole().notifyMessage(4, "Failed to load tool extensions " , e, false);
		}
    }
}
