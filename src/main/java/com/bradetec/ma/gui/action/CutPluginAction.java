package com.bradetec.ma.gui.action;

import com.bradetec.ma.gui.MgmtConsole;
import com.bradetec.ma.gui.util.BasicPluginAction;
import com.bradetec.ma.plugin.IFolderPlugin;
import com.bradetec.ma.plugin.IPlugin;

import java.awt.event.ActionEvent;

/**
 * The CutPluginAction defines the implementation for cutting a plugin
 */
public class CutPluginAction extends BasicPluginAction {

    /**
     * Creates a new <code>CutPluginAction</code> representing the
     * given plugin.
     * @param plugin The selected plugin
     */
    public CutPluginAction(IPlugin plugin) {
        super(plugin, "edit.cut");
    }

    /**
     * Performs an action on the given plugin.
     * @param e The press event.
     */
    public void actionPerformed(ActionEvent e) {
        try
        {
            // 0 = cut
            MgmtConsole.getMgmtConsole().setClipboard(MgmtConsole.CLIP_ACTION_CUT, getPlugin());
        }
        catch (Exception ex)
        {
            MgmtConsole.getMgmtConsole().notifyMessage(4, "Failed to cut configuration", ex, true);
        }
    }
    
    /**
     * Only display this action in context menus or the menu bar if it is
     * enabled.
     * @return True if this action is enabled
     */
    public boolean canDisplay()
    {
        return isEnabled();
    }
    
    // Overrides BasicPluginAction
    public boolean isEnabled()
    {
        IPlugin p = getPlugin();
        // Folders and system plugins can never be cut; any other plugin can.
        if (p != null && !(p instanceof IFolderPlugin))
        {
            return !p.getAttributes().isSystem();
        }
        return false;
    }
}
