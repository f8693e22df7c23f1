/*
 * Prompts for a folder name with an EditPluginDialog and creates that folder on the config server
 * beneath the selected plugin's path, but only when the dialog closes with OK and the name is not
 * blank. The server call runs in a SwingWorker's construct method under a wait cursor, and any
 * Throwable it raises becomes the worker's result, which finished reports through the management
 * console. The action is enabled only while the plugin context reports a live connection.
 */
package com.bradetec.ma.gui.action;

import com.bradetec.ma.gui.MgmtConsole;
import com.bradetec.ma.gui.util.BasicPluginAction;
import com.bradetec.ma.gui.util.ExtendedImageIcon;
import com.bradetec.ma.gui.util.JMADialog;
import com.bradetec.ma.gui.util.JWaitCursor;
import com.bradetec.ma.gui.util.ResourceManager;
import com.bradetec.ma.gui.util.SwingWorker;
import com.bradetec.ma.plugin.EditPluginDialog;
import com.bradetec.ma.plugin.IPlugin;

import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.Icon;

/**
 * The CreateFolderAction defines the implementation for creation of a folder.
 */
public class CreateFolderAction extends BasicPluginAction
{

    /**
     * Creates a new <code>CreateFolderAction</code> representing the
     * given plugin.
     * @param plugin The selected plugin
     */
    public CreateFolderAction(IPlugin plugin)
    {
        super(plugin, "file.new.folder");
        
        // Wraps whatever small icon is already set on this action with the "newoverlay" resource
        // icon, so the menu entry shows the new-item overlay.
        putValue(Action.SMALL_ICON, new ExtendedImageIcon((Icon)getValue(Action.SMALL_ICON), 
                ResourceManager.getIcon(getClass(), "newoverlay")));
    }

    /**
     * Performs an action on the given plugin.
     * @param e The press event.
     */
    public void actionPerformed(ActionEvent e)
    {
        //show dialog for entering folder name
        final EditPluginDialog dlg = new EditPluginDialog(MgmtConsole.getMgmtConsole());
        
        // get a folder name to create
        dlg.setVisible(true);
        // Any close other than OK falls through, and no folder is created.
        if(dlg.getCloseCommand() == JMADialog.CLOSE_OK)
        {
            final String name = ((EditPluginDialog.Model)dlg.getModel()).getName();

            // Null, empty and whitespace-only names such as "   " are rejected with a message; a
            // name that passes is used untrimmed, so " web" would create a folder literally named
            // " web".
            if ((name == null) || (name.trim().equals("")))
            {
                MgmtConsole.getMgmtConsole().notifyMessage(4, "No folder name specified", true);
            }
            else
            {
                SwingWorker worker = new SwingWorker()
                {
                    public Object construct()
                    {
                        Throwable ret = null;
                        JWaitCursor wc = new JWaitCursor(MgmtConsole.getMgmtConsole());
                        // The folder path is the plugin path, a slash and the name, so a plugin at
                        // "/configs" with the name "web" gives "/configs/web".
                        try
                        {
                            //create a configServer folder
                            getPlugin().getPluginContext().getConfigContext().getConfigServer().createFolder(
                                                                getPlugin().getPluginPath()+"/"+name);
                        }
                        catch (Throwable t)
                        {
                            // Catching Throwable rather than Exception turns errors into the
                            // construct result as well, so finished can report them.
                            ret = t;
                        }
                        finally
                        {
                            // Released in finally, so the wait cursor is cleared whether creation
                            // succeeds or fails.
                            wc.release();
                        }
                        return ret;
                    }
                
                    public void finished()
                    {
                        // A non-null value means construct caught a failure; null means the folder
                        // was created.
                        if (getValue() != null)
                        {
                            MgmtConsole.getMgmtConsole().notifyMessage(4, null, (Throwable)getValue(), true);
                        }
                    }
                };
                worker.start();
            }
        }
    }

    // Overrides BasicPluginAction
    public boolean isEnabled()
    {
        return getPlugin().getPluginContext().getConnectionInfo().isConnected();
    }
}
