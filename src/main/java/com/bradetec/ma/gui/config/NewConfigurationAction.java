/*
 * Starts creation of a new configuration, either directly from a preset plugin factory or through
 * a selection dialog. Choosing a type on the dialog's configuration tab creates a plugin under a
 * free name beneath the action's plugin and opens its property sheet on a transacted config
 * server. Choosing a template path instead moves the workspace to that template and starts
 * NewInstanceWorker. The worker opens its own transacted connection, copies the template to a free
 * instance path under the action's plugin in construct, commits, and in finished opens the new
 * instance's property sheet before closing the connection and the wait cursor.
 */
package com.bradetec.ma.gui.config;

import com.bradetec.ma.gui.JWorkspacePanel;
import com.bradetec.ma.gui.MgmtConsole;
import com.bradetec.ma.gui.WorkspaceWindow;
import com.bradetec.ma.gui.action.PastePluginAction;
import com.bradetec.ma.gui.config.propsheets.JConfigDialog;
import com.bradetec.ma.gui.util.BasicPluginAction;
import com.bradetec.ma.gui.util.Helper;
import com.bradetec.ma.gui.util.JMADialog;
import com.bradetec.ma.gui.util.JWaitCursor;
import com.bradetec.ma.gui.util.SwingWorker;
import com.bradetec.ma.plugin.AbstractGUIPlugin;
import com.bradetec.ma.plugin.ConfigBeanModel;
import com.bradetec.ma.plugin.IConfigPlugin;
import com.bradetec.ma.plugin.IConfigPluginFactory;
import com.bradetec.ma.plugin.IPlugin;
import com.bradetec.ma.plugin.IPluginFactory;
import com.bradetec.mx.config.ConfigServerFactory;
import com.bradetec.mx.config.ConfigServiceException;
import com.bradetec.mx.config.IConfigBean;
import com.bradetec.mx.config.IConfigServer;

import java.awt.event.ActionEvent;

public class NewConfigurationAction extends BasicPluginAction
{
    /**
     * When set, actionPerformed skips the selection dialog and creates this factory's type with
     * m_version.
     */
    private IConfigPluginFactory    m_factory  = null;
    private String					m_version  = null;

    public NewConfigurationAction(IPlugin plugin)
    {
        // No preset factory, so the selection dialog is shown.
        this(plugin, null, null, "file.new.configuration");
    }

    public NewConfigurationAction(IPlugin plugin, IConfigPluginFactory factory, String mxVersion, String actionName)
    {
        super(plugin, actionName);
        m_factory = factory;
        m_version = mxVersion;
    }

    public void actionPerformed(ActionEvent evt)
    {
        NewConfigurationDialog dlg;
        // Released in the finally block on every path, including exceptions and a cancelled
        // dialog.
        JWaitCursor	wc = new JWaitCursor(MgmtConsole.getMgmtConsole());

        try
        {
            if (m_factory != null)
                displayPropSheet(m_factory, m_version, false);
            else
            {
                dlg = new NewConfigurationDialog(getPlugin());
                dlg.setVisible(true);
                if (dlg.getCloseCommand() == JMADialog.CLOSE_OK)
                {
                    // Otherwise the selection is a template path, handled by the String overload.
                    if (dlg.isConfigActiveTab())
                    {
                        // On the configuration tab the selection is a two-element array of plugin
                        // factory and config version; nothing is created if either is null.
                        Object[] selection = (Object[])(dlg.getSelection());
                        if (selection != null)
                        {
                            IConfigPluginFactory factory = (IConfigPluginFactory)(selection[0]);
                            String mxVersion = (String) selection[1]; 
                            if (factory != null && mxVersion != null) { displayPropSheet(factory, mxVersion, dlg.getIsTemplate()); }
                        }
                    }
                    else
                        displayPropSheet((String)(dlg.getSelection()));
                }
            }
        }
        finally
        {
        	wc.release();
        }
    }

    /**
     * Enabled only while the plugin's connection reports it is connected.
     */
    public boolean isEnabled()
    {
        return getPlugin().getPluginContext().getConnectionInfo().isConnected();
    }

    protected void displayPropSheet(IPluginFactory pluginFactory, String mxVersion, boolean bIsTemplate)
    {
        IConfigServer cs = null;
        try
        {
            // A transacted connection is opened just for this sheet and closed in finally once
            // setVisible returns.
            cs = ConfigServerFactory.connectTransactedConfigServer(getContext().getConnectionInfo().getDirectoryService());
            String pluginPath = ((AbstractGUIPlugin)(getPlugin()))._getPluginPath();
            String pluginType = pluginFactory.getAttributes().getDisplayType();
            // Gets a free path under the action's plugin based on the type's display name, then
            // keeps only its last segment as the new plugin's name; e.g.
            // "/Configs/Brokers/Broker1" gives "Broker1".
            pluginPath = PastePluginAction.getValidPath(cs, pluginPath, pluginType, PastePluginAction.FORMAT_NEW);
            pluginPath = pluginPath.substring(pluginPath.lastIndexOf('/') + 1);
            IConfigPlugin plugin = (IConfigPlugin)pluginFactory.createPlugin(getContext(), pluginPath, mxVersion, null);
            ((AbstractConfigPlugin)plugin).setDummyParentPath(getPlugin().getPluginPath());

            // The model is created on the transacted connection; bIsTemplate comes from the dialog
            // and is false for a preset factory.
            ConfigBeanModel model = (ConfigBeanModel)(plugin.createModel(cs, bIsTemplate));
            JConfigDialog dlg = (JConfigDialog)(plugin.getPropSheetDialog());
            dlg.editInstance(plugin, model, true);
            dlg.setVisible(true);
            // A cancelled sheet disposes the plugin; any other close command leaves it to the
            // dialog.
            if (dlg.getCloseCommand() == JMADialog.CLOSE_CANCEL)
                plugin.dispose();
        }
        catch (Exception e)
        {
            MgmtConsole.getMgmtConsole().notifyMessage(4, "Failed to create configuration", e, true);
        }
        finally
        {
            // Close errors are ignored.
            try {
                if (cs != null) cs.close();
            } catch (Exception e) {}
            cs = null;
        }
    }

    protected void displayPropSheet(String path)
    {
        IConfigPlugin plugin;

        try
        {
            WorkspaceWindow workspace = getContext().getWorkspace();
            JWorkspacePanel panel = workspace.getSelectedWorkspacePanel();
            // Tree expansion is turned off while the workspace navigates to the template, then set
            // back to its previous mode.
            boolean bSaveExpansion = panel.getTreeExpansionMode();
            panel.setTreeExpansionMode(false);
            plugin = (IConfigPlugin)workspace.goToConfiguration(path, true, false);
            panel.setTreeExpansionMode(bSaveExpansion);
            // The template's plugin is the worker's copy source; the action's own plugin is the
            // destination.
            new NewInstanceWorker(workspace, plugin, (IConfigPlugin)getPlugin()).start();
        }
        catch (Exception e)
        {
            MgmtConsole.getMgmtConsole().notifyMessage(4, "Failed to create instance of template", e, true);
        }
    }

    /**
     * Debug output is disabled.
     */
    private void logDebugMessage(String msg)
    {
    }

    /**
     * A worker to manage the creation of an instance of a
     * configured object.
     */
    class NewInstanceWorker extends SwingWorker
    {
        /**
         * Set by interrupt; makes finished skip opening the new instance.
         */
        boolean			m_cancelled;
        WorkspaceWindow	m_workspace;
        /**
         * Transacted connection opened in connect and closed in disconnect; the copy runs and
         * commits on it.
         */
        IConfigServer	m_server;
        IConfigPlugin	m_srcPlugin;
        IConfigPlugin	m_dstPlugin;
        /**
         * Free instance path under the destination, computed in connect before the copy starts.
         */
        String			m_newPath;
        /**
         * Created in construct through Helper.invoke and released in disconnect.
         */
        JWaitCursor		m_wc;

        public NewInstanceWorker(WorkspaceWindow workspace, IConfigPlugin src, IConfigPlugin dst) throws ConfigServiceException
        {
            m_cancelled = false;
            logDebugMessage("NewInstanceWorker::init");

            m_workspace = workspace;
            m_srcPlugin = src;
            m_dstPlugin = dst;
            // Connecting in the constructor means a connection failure throws before the worker is
            // started.
            connect();
        }

        public Object construct()
        {
        	logDebugMessage("NewInstanceWorker::construct: " + m_newPath);

            // Start the wait cursor...
            Helper.invoke(new Runnable()
            	{
	            	public void run()
	            	{
	            		m_wc = new JWaitCursor(MgmtConsole.getMgmtConsole());
	            	}
            	}
        	);

        	Exception ret = null;
            try
	        {
	            // The copy holds the connection's monitor; Boolean.TRUE is passed through to
	            // copyPlugin.
	            synchronized (m_server)
	            {
		            m_srcPlugin.copyPlugin(m_server, m_newPath, Boolean.TRUE);
		        }
	            if (m_server != null && m_server.isTransacted())
	                m_server.commit();
            }
            catch (Exception e)
            {
                ret = e;
            }
			// Returns the failure or null; finished reads it back through getValue.
			return ret;
        }

        public void finished()
        {
	        logDebugMessage("finished: " + m_cancelled);
            Exception ex = (Exception)(getValue());
            // The new instance is opened only if the copy succeeded and the worker wasn't
            // interrupted.
            if (m_cancelled == false && ex == null)
            {
                IConfigServer cs = null;
                try
                {
	                // The editor comes from the child factory for the template's type and
	                // versions.
	                IConfigPluginFactory factory = m_srcPlugin.getPluginContext().getLibrary().getChildConfigPluginFactory(m_srcPlugin.getAttributes().getType(), m_srcPlugin.getAttributes().getConfigVersion(),m_srcPlugin.getAttributes().getProductVersion());
	                // Name and parent come from m_newPath: "/Brokers/Broker2" gives the name
	                // "Broker2" and the parent "/Brokers".
	                String pluginName = m_newPath.substring(m_newPath.lastIndexOf('/') + 1);
	                String productVersion = m_srcPlugin.getAttributes().getProductVersion();
	                IConfigPlugin plugin = (IConfigPlugin)factory.createPlugin(m_srcPlugin.getPluginContext(), pluginName, productVersion, null);
	                ((AbstractConfigPlugin)plugin).setDummyParentPath(m_newPath.substring(0, m_newPath.lastIndexOf('/')));
    	            // A second transacted connection loads the copied element by the name of the
    	            // new plugin model's bean; it is closed in finally.
    	            cs = m_srcPlugin.getPluginContext().getConfigContext().getConfigServer().connectTransacted();
	                IConfigBean ib = (IConfigBean)(cs.loadConfigElement(((IConfigBean)(((ConfigBeanModel)plugin.getModel())).getData()).getName()));
	                ConfigBeanModel model = new ConfigBeanModel(ib);
	                JConfigDialog dlg = (JConfigDialog)(plugin.getPropSheetDialog());
	                dlg.editInstance(plugin, model, true);
	                dlg.setVisible(true);
                }
                catch (Exception e)
                {
                    ex = e;
                }
                finally
                {
                    if (cs != null) try { cs.close(); } catch (Exception e) {}
                }
                cs = null;
            }

            // One report covers a copy failure from construct or any failure while opening the
            // sheet.
            if (ex != null)
                MgmtConsole.getMgmtConsole().notifyMessage(4, "Failed to create instance of template", ex, true);

            // Runs on every outcome, including cancellation, so the worker's connection and wait
            // cursor are released.
            disconnect();
        }

        public void interrupt()
        {
            // Marked before delegating, so a later finished skips the dialog but still
            // disconnects.
            m_cancelled = true;
            logDebugMessage("interrupt");
            super.interrupt();
        }

        public void connect() throws ConfigServiceException
        {
            logDebugMessage("connect");
            String fullPath   = m_srcPlugin.getPluginPath();
            String pluginName = fullPath.substring(fullPath.lastIndexOf('/') + 1);
            m_server = m_srcPlugin.getPluginContext().getConfigContext().getConfigServer().connectTransacted();
            // The new path is built from the template's last path segment under the destination
            // plugin's path, in the FORMAT_NEW_INSTANCE format.
            m_newPath = PastePluginAction.getValidPath(m_server, m_dstPlugin.getPluginPath(), pluginName, PastePluginAction.FORMAT_NEW_INSTANCE);
        }

        public void disconnect()
        {
            logDebugMessage("disconnect");
            if (m_server != null)
            {
                try { m_server.close(); } catch (Exception e) { }
            }
            // The field is cleared even if close failed.
            m_server = null;

            // Stop the wait cursor...
            if (m_wc != null)
            {
                m_wc.release();
                m_wc = null;
            }
        }
    }
}
