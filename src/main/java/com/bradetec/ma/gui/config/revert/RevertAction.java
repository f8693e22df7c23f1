/*
 * Menu action that reverts chosen attributes of a config plugin's bean to their template values.
 * isEnabled limits it to config plugins that are template instances and not of the excluded
 * product versions. actionPerformed checks that the bean has a prototype and a ConfigServer, then
 * opens JRevertDialog. If the dialog closed with OK, each selected ConfigAttributeSource is logged
 * and passed to revertToTemplate in turn.
 */
package com.bradetec.ma.gui.config.revert;

import com.bradetec.ma.gui.MgmtConsole;
import com.bradetec.ma.gui.util.BasicPluginAction;
import com.bradetec.ma.gui.util.Helper;
import com.bradetec.ma.gui.util.JMADialog;
import com.bradetec.ma.plugin.ConfigBeanModel;
import com.bradetec.ma.plugin.IConfigPlugin;
import com.bradetec.ma.plugin.IPlugin;
import com.bradetec.mx.config.IConfigBean;
import com.bradetec.mx.config.IConfigPath;
import com.bradetec.mx.config.IConfigServer;
import com.bradetec.mx.config.impl.ConfigServer;

import java.awt.event.ActionEvent;

public class RevertAction extends BasicPluginAction {

	public RevertAction( IPlugin plugin ) {
		super( plugin, "edit.revert" );
	}

	public boolean isEnabled() {
		// must be a Config plug-in and a template instance
		boolean enabled = false;

		if ( getPlugin() instanceof IConfigPlugin ) {
            // Product versions starting with "5." or equal to "2.0" disable the action before the
            // template-instance check is made.
            String productVersion = ((IConfigPlugin) getPlugin()).getAttributes().getProductVersion();    // attr only exists for IConfigPlugins
            if (    productVersion != null
                 && ( productVersion.startsWith("5.")
                 ||   productVersion.equals("2.0") ) )
                return false;

			enabled = ((IConfigPlugin) getPlugin()).isTemplateInstance();
		}

		return enabled;
	}

	public void actionPerformed(ActionEvent e) {
		
		// first make sure the configuration is a template instance, i.e. it has a prototype
		if(getBean().getPrototype() == null) {
			MgmtConsole.getMgmtConsole().notifyMessage(3,"Meta-attributes mismatch - configuration is not a template instance", true);
			return;
		}
		
		// revertToTemplate is only reached through the ConfigServer class, so any other server
		// type stops here with a message.
		IConfigServer configServer = getBean().getConfigServer();
		if (! (configServer instanceof ConfigServer)) {
			MgmtConsole.getMgmtConsole().notifyMessage(4,"Can't perform revert operation - invalid ConfigServer", true);
			return;
		}
		
		JRevertDialog jdlg = new JRevertDialog(MgmtConsole.getMgmtConsole(), (IConfigPlugin)getPlugin());
		jdlg.setVisible(true);

		// Any close other than OK leaves the configuration untouched.
		if (jdlg.getCloseCommand() == JMADialog.CLOSE_OK) {
    		ConfigAttributeSource[] attributes = jdlg.getAttributesToRevert();
    		
    		for (int j = 0; j < attributes.length; j++) {
    			// Each source is reverted on its own. A failure is reported without stopping the
    			// loop, so reverts done before it stay applied.
    			try {
    				String configBeanName = attributes[j].getBean().getName();
    				IConfigPath[] paths = attributes[j].getPaths();
    				
    				logRevert(configBeanName, paths);
    				((ConfigServer)configServer).revertToTemplate(configBeanName, paths);
    			} catch (Exception ex) {
    				MgmtConsole.getMgmtConsole().notifyMessage(4,"Failed to revert attribute(s)", ex, false);
    			}
    		}
		}
	}
	
	/**
	 * Builds a debug line such as "revert B = p1, p2" for bean B and two paths; an empty path
	 * array gives "revert B = ".
	 */
	private void logRevert(String bean, IConfigPath[] paths) {
		StringBuffer sb = new StringBuffer("revert ");

		sb.append(bean).append(" = ");
		
		for (int i = 0; i < paths.length; i++) {
			if (i > 0)
				sb.append(", ");
			sb.append(paths[i]);
		}
		
		Helper.logDebugMessage(sb.toString());
	}

	protected IConfigBean getBean() {
		return (IConfigBean) ((ConfigBeanModel)getPlugin().getModel()).getData();
	}

}
