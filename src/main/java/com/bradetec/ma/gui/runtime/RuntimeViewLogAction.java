package com.bradetec.ma.gui.runtime;

import com.bradetec.ma.gui.MgmtConsole;
import com.bradetec.ma.gui.util.BasicPluginAction;
import com.bradetec.ma.plugin.IRuntimePlugin;
import com.bradetec.mf.common.runtime.IState;

import java.awt.event.ActionEvent;
import java.beans.PropertyVetoException;

import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;

/**
 * Keeps one log frame per plugin name, bringing an open one forward instead of opening another.
 */
public class RuntimeViewLogAction extends BasicPluginAction
{

	private AbstractRuntimePlugin plugin = null;

	/**
	 * Constructor
	 * @param plugin that defines this action
	 */
	public RuntimeViewLogAction(AbstractRuntimePlugin plugin)
	{
		super(plugin, "runtime.viewlog");
		this.plugin = plugin;
	}

	/**
	 * Execute the RuntimeViewLogAction
	 * Loop through all the internal frames that the MgmtConsole
	 * knows about and look for the one that is the instance of
	 * the ViewLogInternalFrame that matches the plugin and either
	 * select it or create a new one
	 */	
	public void actionPerformed(ActionEvent evt)
	{
		
		boolean found = false;
		JDesktopPane desktopPane = MgmtConsole.getMgmtConsole().getDesktopPane();

		JInternalFrame [] frames = desktopPane.getAllFrames();
		
		for ( int i = 0; i < frames.length; i++ )
		{
			
			if (frames != null && frames[i] instanceof ViewLogInternalFrame )
			{
				ViewLogInternalFrame log = (ViewLogInternalFrame)frames[i];
				
				// Frames match by plugin name, not by identity, so plugins with the same name
				// share a frame.
				if (log.getPluginName().equals(plugin.getPluginName()))
				{
					try
					{
						log.setSelected(true);
					}
					catch(PropertyVetoException e)
					{
					}
					found = true;
					break;
				}
			}
			
		}
		
		if (!found)
		{
			ViewLogInternalFrame frame = new ViewLogInternalFrame(plugin);			
			MgmtConsole.getMgmtConsole().showInternalFrame(frame, true);
		}
	}

	public boolean isEnabled()
	{

		boolean enabled = false;
		
		if (plugin instanceof IRuntimePlugin)
		{
			// Nothing is enabled while disconnected.
			if (plugin.getPluginContext().getConnectionInfo().isConnected())
			{

				// The domain root's log is available whenever connected; other plugins need state
				// code 3.
				if (getPlugin() instanceof RuntimeDomainFolderPlugin)
				{
					enabled = true;
				}
				else
				{
					IState state = plugin.getAttributes().getState();
					if (state != null && state.getState() == 3)
					{
						enabled = true;
					}
				}
			}

		}
		return enabled;
	}

}
