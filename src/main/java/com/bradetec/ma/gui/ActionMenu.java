/*
 * Builds the File menu and rebuilds it every time it opens, based on the internal frame selected
 * on the console's desktop. A selected frame that implements IWorkspaceWindow adds Disconnect and
 * that window's menu items, grouped by plugin type. Otherwise the menu shows only the Connect
 * submenu and Exit. The Connect submenu is rebuilt each time as well: a "new connection" item,
 * then one numbered item per recent connection read through DomainConnectionModel. The Connect,
 * new connection, Disconnect and Exit items are created once and re-added on each rebuild. Each
 * action hands its work to the MgmtConsole singleton.
 */
package com.bradetec.ma.gui;

import com.bradetec.ma.gui.domain.DomainConnectionModel;
import com.bradetec.ma.gui.util.BasicGuiAction;
import com.bradetec.ma.gui.util.ExtendedImageIcon;
import com.bradetec.ma.gui.util.JBasicMenu;
import com.bradetec.ma.gui.util.JBasicMenuItem;
import com.bradetec.ma.gui.util.ResourceManager;
import com.bradetec.ma.plugin.IPlugin;

import java.awt.event.ActionEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JInternalFrame;
import javax.swing.event.MenuEvent;

/**
 * The "File" menu.
 */
final class ActionMenu extends JBasicMenu
{
    /**
     * Passed to DomainConnectionModel on every Connect submenu rebuild, both to list the recent
     * connection names and to build a model for each name.
     */
    private PreferenceManager m_preferences;

    //reusable menu items...
    private JBasicMenuItem    m_newConnectionMenuItem;
    /**
     * Created once in the constructor and re-added on every rebuild, so the actions returned by
     * getExitAction and getDisconnectAction are the ones the visible items use.
     */
    private JBasicMenu        m_connectMenu;
    private JBasicMenuItem    m_exitMenuItem;
    private JBasicMenuItem    m_disconnectMenuItem;


    ActionMenu(PreferenceManager preferences, MouseListener mouseListener)
    {
        // The menu's own action, keyed "file", has no actionPerformed here and only configures the
        // menu itself.
        super(new FileAction());
                
        m_preferences = preferences;

        m_connectMenu = new JBasicMenu(new FileConnectAction());
        m_newConnectionMenuItem = new JBasicMenuItem(new NewConnectionAction());
        m_exitMenuItem = new JBasicMenuItem(new ExitAction());
        m_disconnectMenuItem = new JBasicMenuItem(new DisconnectAction());
               
        setMouseListener(mouseListener);
        
        // Gives the menu content before it is first opened: the Connect submenu, a separator and
        // Exit.
        buildMenu(null);
    }

    /**
     * Rebuilds the menu based on the selected workspace window, if any.
     */
    public void menuSelected(MenuEvent event)
    {
        //
        //  Determine what's currently being viewed.
        //
        JInternalFrame frame = MgmtConsole.getMgmtConsole().getDesktopPane().getSelectedFrame();
        
        // Only frames implementing IWorkspaceWindow can supply plugin menu items; any other frame,
        // or no selection, gets the reduced menu.
        if (frame != null && (frame instanceof IWorkspaceWindow))
        {
            buildMenu((IWorkspaceWindow) frame); // the selected window
        }
        else
        {
            buildMenu(null);
        }
        
        // Runs after the rebuild, so the base class handles the event with the new items already
        // in place.
        super.menuSelected(event);
    } // end method


    /**
     * Order is fixed: Connect submenu, then for a window Disconnect, a separator and the new,
     * plugin, system and properties groups, each group followed by a separator only if it has
     * items, then Exit. For example, a window with two new items and nothing else yields Connect,
     * Disconnect, separator, item, item, separator, Exit.
     */
    private void buildMenu(IWorkspaceWindow window)
    {
        // Required because this runs on every opening; without it items from earlier openings
        // would pile up.
        removeAll();
        
        add(getConnectMenu());

        if (window != null)
        {
            // Disconnect is offered only while a workspace window is selected.
            add(m_disconnectMenuItem);

            addSeparator();

            // load up the JComponents for the specified type:
            JComponent[] newMenuItems = window.getSelectedMenuItems(IPlugin.NEW_TYPE);
            JComponent[] pluginMenuItems   = window.getSelectedMenuItems(IPlugin.PLUGIN_TYPE);
            JComponent[] systemMenuItems   = window.getSelectedMenuItems(IPlugin.SYSTEM_TYPE);
            JComponent[] propertiesMenuItems = window.getSelectedMenuItems(IPlugin.PROPERTIES_TYPE);

            // add new items:
            if (newMenuItems != null && newMenuItems.length > 0)
            {
                for (int x=0; x<newMenuItems.length; x++)
                {
                    add(newMenuItems[x]);
                }
                
                addSeparator();
            }

            // add plugin items:
            if (pluginMenuItems != null && pluginMenuItems.length > 0)
            {
                for (int x=0; x<pluginMenuItems.length; x++)
                {
                    add(pluginMenuItems[x]);
                }
                
                addSeparator();
            }

            // add system items:
            if (systemMenuItems != null && systemMenuItems.length > 0)
            {
                for (int x=0; x<systemMenuItems.length; x++)
                {
                    add(systemMenuItems[x]);
                }
                
                addSeparator();
            }

            // add properties items:
            if (propertiesMenuItems != null && propertiesMenuItems.length > 0)
            {
                for (int x=0; x<propertiesMenuItems.length; x++)
                {
                    add(propertiesMenuItems[x]);
                }
                
                addSeparator();
            }
        }
        else // !window
        {
            // Keeps Exit separated from the Connect submenu when no window supplies items.
            addSeparator();
        }

        add(m_exitMenuItem);
        
    } // end method    


    /**
     * Clears the submenu, adds the new connection item, adds a separator only if at least one
     * recent connection exists, then adds one numbered item per name in list order.
     */
    private JComponent getConnectMenu()
    {
        m_connectMenu.removeAll();

        m_connectMenu.add(m_newConnectionMenuItem);

        // add the most recently accessed connections:
        m_preferences.getChildrenNames("connections");
        // Each element is cast to String below and used as the name for a new
        // DomainConnectionModel.
        ArrayList items = DomainConnectionModel.getFirstN(m_preferences);
        if (items.size() > 0)
        {
            m_connectMenu.addSeparator();
        }

        for (int i=0; i<items.size(); i++)
        {
            DomainConnectionModel model = new DomainConnectionModel(m_preferences, (String) items.get(i));
            // Numbering starts at 1, so the third entry in the list gets index 3.
            JBasicMenuItem item = new JBasicMenuItem(new ConnectAction(i+1, model));
            item.setIcon(ResourceManager.getIcon(getClass(), "Connect"));
            m_connectMenu.add(item);
        }

        return m_connectMenu;
    }


    /**
     * Returns the action of the reused Exit item, so callers share the instance shown in the menu.
     */
    Action getExitAction()
    {
        return m_exitMenuItem.getAction();
    }

    Action getDisconnectAction()
    {
        return m_disconnectMenuItem.getAction();
    }


    ////
    // Actions
    ////


    class FileConnectAction extends BasicGuiAction
    {
        /**
         * Defines no actionPerformed; it only configures the Connect submenu.
         */
        public FileConnectAction()
        {
            super("file.connect");
        }
    }

    private final class ConnectAction extends BasicGuiAction
    {
        private DomainConnectionModel connectionModel;

        public ConnectAction(int index, DomainConnectionModel connectionModel)
        {
            super("file.connect.previous");
            this.connectionModel = connectionModel;
            // Replaces the resource-based name with the index and the connection's description,
            // for example "2 - X" for index 2 and description "X".
            putValue(Action.NAME, new StringBuffer().append(index).append(" - ").append(connectionModel.getDomainDescription()).toString());
        }

        public void actionPerformed(ActionEvent evt)
        {
            // Connects with the model captured when the submenu was built.
            MgmtConsole.getMgmtConsole().connectToDomain(connectionModel);
        }
    } // end class ConnectAction


    private final class NewConnectionAction extends BasicGuiAction
    {
        public NewConnectionAction()
        {
            // The icon set below combines whatever SMALL_ICON holds after this call with a
            // "newoverlay" image.
            super("file.connect.new");
            
            // the action's standard icon with a "new" overlay
            putValue(Action.SMALL_ICON, new ExtendedImageIcon( (Icon) getValue(SMALL_ICON), ResourceManager.getIcon(getClass(), "newoverlay")));
        }


        public void actionPerformed(ActionEvent evt)
        {                      
            // Passes null where ConnectAction passes a saved model, so no saved connection is
            // supplied.
            MgmtConsole.getMgmtConsole().connectToDomain(null);
        }
    } // end class NewConnectionAction


    private final class DisconnectAction extends BasicGuiAction
    {
        public DisconnectAction()
        {
            super("file.disconnect");
            
            // the standard connect icon with a "delete" overlay
            ExtendedImageIcon icon = new ExtendedImageIcon( ResourceManager.getIcon(getClass(), "Connect"), ResourceManager.getIcon(getClass(), "deleteoverlay"));
        	// Uses the "Connect" icon with a "deleteoverlay" image on top, instead of the icon
        	// from this action's own key.
        	putValue(Action.SMALL_ICON, icon);
        }

        public void actionPerformed(ActionEvent evt)
        {
            MgmtConsole.getMgmtConsole().disconnect();
        }
    } // end class DisconnectAction


    private final class ExitAction extends BasicGuiAction
    {
        public ExitAction()
        {
            super("file.exit");
        }


        public void actionPerformed(ActionEvent event)
        {
            // Exit reuses the console's windowClosing handler and passes a null event.
            MgmtConsole.getMgmtConsole().windowClosing(null);
        }
    } // end class ExitAction

    static class FileAction extends BasicGuiAction
    {
        public FileAction()
        {
            super("file");
        }
    }

} // end class ActionMenu
