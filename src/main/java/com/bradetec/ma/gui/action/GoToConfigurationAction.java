package com.bradetec.ma.gui.action;

import com.bradetec.ma.gui.runtime.AbstractRuntimePlugin;
import com.bradetec.ma.gui.util.BasicPluginAction;
import com.bradetec.ma.plugin.IPlugin;

import java.awt.event.ActionEvent;

/**
 * Goes from the selected runtime object to its configuration in the Configure tab
 */
public class GoToConfigurationAction extends BasicPluginAction {

    /**
     * Creates a new <code>GoToConfigurationAction</code> representing the
     * given plugin.
     * @param plugin The selected runtime plugin
     */
    public GoToConfigurationAction(IPlugin plugin) {
        // The plugin given here must be an AbstractRuntimePlugin, or actionPerformed fails with a
        // ClassCastException when the action runs.
        super(plugin, "view.gotoconfiguration");
    }

    public void actionPerformed(ActionEvent e)
    {
        // The cast requires an AbstractRuntimePlugin; other plugins throw here.
        ((AbstractRuntimePlugin)getPlugin()).goToConfiguration();
    }
}
