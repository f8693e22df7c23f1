package com.bradetec.ma.gui;

import com.bradetec.ma.gui.domain.AgentManagerConnection;
import com.bradetec.ma.gui.domain.StateChangeEvent;
import com.bradetec.ma.gui.domain.StateChangeListener;
import com.bradetec.ma.gui.runtime.AbstractRuntimePlugin;
import com.bradetec.ma.gui.runtime.RuntimeDomainFolderPlugin;
import com.bradetec.ma.gui.runtime.RuntimePluginFilter;
import com.bradetec.ma.gui.runtime.RuntimePluginTreeCellRenderer;
import com.bradetec.ma.gui.util.Helper;
import com.bradetec.ma.gui.util.ResourceManager;
import com.bradetec.ma.plugin.IPlugin;
import com.bradetec.ma.plugin.IPluginContext;
import com.bradetec.mf.common.runtime.IContainerState;
import com.bradetec.mf.common.runtime.IIdentity;
import com.bradetec.mf.common.runtime.IState;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.tree.DefaultTreeModel;

/**
 * Runtime tree panel. It listens for domain state events and updates container and component
 * nodes.
 */
public class JWorkspaceRuntimePanel extends JWorkspacePanel implements StateChangeListener
{
    static public final String PANEL_NAME = "Manage";

    private AgentManagerConnection m_agentManager;

    public JWorkspaceRuntimePanel()
    {
        setName(PANEL_NAME);
    }

    /**
     * This overrides the default implemetation on JWorkspacePanel so this
     * panel will have a different icon than other workspace panels based
     * on plugins.
     * 
     * @return  icon for this workspace panel
     */
    public Icon getIcon()
    {
        return ResourceManager.getIcon(this.getClass(), "monitor1");
    }

    public void initialize(IPluginContext context)
    {
        m_agentManager = context.getConnectionInfo().getAgentManagerConnection();

        // Without an agent manager connection, no state events arrive.
        if (m_agentManager != null)
            m_agentManager.addStateChangeListener(this);

        RuntimeDomainFolderPlugin plugin = new RuntimeDomainFolderPlugin(context);
        plugin.setFilter(new RuntimePluginFilter());

        m_tree.setCellRenderer(new RuntimePluginTreeCellRenderer());

        DefaultTreeModel model = (DefaultTreeModel)m_tree.getModel();
        model.setRoot(plugin);

        super.initialize(context);
    }

    public void dispose()
    {
        super.dispose();

        // The listener is removed and the reference cleared, so a second dispose call does
        // nothing.
        if (m_agentManager != null)
        {
            m_agentManager.removeStateChangeListener(this);
            m_agentManager = null;
        }
    }

    public JComponent[] getMenuItems(int menuType) { return new JComponent[0]; }
    
    public AbstractButton[] getToolbarItems() { return new AbstractButton[0]; }

    public Object getSelectedItem() { return null; }

    public Object[] getSelectedItems() { return new Object[0]; }

    public void domainStateChanged(final StateChangeEvent event)
    {
        // Events arrive on the connection's thread; the tree and the content panes are changed on
        // the event thread, and not once the panel is disposed.
        Helper.invoke(new Runnable() {
            public void run()
            {
                if (m_agentManager != null)
                    doStateChanged(event);
            }
        });
    }


    public IPlugin getRunTimePathToPlugin(String pathToPlugin)
    {
        return _getPathToPlugin(pathToPlugin);
    }

    private void doStateChanged(StateChangeEvent event)
    {
        String containerConfigName = event.getContainerConfigName();
        String componentName = event.getComponentName();
        IState state = event.getState();

        // Events without a container cannot be placed in the tree, so they are dropped, as are
        // events for unknown containers.
        if (containerConfigName == null)
            return;

        // get the plugin for the container specified in the event
        AbstractRuntimePlugin plugin = (AbstractRuntimePlugin)getRunTimePathToPlugin(containerConfigName);

        if (plugin == null)
           return;

        // Events are handled one at a time on the event thread, so no lock is taken on the parent:
        // an expansion of the parent holds that lock while it waits for the event thread.
        DefaultTreeModel model;
        IPlugin parentPlugin;

        // The component name "AGENT" marks a state change of the container itself; any other
        // name is a child component.
        if (componentName.equals("AGENT"))
        {
            boolean refreshParent = false;
            IState cachedState;

            cachedState = plugin.getAttributes().getState();

            if ((cachedState == null) || (cachedState.getState() != state.getState()))
            {
                // state has changed so parent nodes need refreshing
                refreshParent = true;
            }


            //If cached state is for offline agent check to see if agent is again alive
            //If so then update the cached state with the new state

            IIdentity cachedRuntimeID = plugin.getRuntimeID();
            // A new runtime identity with a state other than 0 means the agent came back under
            // a new ID, so the cached ID is replaced and the parent refreshed.
            if ((cachedRuntimeID == null || !cachedRuntimeID.getCanonicalName().equals(state.getRuntimeIdentity().getCanonicalName())) &&  state.getState() != 0)
            {
                plugin.setRuntimeID( state.getRuntimeIdentity(), state );
                refreshParent = true;
            }

            plugin.getAttributes().setState(state);
            plugin.refresh();

            // Determine if the currently shown contentpane should be refreshed.
            // Find selected plugin path from contentpane and if it equals the plugin
            // that this event targets then refresh the contentpane.
            refreshContentPaneIfShown(plugin);

            if (refreshParent)
            {
                parentPlugin = (IPlugin)plugin.getParent();
                refreshContentPaneIfShown(parentPlugin, plugin);
            }

            updateToolbarIfRequired(plugin);
        }
        else
        {
            IPlugin componentPlugin;
            String fullComponentName = containerConfigName + "/" + componentName;

            componentPlugin = getRunTimePathToPlugin(fullComponentName);

            // An unknown component can be new, so the container is refreshed once and the
            // lookup tried again.
            if (componentPlugin == null)
            {
                plugin.refresh();
                componentPlugin = getRunTimePathToPlugin(fullComponentName);
            }

            if (componentPlugin != null)
            {
                componentPlugin.getAttributes().setState(state);
                componentPlugin.refresh();

                // Determine if display should be refreshed if the event 
                // for that child is received e.g. if displaying Queues then refresh the queues
                refreshContentPaneIfShown(plugin, componentPlugin);

                // update the current toolbar if the event arrived 
                // for the selected object e.g. if queue is selected
                updateToolbarIfRequired(componentPlugin);

            }

            // After a component event, the container's own state is fetched again by its
            // runtime ID, once an event of the container has set it.
            if (plugin.getRuntimeID() != null)
            {
                IContainerState cstate = m_agentManager.getContainerStateByRuntimeID(
                    plugin.getRuntimeID().getCanonicalName());

                plugin.getAttributes().setState(cstate);
            }

            model = (DefaultTreeModel)m_tree.getModel();
            // The node is redrawn without reloading its children.
            model.nodeChanged(plugin);

            refreshContentPaneIfShown((IPlugin)plugin.getParent(), plugin);
            updateToolbarIfRequired(plugin);
        }
    }
}
