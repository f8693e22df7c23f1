/*
 * Upgrades the selected plugin's configuration together with every configuration found to depend
 * on it. actionPerformed gathers the dependency list through the plugin's directory service and
 * shows it in a confirmation dialog that also asks for a control number. Only when that dialog
 * closes with OK are the list and control number handed to upgrade. upgrade runs on a new thread
 * behind a wait cursor and upgrades each entry in list order through ConfigUpgrade. isEnabled
 * offers the action only when ConfigUpgrade supports the plugin's type and product version.
 */
package com.bradetec.ma.gui.action;

import com.bradetec.ma.gui.MgmtConsole;
import com.bradetec.ma.gui.util.BasicPluginAction;
import com.bradetec.ma.gui.util.ExtendedJScrollPane;
import com.bradetec.ma.gui.util.Helper;
import com.bradetec.ma.gui.util.JMADialog;
import com.bradetec.ma.gui.util.JMAFrame;
import com.bradetec.ma.gui.util.JPartitionPanel;
import com.bradetec.ma.gui.util.JWaitCursor;
import com.bradetec.ma.plugin.IConfigPlugin;
import com.bradetec.ma.plugin.PluginAttributes;
import com.bradetec.mf.common.IDirectoryAdminService;
import com.bradetec.mf.common.IDirectoryFileSystemService;
import com.bradetec.mf.common.config.upgrade.ConfigUpgrade;
import com.bradetec.mf.common.config.upgrade.ConfigurationDependencies;

import java.awt.event.ActionEvent;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.UIManager;

/**
 * UpgradePluginAction is called to upgrade a configuration.  It will
 * evaluate the selected configuration and all of its dependent configurations
 * and perform an upgrade of each configuration.
 */
public class UpgradePluginAction extends BasicPluginAction
{
	/**
	 * UpgradePluginAction constructor - Create this action for <i>plugin</i>
	 * 
	 * @param plugin target plugin for this action
	 */
	public UpgradePluginAction(IConfigPlugin plugin)
	{
		super(plugin, "upgrade.plugin");
	}

	/**
	 * actionPerformed
	 */
	public void actionPerformed(ActionEvent event)
	{
		try
		{
			// The plugin path serves as the configuration name, both for the dependency search and
			// for the name shown in the dialog.
			String configName = getPlugin().getPluginPath();
			
			// get the dependencies for this configuration
			Vector dependencies  = getDependencies(configName);
			
			// prompt the user to confirm this upgrade
			JDependenciesDialog dialog = 
				new JDependenciesDialog(MgmtConsole.getMgmtConsole(), configName, dependencies);
			dialog.setVisible(true);
			
			// Any other close command leaves every configuration untouched and starts no thread.
			if (dialog.getCloseCommand() == JMADialog.CLOSE_OK)
			{
				// The same Vector the dialog listed is passed on, so upgrades happen in the order
				// the user saw.
				upgrade(dependencies, dialog.getControlNumber());
			}
		}
		catch (Exception ex)
		{
			// display the exception and return
			MgmtConsole.getMgmtConsole().notifyMessage(
				4, "Failed to upgrade configurations.", ex, true);
		}
	}
	
	/**
	 * isEnabled
	 */
	public boolean isEnabled()
	{
		boolean enabled = false;
		PluginAttributes attrs = getPlugin().getAttributes();
		// Enablement looks only at this plugin's type and version; the dependent configurations
		// are not checked here.
		enabled = ConfigUpgrade.isUpgradeSupported(attrs.getType(), attrs.getProductVersion());
		return enabled;
	}
	
	/**
	 * upgrade
	 */
	private void upgrade(final Vector dependencies, final String controlNumber) throws Exception 
	{
		// Errors during the upgrade are caught and reported inside run, so they never reach the
		// catch in actionPerformed.
		Runnable runnable = new Runnable() 
		{
			public void run()
			{
				// The cursor is released in finally, so it is restored whether the upgrade
				// succeeds or fails.
				JWaitCursor waitCursor = new JWaitCursor(MgmtConsole.getMgmtConsole());
				try 
				{
					IDirectoryFileSystemService dirService = 
						getPlugin().getPluginContext().getConnectionInfo().getDirectoryService();
				
					// The first configuration that throws ends the loop: earlier entries stay
					// upgraded, later ones are not attempted, and only the failure message is
					// shown.
					for (int i = 0; i < dependencies.size(); i++) 
					{
						upgrade((String)dependencies.get(i), dirService, controlNumber);
					}
					// This message appears only when every entry upgraded without an exception.
					MgmtConsole.getMgmtConsole().notifyMessage(
						2, "Upgrade of configuration(s) complete.", true);
				} 
				catch (Exception ex) 
				{
					MgmtConsole.getMgmtConsole()
						.notifyMessage(4,
									   "Failed to upgrade configuration(s) " + ex.getMessage(),
									   ex, true);
				}
				finally
				{
					waitCursor.release();
				}
			}
		};
	
		// kick off the thread
		new Thread(runnable).start();
	}

	/**
	 * upgrade
	 */
	private void upgrade(String configName, IDirectoryFileSystemService fileService, final String controlNumber) 
		throws Exception
	{
		// The single directory service object fills both roles; the cast throws ClassCastException
		// if it does not also implement IDirectoryAdminService.
		ConfigUpgrade.upgradeConfig(
			configName, (IDirectoryAdminService)fileService, fileService, controlNumber);
	}

	/**
	 * getDependencies
	 */
	private Vector getDependencies(String name) throws Exception
	{
		// create the list of dependent configurations
		Vector results = new Vector(0);
		
		// get the dependencies
		IDirectoryFileSystemService fileService =
			getPlugin().getPluginContext().getConnectionInfo().getDirectoryService();
		ConfigurationDependencies cd = 
			new ConfigurationDependencies((IDirectoryAdminService)fileService, fileService);
		// An empty Vector is passed in for the call to fill, and the Vector it returns is what
		// gets used.
		results = cd.findConfigDependencies(name, results);
		
		return results;
	}
	
	/**
	 * JDependenciesDialog is used to display the configurations that will be upgraded.
	 */
	class JDependenciesDialog extends JMADialog
	{
		private String m_name;
		private Vector m_dependencies;
		/**
		 * The field starts empty, so getControlNumber returns an empty string when the user types
		 * nothing.
		 */
		private JTextField m_controlNumber;
		
		public JDependenciesDialog(JMAFrame parent, String name, Vector dependencies)
		{
			super(parent, "upgrade.dependencies");
			
			m_controlNumber = new JTextField("");
			m_name = name;
			m_dependencies = dependencies;
		}
		
		public String getControlNumber()
		{
			return m_controlNumber.getText();
		}
		
		public void maInitialize()
		{
			JTextArea text = new JTextArea(8, 32);
			// The names are appended before the area is made read-only; setEditable only blocks
			// user edits.
			filterNames(text);
			text.setBackground(UIManager.getColor("Panel.background"));
			text.setEditable(false);
			
			JPartitionPanel dialogGuts = new JPartitionPanel(false, "p", "", 5, 5, 5);
			
			JLabel label = new JLabel("Upgrade the configuration for:");
			dialogGuts.add(label);
			
			dialogGuts.add(new JLabel("'" + m_name+ "'?"));
			
			JPartitionPanel listPanel = new JPartitionPanel(true, "p,r", "", 5, 5, 5);
			listPanel.add(new JLabel("The following configurations will be upgraded:"));
			listPanel.add(new ExtendedJScrollPane(text));

			JPartitionPanel controlNumberPanel = new JPartitionPanel(true, "p,p", "", 5, 5, 5);
			JLabel ctrNumberLabel = new JLabel(Helper.toHtml("If a licensed configuration (Broker or Logger) will be upgraded, enter a control number for the new version"));
			controlNumberPanel.add(ctrNumberLabel);
			controlNumberPanel.add(m_controlNumber);
			
			JPanel panel = new JPartitionPanel(true, "p,r,r", null);
			panel.add(dialogGuts);
			panel.add(listPanel);
			panel.add(controlNumberPanel);
			
			getContentPane().add(panel);
		}
		
		public void maCleanup()
		{
		}
		
		private void filterNames(JTextArea text)
		{
			// strip off the '/_Default' stuff from the names for user readability
			for (int i = 0; i < m_dependencies.size(); i++)
			{
				String configName = (String) m_dependencies.get(i);
				
				// strip off the '/_Default' part
				if (configName.endsWith("_Default"))
				{
					// For example, "/a/b/_Default" is shown as "/a/b", cut at its last slash.
					configName = configName.substring(0, configName.lastIndexOf('/'));
				}

				// Only the display is shortened; the Vector still holds the full names that the
				// upgrade uses.
				text.append(configName + "\n");
			}
		}
	}
}
