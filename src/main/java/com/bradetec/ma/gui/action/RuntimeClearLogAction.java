/*
 * Clears the active central log file through the connection's agent manager after the user
 * confirms, but only when the action's plugin is a runtime domain folder; for any other plugin a
 * Yes answer does nothing.
 */
package com.bradetec.ma.gui.action;

import com.bradetec.ma.gui.MgmtConsole;
import com.bradetec.ma.gui.runtime.RuntimeDomainFolderPlugin;
import com.bradetec.ma.gui.util.BasicPluginAction;
import com.bradetec.ma.plugin.IPlugin;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

public class RuntimeClearLogAction extends BasicPluginAction
{
  /**
   * Holds the constructor argument for use in actionPerformed.
   */
  IPlugin plugin = null;

    public RuntimeClearLogAction(IPlugin plugin)
    {
        super(plugin, "runtime.clearlog");
        this.plugin= plugin;
	}

    public void actionPerformed(ActionEvent e)
    {
    	int option = MgmtConsole.getMgmtConsole().showConfirmDialog("Are you sure you want to clear the active central log file?", "Perform operation", JOptionPane.QUESTION_MESSAGE, JOptionPane.YES_NO_OPTION);
        if(option == JOptionPane.YES_OPTION) 
        {
        	if (plugin instanceof RuntimeDomainFolderPlugin)
    			plugin.getPluginContext().getConnectionInfo().getAgentManager().clearLogFile();
        }
    }

	public boolean isEnabled() {
		// Always enabled; the plugin type is checked only after confirmation.
		return true;
	}

}
