/*
 * Renames a non-system plugin to a name entered in the rename dialog. The new path keeps the old
 * path up to the found index and replaces the rest with the new name. An existing target is
 * refused unless it differs from the old path only in letter case. Each rename uses a new
 * transacted server connection, committed right after renamePlugin returns, and failures and blank
 * names are reported through the management console.
 */
package com.bradetec.ma.gui.action;

import com.bradetec.ma.gui.MgmtConsole;
import com.bradetec.ma.gui.util.BasicPluginAction;
import com.bradetec.ma.gui.util.JMADialog;
import com.bradetec.ma.plugin.AbstractGUIPlugin;
import com.bradetec.ma.plugin.EditPluginDialog;
import com.bradetec.ma.plugin.IPlugin;
import com.bradetec.mx.config.ConfigServerFactory;
import com.bradetec.mx.config.IConfigServer;

import java.awt.event.ActionEvent;

public class RenamePluginAction extends BasicPluginAction
{
    public RenamePluginAction(IPlugin plugin)
    {
        super(plugin, "edit.rename");
    }

    public void actionPerformed(ActionEvent e)
    {
        EditPluginDialog dialog = new EditPluginDialog(MgmtConsole.getMgmtConsole(), EditPluginDialog.RENAME, 
          getPlugin()
          );

        dialog.setVisible(true);

        // A dialog closed with anything but OK ends the action without changes.
        if (dialog.getCloseCommand() != JMADialog.CLOSE_OK) return;

        EditPluginDialog.Model model = (EditPluginDialog.Model)dialog.getModel();
        String pluginName = model.getName().trim();

        if ( !(pluginName.trim().equals("")) )
        {
            // try rename.
            try
            {
                String oldPath = getPlugin().getPluginPath();
                
                int index = oldPath.lastIndexOf(47);
                // newPath is oldPath up to index, then a slash and the trimmed new name.
                String newPath = oldPath.substring(0, index) + "/" + pluginName;
                
                if ((((AbstractGUIPlugin) getPlugin()).pathExists(newPath)))
                {
                    // the newPath value already exists on the server
                    // but renaming to the same name but different case is valid
                    // all other cases cause an error
                    if (oldPath.equals(newPath) || (!oldPath.equalsIgnoreCase(newPath)))
                    {
                        MgmtConsole.getMgmtConsole().notifyMessage(
                            4,
                            "The specified name already exists", true);
                        return;
                    }

                    // oldPath equals newPath apart from case
                    // try to rename it
                    IConfigServer server = ConfigServerFactory.connectTransactedConfigServer(
                        getPlugin().getPluginContext().getConnectionInfo().getDirectoryService());
                    getPlugin().renamePlugin(server,newPath);
                    // Commit runs only if renamePlugin returned normally; a throw skips it and
                    // goes to the catch.
                    server.commit();
                }
                else
                {
                  // newPath does not exist yet
                  // rename normally
                    IConfigServer server = ConfigServerFactory.connectTransactedConfigServer(
                        getPlugin().getPluginContext().getConnectionInfo().getDirectoryService());
                    getPlugin().renamePlugin(server,newPath);
                    server.commit();
                }
            }
            catch (Throwable th1)
            {
                // Unsupported operations pass false and other throwables true, both with the
                // throwable's own message.
                if (th1 instanceof UnsupportedOperationException)
                {
                    MgmtConsole.getMgmtConsole().notifyMessage(4,
                            th1.getMessage(), th1, false);
                }
                else
                {
                    MgmtConsole.getMgmtConsole().notifyMessage(4,
                            th1.getMessage(), th1, true);
                }
            }
        }
        else
        {
            // name is blank
            MgmtConsole.getMgmtConsole().notifyMessage(
                4,
                "No name specified", true);
        }
    }

    public boolean canDisplay()
    {
        // System plugins are neither shown nor enabled.
        return isEnabled();
    }

    public boolean isEnabled()
    {
        IPlugin plugin = getPlugin();
        if(plugin != null)
        {
            return !plugin.getAttributes().isSystem();
        }
        return false;
    }
    
}
