/*
 * Base for plugins that stand for single files in the configuration server. The constructor fills
 * a fresh PluginAttributes from the caller's map. The menu hooks give each file plugin properties,
 * cut/copy/paste, delete/rename and refresh items, all bound to the plugin itself. getFileByPath
 * fetches the backing IConfigBeanFile from the config server reached through the plugin context.
 * Drag and drop are turned off here; subclasses must supply exportFile and may override
 * hasContent.
 */
package com.bradetec.ma.gui.file;

import com.bradetec.ma.gui.JWorkspacePanel;
import com.bradetec.ma.gui.action.CopyPluginAction;
import com.bradetec.ma.gui.action.CutPluginAction;
import com.bradetec.ma.gui.action.DeletePluginAction;
import com.bradetec.ma.gui.action.PastePluginAction;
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

public abstract class AbstractFilePlugin extends AbstractGUIPlugin
	implements IFilePlugin
{

	/**
	 * Constructor for AbstractFilePlugin.
	 */
	public AbstractFilePlugin(IPluginContext context, String id, Map attr)
	{
		super(context, id);
        
        // Attributes must be installed before put is called on them; subclass constructors then
        // add their own entries on top.
        setAttributes(new PluginAttributes());
		getAttributes().put(attr);	
	}

	/**
	 * @see com.bradetec.ma.plugin.AbstractGUIPlugin#dispose()
	 */
	public void dispose()
	{
		super.dispose();
	}

    protected JComponent[] getPropertiesMenuItems()
    {
        return new JComponent[] { new JBasicMenuItem(new PropSheetAction(this)) };
    }

    protected JComponent[] getEditMenuItems()
    {
        return new JComponent[]
        {
            new JBasicMenuItem(new CutPluginAction(this)),
            new JBasicMenuItem(new CopyPluginAction(this)),
            new JBasicMenuItem(new PastePluginAction(this))
        };
    }

    protected JComponent[] getSystemMenuItems()
    {
        return new JComponent[]
        {
            new JBasicMenuItem(new DeletePluginAction(this)),
            new JBasicMenuItem(new RenamePluginAction(this))
        };
    }

    protected JComponent[] getViewMenuItems()
    {
        return new JComponent[]
        {
            new JBasicMenuItem(new RefreshPluginAction(this))
        };
    }

    /**
	 * @see com.bradetec.ma.plugin.IFilePlugin#getFileByPath(java.lang.String)
	 */
	public IConfigBeanFile getFileByPath(String fileName)
	{
		// Returns null both when the element at fileName is not an IConfigBeanFile and when
		// loading throws, so a caller cannot tell a missing or wrong-typed element from a failed
		// load.
		try {
			IConfigElement element = 
				getPluginContext().getConfigContext().getConfigServer().loadConfigElement(fileName);

			if (!(element instanceof IConfigBeanFile))
				return null;

			return (IConfigBeanFile)element;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return null;
	}

    /**
     * Concatenate a file path and file name, adding a path separator
     * to the path if necessary.
     */
    public static String buildFilePath(String filePath, String fileName) 
    {
        StringBuffer path = new StringBuffer(filePath);
        
        // filePath must be non-empty, since charAt(-1) would throw. For example, "/cfg" and
        // "a.txt" give "/cfg/a.txt", and "/cfg/" and "a.txt" also give "/cfg/a.txt", with no
        // doubled slash.
        if (path.charAt(path.length() - 1) != '/') {
            path.append('/');
        }
        
        path.append(fileName);
        
        return path.toString();
    }

    /**
     * Returns size of the file in KB, reporting 1KB for files which are less than 1KB in size.
     * @param filesize size of the file
     * @return size formatted for display
     */
    public String formatSize(Long filesize)
    {
        // Integer division truncates, so 5000 bytes gives 4 KB. Anything below 1024 bytes, and a
        // null size, comes out as 0 and is then reported as 1 KB.
        long sizeInKB = filesize == null ? 0 : filesize.longValue() / 1024;
        if (sizeInKB == 0)
            sizeInKB = 1;
        return new StringBuffer().append(sizeInKB).append(" KB").toString();
    }

    public void renamePlugin(IConfigServer server, String newPath) throws Exception
    {
        // Paths are compared after trimming, so "/a/x " counts as the same as "/a/x", but the
        // untrimmed newPath is what gets passed to the server.
        if (getPluginPath().trim().equals(newPath.trim()))
            throw new Exception("Can't rename - new path is same as old path");
        
        server.rename(getPluginPath(), newPath);
    }

    public boolean isDragSupported(int action)
    {
        return false;
    }

    public boolean isDropSupported(int action)
    {
        return false;
    }

    /**
     * Since neither drag nor drop is supported here, this only logs the attempt and leaves both
     * plugins unchanged.
     */
    public void drop(IConfigPlugin plugin, int action)
    {
        Helper.logDebugMessage("Drop '" + plugin +"' into '"+this+"' (" + action + ") - not handled");
    }

    /**
	 * @see com.bradetec.ma.plugin.IFilePlugin#hasContent()
	 */
	public boolean hasContent()
	{
		return false;
	}

    /**
     * @see com.bradetec.ma.plugin.IFilePlugin#exportFile(File)
     */
    public abstract void exportFile(File exportFile) throws Exception;

    /**
     * @see java.lang.Object#equals(java.lang.Object)
     */
    public boolean equals(Object object)
    {
        return super.equals(object);
    }

    protected JWorkspacePanel getWorkspacePanel()
    {
        // Looks up the workspace panel registered under the name "Configure".
        return getPluginContext().getWorkspace().getWorkspacePanel("Configure");
    }
}
