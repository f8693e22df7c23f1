/*
 * Builds the console's View menu. It holds check items for the toolbar and the status bar, a
 * message log toggle, and, each time the menu opens, the view items supplied by the selected
 * workspace window. The toolbar and status bar states are read from the VIEW preference section
 * when the menu is created and written back whenever the user toggles them; the message log state
 * is not stored. The check items are created once and re-added on every rebuild, so their
 * selection survives rebuilds, and getShowStatus and getShowToolBar report the current choice.
 */
package com.bradetec.ma.gui;

import com.bradetec.ma.gui.util.BasicGuiAction;
import com.bradetec.ma.gui.util.JBasicCheckBoxMenuItem;
import com.bradetec.ma.gui.util.JBasicMenu;
import com.bradetec.ma.plugin.IPlugin;

import java.awt.event.ActionEvent;
import java.awt.event.MouseListener;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JInternalFrame;
import javax.swing.JSeparator;
import javax.swing.event.MenuEvent;

final class ViewMenu extends JBasicMenu 
{    
    /**
     * Preference section and keys used both to restore and to store the toolbar and status bar
     * choices.
     */
    public static String VIEW               = "view";    
    public static String SHOW_TOOLBAR   = "showToolBar";
    public static String SHOW_STATUSBAR = "showStatusBar";

    private PreferenceManager m_preferences;
    
    private JBasicCheckBoxMenuItem m_statusBarMenuItem;
    private JBasicCheckBoxMenuItem m_messageLogMenuItem;
    private JBasicCheckBoxMenuItem m_toolBarMenuItem;

    ViewMenu(PreferenceManager preferences, MouseListener mouseListener)
    {
        super(new ViewAction());

        m_preferences = preferences;

        m_statusBarMenuItem  = new JBasicCheckBoxMenuItem(new StatusBarAction());
        m_messageLogMenuItem = new JBasicCheckBoxMenuItem(new MessageLogAction());
        m_toolBarMenuItem    = new JBasicCheckBoxMenuItem(new ToolBarAction());

        setMouseListener(mouseListener);

        buildMenu(null);
        // Runs after the items exist. With no stored value, both the toolbar and the status bar
        // items start selected.
        setMenuItemStates();
    }
    
    protected void setMenuItemStates()
    {
        m_toolBarMenuItem.setSelected(m_preferences.getBoolean(VIEW, SHOW_TOOLBAR, true));
        m_statusBarMenuItem.setSelected(m_preferences.getBoolean(VIEW, SHOW_STATUSBAR, true));
    }

    /**
     * Only the selected frame contributes, and only if it is an IWorkspaceWindow. With no frame
     * selected, or a frame of another type, the menu shows just its fixed entries.
     */
    public void menuSelected(MenuEvent ev)
    {
        // Build list of menu items of current workspace window.

        JInternalFrame currentWindow = MgmtConsole.getMgmtConsole().getDesktopPane().getSelectedFrame();
        JComponent[] windowItems = null;
 
        if (currentWindow != null && currentWindow instanceof IWorkspaceWindow)
        {
            IWorkspaceWindow window = (IWorkspaceWindow)currentWindow;
            windowItems = window.getSelectedMenuItems(IPlugin.VIEW_TYPE);
        }

        buildMenu(windowItems);

        super.menuSelected(ev);  // Superclass called
    }

    boolean getShowStatus()
    {
        return m_statusBarMenuItem.isSelected();
    }

    public Action getMessageLogAction()
    {
        return m_messageLogMenuItem.getAction();
    }

    boolean getShowToolBar()
    {
        return m_toolBarMenuItem.isSelected();
    }

    private void buildMenu(JComponent[] menuItems)
    {
        removeAll();

        add(m_toolBarMenuItem);
        add(m_statusBarMenuItem);

        addSeparator();
        add(m_messageLogMenuItem);
        
        // The separator is added only when the window supplied items, so an empty array leaves no
        // trailing separator.
        if (menuItems != null && menuItems.length > 0)
        {   
            add(new JSeparator());

            for (int i = 0; i < menuItems.length; i += 1)
            {
                add(menuItems[i]);
            }
        }
    }

    class StatusBarAction extends BasicGuiAction
    {
        public StatusBarAction()
        {
            super("view.statusbar");
        }

        /**
         * Reads the check item's selection, which already reflects the click, applies it to the
         * console and saves it so the next start restores it.
         */
        public void actionPerformed(ActionEvent ev)
        {
            MgmtConsole.getMgmtConsole().showStatusBar(m_statusBarMenuItem.isSelected());
            m_preferences.setBoolean(VIEW, SHOW_STATUSBAR, m_statusBarMenuItem.isSelected(), true);
        }
    }

    class MessageLogAction extends BasicGuiAction
    {
        public MessageLogAction()
        {
            super("view.messagelog");
        }

        /**
         * Uses the action's own selected state rather than the check item's, and does not store it
         * in preferences.
         */
        public void actionPerformed(ActionEvent ev)
        {
            MgmtConsole.getMgmtConsole().showMessageLog(isSelected());
        }
    }
    
    class ToolBarAction extends BasicGuiAction
    {
        public ToolBarAction()
        {
            super("view.toolbar");
        }

        /**
         * Follows the status bar pattern: apply the new state, then persist it under SHOW_TOOLBAR.
         */
        public void actionPerformed(ActionEvent ev)
        {
            MgmtConsole.getMgmtConsole().showToolBar(m_toolBarMenuItem.isSelected());
            m_preferences.setBoolean(VIEW, SHOW_TOOLBAR, m_toolBarMenuItem.isSelected(), true);
        }
    }

    class ViewConsoleAction extends BasicGuiAction
    {
        public ViewConsoleAction()
        {
            super("view.console");
        }
    }

    static class ViewWorkspaceAction extends BasicGuiAction
    {
        public ViewWorkspaceAction()
        {
            super("view.workspace");
        }
    }

    static class ViewAction extends BasicGuiAction
    {
        public ViewAction()
        {
            super("view");
        }
    }
    

}
