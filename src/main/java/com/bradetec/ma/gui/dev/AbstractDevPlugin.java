/*
 * Base class for the developer tree's plugins. It copies the caller's attributes into a fresh
 * attribute set and supplies the shared properties, system and view menus. Subclasses get helpers
 * that load a config element by path, join a folder path with a name, show a byte count in
 * kilobytes and rename the plugin through the config server. Drag and drop are turned off, and
 * export and content checks do nothing unless overridden.
 */
package com.bradetec.ma.gui.dev;

import com.bradetec.ma.gui.JWorkspacePanel;
import com.bradetec.ma.gui.action.DeletePluginAction;
import com.bradetec.ma.gui.action.PropSheetAction;
import com.bradetec.ma.gui.action.RefreshPluginAction;
import com.bradetec.ma.gui.action.RenamePluginAction;
import com.bradetec.ma.gui.util.Helper;
import com.bradetec.ma.gui.util.JBasicMenuItem;
import com.bradetec.ma.plugin.AbstractGUIPlugin;
import com.bradetec.ma.plugin.IConfigPlugin;
import com.bradetec.ma.plugin.IFilePlugin;
import com.bradetec.ma.plugin.IPluginContext;
import com.bradetec.ma.plugin.PluginAttributes;
import com.bradetec.mx.config.IConfigBeanFile;
import com.bradetec.mx.config.IConfigElement;
import com.bradetec.mx.config.IConfigServer;

import java.io.File;
import java.util.Map;

import javax.swing.JComponent;

/**
 * AbstractDevPlugin
 */
public abstract class AbstractDevPlugin extends AbstractGUIPlugin implements IFilePlugin 
{
    /**
     * ctor
     * 
     * @param context
     * @param name
     * @param attributes
     */
    public AbstractDevPlugin(IPluginContext context, String name, Map attributes) 
    {
        super(context, name);
		// A new PluginAttributes is installed before the caller's map is merged in, so each plugin
		// starts from an attribute set of its own.
		setAttributes(new PluginAttributes());
        getAttributes().put(attributes);
    }
    
    /* (non-Javadoc)
     * @see com.bradetec.ma.plugin.AbstractGUIPlugin#dispose()
     */
    public void dispose() 
    {
        super.dispose();
    }

    /* (non-Javadoc)
     * @see com.bradetec.ma.plugin.AbstractGUIPlugin#getPropertiesMenuItems()
     */
    protected JComponent[] getPropertiesMenuItems() 
    {
        // The properties menu has one entry, which opens this plugin's property sheet.
        return new JComponent[] {        
            new JBasicMenuItem(new PropSheetAction(this))};    
    }
    
    /* (non-Javadoc)
     * @see com.bradetec.ma.plugin.AbstractGUIPlugin#getEditMenuItems()
     */
    protected JComponent[] getEditMenuItems() 
    {
        // An empty array rather than null means no edit entries.
        return new JComponent[] {};
    }

    /* (non-Javadoc)
     * @see com.bradetec.ma.plugin.AbstractGUIPlugin#getSystemMenuItems()
     */
    protected JComponent[] getSystemMenuItems() 
    {
        // Delete comes before Rename in the system menu.
        return new JComponent[] {
            new JBasicMenuItem(new DeletePluginAction(this)),
            new JBasicMenuItem(new RenamePluginAction(this))};    
    }

    /* (non-Javadoc)
     * @see com.bradetec.ma.plugin.AbstractGUIPlugin#getViewMenuItems()
     */
    protected JComponent[] getViewMenuItems() 
    {
        return new JComponent[] {
            new JBasicMenuItem(new RefreshPluginAction(this))};    
    }
    
    /**
     * getFileByPath
     * 
     * @param path
     * @return IConfigBeanFile
     */
    public IConfigBeanFile getFileByPath(String path) 
    {
        IConfigServer server = null;
        IConfigElement je = null;
        IConfigBeanFile file = null;

        try 
        {
            // Any failure in the context lookup or the load is caught and printed, so the caller
            // gets null instead of an exception. Null also comes back when the element loads but
            // is not an IConfigBeanFile.
            server = getPluginContext().getConfigContext().getConfigServer();
            je = server.loadConfigElement(path);
            if (je instanceof IConfigBeanFile)
            {
                file = (IConfigBeanFile) je;
            }
        } // try
        catch (Exception ex) 
        {
            ex.printStackTrace();
        } // catch

        return file;
    }    
    
    /**
     * buildFilePath
     * 
     * @param path
     * @param name
     */
    public static String buildFilePath(String path, String name) 
    {
        StringBuffer buffer = new StringBuffer(path);

        // The slash is added only when the path does not already end with one, so "/a" with "b"
        // and "/a/" with "b" both give "/a/b". An empty path makes charAt(-1) throw.
        if (buffer.charAt(buffer.length() - 1) != '/') 
        {
            buffer.append('/');
        } // if

        buffer.append(name);

        return buffer.toString();
    }
    
    /**
     * formatSize
     * 
     * @param size
     */
    public String formatSize(Long size) 
    {
        long longValue = (size == null ? 0 : size.longValue());
        // Integer division truncates and a null size counts as 0. A result of 0 is then raised to
        // 1, so anything under 1024 bytes shows "1 KB", while 5000 bytes shows "4 KB".
        long sizeValue = (longValue / 1024);

        if (sizeValue == 0) 
        {
            sizeValue = 1;
        } // if

        return new StringBuffer().append(sizeValue).append(" KB").toString();
    }
    
	/**
	 * renamePlugin
	 * 
	 * @param server
	 * @param newPath
     */
	public void renamePlugin(IConfigServer server, String newPath)
		throws Exception
	{
		// Surrounding whitespace is ignored when comparing, so " /a/b " counts as the same path as
		// "/a/b" and is rejected. The server still receives newPath untrimmed.
		if (getPluginPath().trim().equals(newPath.trim()))
		{
			throw new Exception("Can't rename - new path is same as old path");
		} // if

		server.rename(getPluginPath(), newPath);
	}  
    
    /** 
     * @see com.bradetec.ma.plugin.IPlugin#isDragSupported(int)
     */
    public boolean isDragSupported(int view)
    {
        return false;
    } 
    
	/**
	 * @see com.bradetec.ma.plugin.IPlugin#isDropSupported(int)
	 */
    public boolean isDropSupported(int view)
    {
        return false;
    }    
    
    /**
     * @see com.bradetec.ma.plugin.IPlugin#drop(IConfigPlugin, int)
     */
    public void drop(IConfigPlugin plugin, int location)
    {
        // A drop only writes a debug message, and nothing is moved.
        Helper.logDebugMessage("Drop '" + plugin + "' into '" + this + "' (" +location + ") - not handled"); 
    }
    
    /** 
     * @see com.bradetec.ma.plugin.IFilePlugin#exportFile(File)
     */
    public void exportFile(File file) throws Exception 
    {
        // no content to export unless overriding implementation does
    }
    
    /**
     * hasContent
     * 
     * @return boolean
     */
    public boolean hasContent() 
    {
        return false;
    }	
    
    /** 
     * @see java.lang.Object#equals(java.lang.Object)
     */
    public boolean equals(Object obj)
    {
    	// Equality is left to the superclass unchanged.
    	return super.equals(obj);
    }    

    /**
     * getWorkspacePanel
     * 
     * @return JWorkspacePanel
     */
    protected JWorkspacePanel getWorkspacePanel() 
    {
        // The panel is found by the name that JDevWorkspacePanel gives itself in its constructor.
        return getPluginContext().getWorkspace().getWorkspacePanel(JDevWorkspacePanel.PANEL_NAME);
    }
}
