/*
 * Deletes the selected plugin from the config server after some checks and a confirmation dialog,
 * unless a target action is set, in which case the inherited handling runs instead. Config beans
 * get a stronger warning when the agent manager reports an active component at their path, and
 * templates that still have linked instances are refused. Non-empty folders are refused unless
 * they are also file plugins, which get an all-contents warning instead. Once the user confirms, a
 * SwingWorker opens a transacted or plain connection, deletes the plugin, commits if transacted,
 * drops the plugin from the clipboard and always closes the connection; finished reports any
 * failure.
 */
package com.bradetec.ma.gui.action;

import com.bradetec.ma.gui.MgmtConsole;
import com.bradetec.ma.gui.config.AbstractConfigFolderElementPlugin;
import com.bradetec.ma.gui.util.BasicPluginAction;
import com.bradetec.ma.gui.util.JWaitCursor;
import com.bradetec.ma.gui.util.SwingWorker;
import com.bradetec.ma.plugin.ConfigBeanModel;
import com.bradetec.ma.plugin.IFilePlugin;
import com.bradetec.ma.plugin.IFolderPlugin;
import com.bradetec.ma.plugin.IPlugin;
import com.bradetec.mx.config.ConfigServiceException;
import com.bradetec.mx.config.IConfigBean;
import com.bradetec.mx.config.IConfigPrototype;
import com.bradetec.mx.config.IConfigServer;

import java.awt.event.ActionEvent;
import java.util.Set;

import javax.swing.JOptionPane;

/**
 * The DeletePluginAction defines the implementation for deleting a plugin
 */
public class DeletePluginAction extends BasicPluginAction {

    /**
     * This field really only comes into play when deleting subitems.  It represents the
     * visual name and not the generated name.
     */
    private String m_name;
    
    /**
     * Creates a new <code>DeletePluginAction</code> representing the
     * given plugin.
     * @param plugin The selected plugin
     */
    public DeletePluginAction(IPlugin plugin) {
        this(plugin, null);
    }

    /**
     * The optional name replaces the plugin name in confirmation and error messages; passing null,
     * as the one-argument constructor does, falls back to getPluginName().
     */
    public DeletePluginAction(IPlugin plugin, String name) {
        super(plugin, "edit.delete");
        m_name = name;
    }

    /**
     * Performs an action on the given plugin.
     * @param e The press event.
     */
    public void actionPerformed(ActionEvent e) 
    {
        // With a target action set, handling is left to the inherited actionPerformed, and none of
        // the checks or the confirmation below run.
        if (getTargetAction() != null)
        {
            super.actionPerformed(e);
        }
        else
        {
            String msg = null;
            boolean transacted = true;
            final IPlugin plugin = getPlugin();
            // Final so the worker's finished method can use it in its failure message; with m_name
            // null the plugin's own name is shown.
            final String name = (m_name == null) ? plugin.getPluginName() : m_name;
            if (plugin.getModel() instanceof ConfigBeanModel)
            {
                IConfigBean bean = (IConfigBean)((ConfigBeanModel)plugin.getModel()).getData();
                // Folder element plugins are looked up by _getPluginPath() rather than
                // getPluginPath() when the agent manager is asked whether the configuration is
                // running.
                String filePath = (plugin instanceof AbstractConfigFolderElementPlugin) ? 
                                                ((AbstractConfigFolderElementPlugin)plugin)._getPluginPath() : plugin.getPluginPath();

                // check to see if the file path exists as a component in the agentManager 
                if (plugin.getPluginContext().getConnectionInfo().getAgentManagerConnection().activeComponentExists(filePath))
                {
                    msg = "Configuration '" + name + "' is deployed and running.\n" +
                          "Are you sure you want to delete it?";
                }

                // Templates and template instances are deleted over a plain connection; every
                // other plugin uses a transacted one.
                if (bean instanceof IConfigPrototype || bean.isPrototypeInstance())
                {
                    transacted = false;
                }
                
                if (bean instanceof IConfigPrototype)
                {
                    IConfigPrototype cpt = (IConfigPrototype)bean;

                    try
                    {
                        // A template that still has instances is refused before any dialog
                        // appears, and the method returns without deleting.
                        if (cpt.getPrototypeInstances().size() > 0)
                        {
                            // report error as user can't delete prototype WITH subinstances
                            MgmtConsole.getMgmtConsole().notifyMessage(3,
                                "Can't delete template configuration because linked instances still exist!", true);
                            return;
                        }
                    }
                    catch (ConfigServiceException ex)
                    {
                        // If the instance lookup fails, the error is reported but the delete still
                        // goes on to the confirmation dialog.
                        MgmtConsole.getMgmtConsole().notifyMessage(4, ex.getMessage(), ex, false);
                    }
                }
            }
            else if(plugin instanceof IFolderPlugin)
            {
                try
                {
                    Set contents = getPlugin().getPluginContext().getConfigContext().getConfigServer().list(plugin.getPluginPath());
                    // A null or empty listing counts as an empty folder, which gets the default
                    // confirmation text.
                    if(contents != null && contents.size() > 0)
                    {
                        if (!(plugin instanceof IFilePlugin))
                        {
                            // report error as user can't delete a folder plugin that has children
                            MgmtConsole.getMgmtConsole().notifyMessage(3,
                                "Can't delete folder because it isn't empty.", true);
                            return;
                        }
                        // File plugins may be deleted while non-empty, so the prompt warns that
                        // all their contents go too.
                        msg = "Are you sure you want to delete the folder '" + plugin.getPluginName() + "' and all its contents";
                    }
                }
                catch (ConfigServiceException ex)
                {
                    MgmtConsole.getMgmtConsole().notifyMessage(4, ex.getMessage(), ex, false);
                }
            }

            // get confirmation before actually performing a delete
            final int DELETE_OPTION = 0;
            int option = MgmtConsole.getMgmtConsole().showConfirmDialog(
                MgmtConsole.getMgmtConsole(),
                (msg != null) ? msg : "Are you sure you want to delete '" + name + "'",
                "Delete Confirmation",
                JOptionPane.QUESTION_MESSAGE,
                JOptionPane.YES_NO_OPTION);
            
            // The option value 0 is taken as confirmation; any other answer leaves the plugin
            // untouched.
            if(option == DELETE_OPTION)
            {
                // Copied to a final local so the anonymous worker can read the choice made above.
                final boolean useTransaction = transacted;
                
                SwingWorker worker = new SwingWorker()
                {
                    public Object construct()
                    {
                        Exception ret = null;
                        JWaitCursor wc = new JWaitCursor(MgmtConsole.getMgmtConsole());
                        IConfigServer connection = null;
                        try
                        {
                            connection = (useTransaction)
                                ? getPlugin().getPluginContext().getConfigContext().getConfigServer().connectTransacted()
                                : getPlugin().getPluginContext().getConfigContext().getConfigServer().connect();
                            
                            getPlugin().deletePlugin(connection);
                            
                            // The plain connection from connect() is only committed if it reports
                            // itself transacted.
                            if (connection.isTransacted())
                            {
                                connection.commit();
                            }
                            
                            // the deleted plugin must not stay on the clipboard
                            if (MgmtConsole.getMgmtConsole().getClipboardObject() == getPlugin())
                            {
                                // Compared by identity, so only this exact plugin object is
                                // removed from the clipboard; leaving it there would allow a paste
                                // of a deleted item.
                                MgmtConsole.getMgmtConsole().clearClipboard();
                            }
                        }
                        catch (Exception ex)
                        {
                            // Any exception, including a failed commit, becomes the construct
                            // result that finished reports.
                            ret = ex;
                        }
                        finally
                        {
                            if (connection != null)
                            {
                                try
                                {
                                    // Close errors are swallowed so they cannot replace the delete
                                    // result or skip the cursor release below.
                                    connection.close();
                                }
                                catch (Exception ex) { } // hide it
                            }
                            // Released in finally, so the wait cursor is cleared on success and
                            // failure alike.
                            wc.release();
                        }
                        return ret;
                    }
                
                    public void finished()
                    {
                        if (getValue() != null)
                        {
                            MgmtConsole.getMgmtConsole().notifyMessage(4, "Failed to delete configuration '" + name + "'", (Throwable)getValue(), true);
                        }
                    }
                };
                worker.start();
            }
        }
    }
    
    /**
     * Only display this action in context menus or the menu bar if it is
     * enabled.
     * @return True if this action is enabled
     */
    public boolean canDisplay()
    {
        return isEnabled();
    }
    
    // Overrides BasicPluginAction
    public boolean isEnabled()
    {
        IPlugin p = getPlugin();
        if (p != null)
        {
            // System plugins can never be deleted, and a null plugin leaves the action disabled;
            // canDisplay hides the entry in the same cases.
            return !p.getAttributes().isSystem();
        }
        return false;
    }
}
