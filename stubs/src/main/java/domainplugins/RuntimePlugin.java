/*
 * Stand-in for the product's own plug-ins (not the vendor's code): the runtime plug-in of a
 * container or of a component it hosts; start, stop, properties, metrics and notifications are
 * the console's ComponentPlugin. A container (a child-bearing type) also shows the components its
 * state lists, built through their types' runtime factories, and its log. Its runtime is the
 * container's agent (ID=AGENT), which is what the console's log viewer asks for the log.
 */
package domainplugins;

import com.bradetec.ma.gui.MgmtConsole;
import com.bradetec.ma.gui.perms.ManagementSecurityUtils;
import com.bradetec.ma.gui.runtime.ComponentPlugin;
import com.bradetec.ma.gui.runtime.RuntimeFolderContentPane;
import com.bradetec.ma.gui.runtime.RuntimeStopAction;
import com.bradetec.ma.gui.runtime.RuntimeViewLogAction;
import com.bradetec.ma.gui.table.IContentPane;
import com.bradetec.ma.gui.util.Helper;
import com.bradetec.ma.gui.util.JBasicMenuItem;
import com.bradetec.ma.plugin.IPlugin;
import com.bradetec.ma.plugin.IPluginContext;
import com.bradetec.ma.plugin.IRuntimePluginFactory;
import com.bradetec.ma.plugin.PluginAttributes;
import com.bradetec.mf.common.runtime.IComponentIdentity;
import com.bradetec.mf.common.runtime.IComponentState;
import com.bradetec.mf.common.runtime.IContainerState;

import java.util.HashMap;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JSeparator;

public class RuntimePlugin extends ComponentPlugin
{
    public RuntimePlugin(IPluginContext context, String name, Map attributes)
    {
        super(context, name, attributes);
    }

    public boolean expand()
    {
        if (!getAttributes().isChildBearing())
            return false;
        if (!(getState() instanceof IContainerState))
            return true;

        IComponentState[] components = ((IContainerState)getState()).getComponentStates();
        for (int i = 0; i < components.length; i++)
        {
            IComponentIdentity id = (IComponentIdentity)components[i].getRuntimeIdentity();
            try
            {
                String type = id.getConfigIdentity().getType();
                IRuntimePluginFactory factory = getPluginContext().getRuntimeContext().getPluginFactory(type, null, null);
                if (factory == null)
                {
                    MgmtConsole.getMgmtConsole().notifyMessage(4, "No runtime factory for " + id.getComponentName() + " of type " + type, false);
                    continue;
                }
                Map attributes = new HashMap();
                attributes.put(PluginAttributes.STATE, components[i]);
                // components run at their container's product version
                IPlugin plugin = factory.createPlugin(getPluginContext(), id.getComponentName(), getAttributes().getProductVersion(), attributes);
                addChildPlugin(plugin, attributes);
            }
            catch (Exception e)
            {
                MgmtConsole.getMgmtConsole().notifyMessage(4, "Failed to show component " + id.getComponentName(), e, false);
            }
        }
        return true;
    }

    /**
     * A runtime bound while it was not running has no MBean info yet (and so no metrics or
     * notifications); binding it again once it runs reads the info.
     */
    public void refresh()
    {
        setRuntimeID(getRuntimeID(), getState());
        super.refresh();
    }

    protected IContentPane createReadablePluginContentPane()
    {
        return new RuntimeFolderContentPane(this);
    }

    /** A container is its own container. */
    protected boolean isParentContainerAvailable()
    {
        return getAttributes().isChildBearing() ? isComponentAvailable() : super.isParentContainerAvailable();
    }

    protected JComponent getOperationsStopMenuItem()
    {
        if (!getAttributes().isChildBearing())
            return super.getOperationsStopMenuItem();
        return new JBasicMenuItem(new RuntimeStopAction(this, "ComponentPlugin.stop", "Are you sure you want to stop this container?"));
    }

    /** Manage permissions of the container or component, kept on its configuration's path. */
    protected JComponent[] getPermissionsMenuItems()
    {
        return ManagementSecurityUtils.getComponentPermissionsMenuItems(this, getRuntimeID().getConfigIdentity().getName());
    }

    public JComponent[] getSystemMenuItems()
    {
        if (!getAttributes().isChildBearing())
            return super.getSystemMenuItems();
        return Helper.combineMenu(super.getSystemMenuItems(), new JComponent[] { new JSeparator(), new JBasicMenuItem(new RuntimeViewLogAction(this)) }, false);
    }
}
