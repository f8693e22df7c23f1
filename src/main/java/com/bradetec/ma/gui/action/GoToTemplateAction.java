package com.bradetec.ma.gui.action;

import com.bradetec.ma.gui.util.BasicPluginAction;
import com.bradetec.ma.plugin.IConfigPlugin;
import com.bradetec.ma.plugin.IPlugin;

import java.awt.event.ActionEvent;

/**
 * Goes to the template of the selected configuration bean
 */
public class GoToTemplateAction extends BasicPluginAction {

    /**
     * Creates a new <code>GoToTemplateAction</code> representing the
     * given plugin.
     * @param plugin The selected configuration plugin
     */
    public GoToTemplateAction(IPlugin plugin) {
        super(plugin, "view.gototemplate");
    }

    // Overrides BasicPluginAction
    public boolean isEnabled() {
        // The cast requires an IConfigPlugin; other plugins throw here.
        return ((IConfigPlugin)getPlugin()).isTemplateInstance();
    }
    
    public void actionPerformed(ActionEvent e)
    {
        ((IConfigPlugin)getPlugin()).goToTemplate();
    }
}
