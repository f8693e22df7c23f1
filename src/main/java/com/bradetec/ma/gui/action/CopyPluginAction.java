package com.bradetec.ma.gui.action;

import com.bradetec.ma.gui.MgmtConsole;
import com.bradetec.ma.gui.util.BasicPluginAction;
import com.bradetec.ma.plugin.IConfigPlugin;
import com.bradetec.ma.plugin.IFilePlugin;
import com.bradetec.ma.plugin.IFolderPlugin;
import com.bradetec.ma.plugin.IPlugin;

import java.awt.event.ActionEvent;

/**
 * The CopyPluginAction defines the implementation for copying a plugin
 */
public class CopyPluginAction extends BasicPluginAction {

    /**
     * Creates a new <code>CopyPluginAction</code> representing the
     * given plugin.
     * @param plugin The selected plugin
     */
    public CopyPluginAction(IPlugin plugin) {
        // The key names the action's resource entry, from which the shared base class builds it.
        super(plugin, "edit.copy");
    }

    /**
     * Performs an action on the given plugin.
     * @param e The press event.
     */
    public void actionPerformed(ActionEvent e) {
        try
        {
            // 1 = copy
            MgmtConsole.getMgmtConsole().setClipboard(MgmtConsole.CLIP_ACTION_COPY, getPlugin());
        }
        catch (Exception ex)
        {
            MgmtConsole.getMgmtConsole().notifyMessage(4, "Failed to copy configuration", ex, true);
        }
    }
    
    /**
     * Determine if this action should be displayed in context menus or the menu bar
     * @return true if it is a non-system config plugin or a file plugin
     */
    public boolean canDisplay()
    {
        // Unlike isEnabled(), this does not exclude folder plugins, so a folder may show the
        // action while it stays disabled.
        IPlugin p = getPlugin();
        if (p != null)
        {
            if (p instanceof IConfigPlugin)
            {
                return !((IConfigPlugin)p).getAttributes().isSystem();
            }
            else if (p instanceof IFilePlugin)
            {
                return true;
            }
        }
        return false;
    }
    
    // Overrides BasicPluginAction
    public boolean isEnabled()
    {
        IPlugin p = getPlugin();
        // Folders are never copyable; non-system config plugins and file plugins are the only
        // copyable kinds.
        if (p != null && !(p instanceof IFolderPlugin))
        {
            if (p instanceof IConfigPlugin)
            {
                return !((IConfigPlugin)p).getAttributes().isSystem();
            }
            else if (p instanceof IFilePlugin)
            {
                return true;
            }
        }
        return false;
    }
}
