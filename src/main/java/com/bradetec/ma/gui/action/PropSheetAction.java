/*
 * Opens the properties dialog for a plugin on a background thread under a wait cursor. Before
 * showing the dialog it checks permissions and requires model metadata. For configuration plugins
 * it reloads the bean from a new transacted server connection, so the dialog edits the server's
 * stored data. isEnabled gates both the menu and actionPerformed: runtime plugins depend on their
 * own or their parent's runtime state, other plugins on the connection being live. Permission
 * denials are unwrapped from their cause when reported.
 */
package com.bradetec.ma.gui.action;

import com.bradetec.ma.gui.IApplication;
import com.bradetec.ma.gui.MgmtConsole;
import com.bradetec.ma.gui.perms.ManagementSecurityUtils;
import com.bradetec.ma.gui.propsheets.JPropSheetDialog;
import com.bradetec.ma.gui.runtime.AbstractRuntimePlugin;
import com.bradetec.ma.gui.runtime.propsheets.RuntimeBean;
import com.bradetec.ma.gui.util.BasicPluginAction;
import com.bradetec.ma.gui.util.GUIException;
import com.bradetec.ma.gui.util.JWaitCursor;
import com.bradetec.ma.plugin.ConfigBeanModel;
import com.bradetec.ma.plugin.IConfigPlugin;
import com.bradetec.ma.plugin.IPlugin;
import com.bradetec.ma.plugin.IRuntimePlugin;
import com.bradetec.mf.common.runtime.IComponentState;
import com.bradetec.mf.common.runtime.IContainerState;
import com.bradetec.mf.common.runtime.IState;
import com.bradetec.mf.common.security.IManagementSecurityConfigurator;
import com.bradetec.mf.common.security.ManagementPermissionDeniedException;
import com.bradetec.mx.config.ConfigServerFactory;
import com.bradetec.mx.config.IConfigBean;
import com.bradetec.mx.config.IConfigServer;

import java.awt.event.ActionEvent;

import javax.swing.tree.TreeNode;

public class PropSheetAction extends BasicPluginAction
{
    public PropSheetAction(IPlugin plugin)
    {
        super(plugin, "edit.properties");
    }
    
    public void actionPerformed(ActionEvent e)
    {
        // Re-checked here so the dialog does not open once the plugin state no longer allows it.
        if (isEnabled()) {
            new Thread(new Runnable()
            {
                public void run()
                {
                    JWaitCursor cursor = new JWaitCursor(MgmtConsole.getMgmtConsole());

                    // Fetched outside the try so the catch blocks can report through it.
                    IApplication application = getContext().getMgmtConsole();
                    try {
                        IPlugin plugin = getPlugin();

                        // if not granted read access, throw exception
                        checkReadDenied(plugin);

                        JPropSheetDialog sheetDialog = plugin.getPropSheetDialog();
                        if (sheetDialog == null) {
                            return;
                        }
                        // The dialog is disposed before returning, so no unused window is left
                        // behind.
                        if (sheetDialog.getEditForm().getModelDescriptor().getModelType() == null) {
                            // only want to open this properties dialog if metadata exists
                            application.notifyMessage(4,
                                "Meta data not available for Properties dialog", true);
                            sheetDialog.dispose();
                            return;
                        }

                        Object model = plugin.getModel();
                        if (plugin instanceof IConfigPlugin) {

                            if (model instanceof ConfigBeanModel) {
                                // The bean is reloaded by name, so editing starts from the stored
                                // element rather than the model already held by the plugin.
                                IConfigServer server = ConfigServerFactory.connectTransactedConfigServer(
                                    plugin.getPluginContext().getConnectionInfo().getDirectoryService());
                                IConfigBean updatedBean = (IConfigBean) server.loadConfigElement(
                                    ((IConfigBean) ((ConfigBeanModel) model).getData()).getName());
                                model = new ConfigBeanModel(updatedBean, plugin.getPluginName());
                            }
                        }
                        if (model == null) {
                            try {
                                application.notifyMessage(4,
                                    "Failed to get model data for Properties dialog", true);
                            }
                            finally {
                                // Dispose sits in finally so the dialog is released even if the
                                // notification itself throws.
                                sheetDialog.dispose();
                            }
                            return;
                        }

                        sheetDialog.editInstance(plugin, model, false);
                        sheetDialog.setVisible(true);
                    }
                    catch (GUIException ge) {
                        // GUI exceptions use level 3 and their own message; all others use level 4
                        // below.
                        application.notifyMessage(3, ge.getMessage(), ge, true);
                    }
                    catch (Exception ex) {
                        // Example: an exception wrapping a ManagementPermissionDeniedException
                        // reports the inner denial; any other cause, or none, reports ex itself.
                        Throwable exception = ex.getCause();
                        // report the permission failure itself where there is one
                        if (!(exception instanceof ManagementPermissionDeniedException)) {
                            exception = ex;
                        }
                        application.notifyMessage(4,
                            "Could not launch Properties dialog.",
                            exception, true);
                    }
                    finally {
                        cursor.release();
                    }
                }
            }
            ).start();
        }
    }

    public boolean isEnabled()
    {
        if(getPlugin() instanceof IRuntimePlugin)
        {
            // A null state means the state rule does not apply, so the action stays enabled.
            IState state = getPlugin().getAttributes().getState();
            if(state == null)
                return true;	// not applicable
            
            if(state instanceof IContainerState)
            {
                // Containers are enabled only in states 3 or 0.
                if(state.getState() == 3 || state.getState() == 0)
                    return true;
            }
            else if(state instanceof IComponentState)
            {
                // A component is judged by its parent's state, and without a runtime parent it is
                // disabled; the plugin is cast to TreeNode here.
                TreeNode parentNode = ((TreeNode)getPlugin()).getParent();
                if ( (parentNode == null) || (!(parentNode instanceof IRuntimePlugin)) )
                {
                    return false;
                }
                
                state = ((IPlugin)parentNode).getAttributes().getState();
                if(state == null)
                    return true;	// not applicable
                if(state.getState() == 3 || state.getState() == 0)
                    return true;
            }
            return false;
        }
        // Non-runtime plugins need a live connection.
        return getPlugin().getPluginContext().getConnectionInfo().isConnected();
    }

  /**
   * Check if the logon user is allowed to read the configuration from server.
   * If access is denied, a ManagementPermissionDeniedException will be thrown.
   * @param plugin
   * @throws Exception
   */
  private void checkReadDenied(IPlugin plugin) throws Exception {
    try {
      // getting the configuration from server requires read or write permission
      if (ManagementSecurityUtils.allowsConfigPerms(plugin)) {
        IManagementSecurityConfigurator securityConfigurator
                = (IManagementSecurityConfigurator)plugin.getPluginContext().getConnectionInfo().getDirectoryService();
        // Check read or write permission before bringing up the properties dialog
        securityConfigurator.getManagementPermissions(new String[] { getPluginPath() },
                "configure");
      }
      if (ManagementSecurityUtils.hasManagePerms(plugin)) {
        if (plugin instanceof AbstractRuntimePlugin) {
          RuntimeBean bean = (RuntimeBean)plugin.getModel();

          // if this works, the user has manage permissions
          bean.getServer().getMBeanInfo(bean.getName());
        }
      }
    }
    catch (ManagementPermissionDeniedException e)
    {
      throw e;
    }
    catch (Exception e) {
      // in all other error cases, we cannot conclude that permission
      // is denied.
    }
  }

  private String getPluginPath() {
    return getPlugin().getPluginPath();
  }
}
