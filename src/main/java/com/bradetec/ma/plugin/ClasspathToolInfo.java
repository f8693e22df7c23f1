/*
 * Describes a tool that is a Java class found by name, through the supplied class loader or else
 * the loader of this code. canEnable probes for the class without initialising it. isVisibleInMenu
 * and getRootPluginClass build on that probe to keep workspace-only tools out of the general menu
 * and to report the root node class those tools need. execute loads and instantiates the class on
 * a new thread, passes configurable tools a map of the current domain connection settings when
 * configuration is requested, and shows the resulting internal frame in the console.
 */
package com.bradetec.ma.plugin;

import com.bradetec.ma.gui.IConfigurableTool;
import com.bradetec.ma.gui.IConfigurableWorkspaceTool;
import com.bradetec.ma.gui.MgmtConsole;
import com.bradetec.ma.gui.domain.DomainConnectionModel;

import java.util.HashMap;

import javax.swing.JInternalFrame;

public class ClasspathToolInfo extends ToolInfo
{
    protected String m_classname;
    protected ClassLoader m_classloader;
    
    
    public ClasspathToolInfo(String name, String description, String classname)
    {
        // Without a context or class loader, the tool uses this code's loader, and execute never
        // builds a configuration.
        this(null, name, description, classname, null, false);
    }

    public ClasspathToolInfo(IPluginContext context, 
                             String name, 
                             String description, 
                             String classname, 
                             ClassLoader classloader,
                             boolean configure)
    {
        m_classname = classname;
        m_classloader = classloader;
        commonInit(context, name, description, configure);
    }
    
    
    /**
     *  Returns true if the tool class can be found
     *  on the classpath
     */
    public boolean canEnable()
    {
        boolean available = false;
        try
        {
            ClassLoader loader = (m_classloader != null) ? m_classloader : getClass().getClassLoader();
            // Passing false for initialize checks only that the class is present; the tool class's
            // static initialisers do not run here.
            Class.forName(m_classname, false, loader);
            available = true;
        }
        catch(Exception ex)
        {
            // not available
        }
        
        return available;
    }
    
    public void execute()
    {
        Thread t = new Thread(new Runnable()
        {
            public void run()
            {
                try
                {
                    ClassLoader loader = (m_classloader != null) ? m_classloader : getClass().getClassLoader();
                    Class c = Class.forName(m_classname, false, loader);
                    
                    // The interface is resolved through the same loader as the tool class, so the
                    // assignability test compares the types as that loader sees them.
                    Class ct = Class.forName("com.bradetec.ma.gui.IConfigurableTool", false, loader);
                    if(ct.isAssignableFrom(c))
                    {        
                        IConfigurableTool tool = (IConfigurableTool)c.newInstance();
                        JInternalFrame frame;
                        // Configuration needs both the configure flag and a context, because the
                        // connection settings are read from the context.
                        if(m_configure && m_context != null)
                        {
                            HashMap config = buildConfiguration(m_context.getConnectionInfo());
                            frame = tool.create(config);
                        }
                        else
                        {
                            frame = tool.create();
                        }
                        // A frame that is already visible is restored from its iconified state and
                        // raised, rather than being shown a second time.
                        if (frame.isVisible())
                        {
                           if (frame.isIcon())
                           {
                              frame.setIcon(false);
                           }
                           frame.moveToFront(); 
                        }
                        else
                        {
                           MgmtConsole.getMgmtConsole().showInternalFrame(frame, true);
                        }
                    }
                    else
                    {
                        // Classes that are not configurable tools are created with their
                        // no-argument constructor and shown only if they are internal frames; any
                        // other object is dropped.
                        Object o = c.newInstance();
                        if(o instanceof JInternalFrame)
                        {
                            MgmtConsole.getMgmtConsole().showInternalFrame((JInternalFrame)o, true);
                        }
                    }
                }
                catch(Exception ex)
                {
                    // Because this runs on its own thread, any failure to load, instantiate or
                    // create the tool is reported through the console rather than thrown.
                    MgmtConsole.getMgmtConsole().notifyMessage(4, 
                        "Failed to launch tool " + m_classname, ex, true );
                }
            }
        });
        t.start();
    }
    
    /**
     *  Builds a hashmap of domain connection info to be
     *  passed as a configuration to the IConfigurableTool
     */
    protected HashMap buildConfiguration(DomainConnectionModel cm)
    {
        // DOMAIN, URL, TIMEOUT, USE_DRA and LOAD_BALANCING are always present, but USER, PASSWORD
        // and MANAGEMENT_NODE appear only when non-empty, so a consumer must treat those three as
        // optional. The model passed in must not be null.
        HashMap config = new HashMap();
        config.put("DOMAIN", cm.getDomainName());
        config.put("URL", cm.getUrl());
        String user = cm.getUserName();
        if(user != null && user.length() > 0)
            config.put("USER", user);
        String pass = cm.getPassword();
        if(pass != null && pass.length() > 0)
            config.put("PASSWORD", pass);
        config.put("TIMEOUT", new Integer(cm.getTimeout()));
        config.put("USE_DRA", new Boolean(cm.isUseDRA()));
        String mgmtNode = cm.getManagementNode();
        if(mgmtNode != null && mgmtNode.length() > 0)
            config.put("MANAGEMENT_NODE", mgmtNode);
        config.put("LOAD_BALANCING", new Boolean(cm.isLoadBalancing()));
        return config;
    }
    
    public String toString()
    {
        // Produces the runtime class name and the tool class name, for example
        // "com.bradetec.ma.plugin.ClasspathToolInfo [classname: a.b.Tool ]".
        StringBuffer buff = new StringBuffer();
        buff.append(this.getClass().getName()).append(" [");
        buff.append("classname: ").append(m_classname);
        buff.append(" ]");
        return buff.toString();
    }
    
    public boolean isVisibleInMenu()
    {
        //if the tool is not available at all
        //then don't add it to the menu
        if(!canEnable())
            return false;
        
        //If we have a root node class, then the tool
        //should only ever be launched from a workspace
        //so visible in the workspace menu.
        try
        {
            ClassLoader loader = (m_classloader != null) ? m_classloader : getClass().getClassLoader();
            Class c = Class.forName(m_classname, false, loader);
            // Workspace tools are launched from their workspace node, so they are hidden from this
            // menu. A load that fails after a successful probe falls through to true.
            if(IConfigurableWorkspaceTool.class.isAssignableFrom(c))
            {
                return false;
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
        return true;
    }
    
    /**
     *  If this tool can only be used on a workspace node,
     *  then return the root node plugin class
     */
    public Class getRootPluginClass()
    {
        //if the tool is not available at all
        //then there is no root node class
        if(!canEnable())
            return null;
        
        try
        {
            ClassLoader loader = (m_classloader != null) ? m_classloader : getClass().getClassLoader();
            Class c = Class.forName(m_classname, false, loader);
            if(IConfigurableWorkspaceTool.class.isAssignableFrom(c))
            {
                // The tool is instantiated only to ask which root node plugin class it requires.
                // Non-workspace tools and any failure give null.
                IConfigurableWorkspaceTool tool = (IConfigurableWorkspaceTool)c.newInstance();
                return tool.getConfigRootNodeClass();
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
        return null;
    }

    
}
