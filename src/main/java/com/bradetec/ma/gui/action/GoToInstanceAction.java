package com.bradetec.ma.gui.action;

import com.bradetec.ma.gui.util.BasicPluginAction;
import com.bradetec.ma.plugin.IConfigPlugin;
import com.bradetec.ma.plugin.IPlugin;

import java.awt.event.ActionEvent;

/**
 * Goes to the running instance of the selected configuration in the Manage tab
 */
public class GoToInstanceAction extends BasicPluginAction {

    /**
     * Creates a new <code>GoToInstanceAction</code> representing the
     * given plugin.
     * @param plugin The selected configuration plugin
     */
    public GoToInstanceAction(IPlugin plugin) {
        super(plugin, "view.gotoinstance");
    }

    /**
     * The plugin must implement IConfigPlugin; any other plugin makes the cast below throw a
     * ClassCastException.
     */
    public void actionPerformed(ActionEvent e)
    {
        ((IConfigPlugin)getPlugin()).goToInstance();
    }
}
