package com.bradetec.ma.gui;

import com.bradetec.ma.gui.action.CopyPluginAction;
import com.bradetec.ma.gui.action.CutPluginAction;
import com.bradetec.ma.gui.action.PastePluginAction;
import com.bradetec.ma.gui.action.PasteSpecialAction;
import com.bradetec.ma.gui.util.BasicGuiAction;
import com.bradetec.ma.gui.util.JBasicMenu;
import com.bradetec.ma.gui.util.JBasicMenuItem;
import com.bradetec.ma.plugin.IPlugin;

import java.awt.event.MouseListener;

import javax.swing.JComponent;
import javax.swing.JInternalFrame;
import javax.swing.event.MenuEvent;

/**
 * The "Edit" menu.
 */
public class EditMenu extends JBasicMenu
{
    /**
     * Shared static instances. A Swing component has only one parent, so the same items are moved
     * into this menu each time they are used.
     */
    private static final JComponent[] DEFAULT_MENU = new JComponent[] {
        new JBasicMenuItem(new CutPluginAction(null)),
        new JBasicMenuItem(new CopyPluginAction(null)),
        new JBasicMenuItem(new PastePluginAction(null)),
        new JBasicMenuItem(new PasteSpecialAction(null))
    };
    
   
    public EditMenu(MouseListener mouseListener)
    {
        super(new EditAction());
                        
        setMouseListener(mouseListener);
    }

    /**
     * Rebuilds the menu from the edit items of the plugin selected in the
     * current workspace window, or from the default items if there are none.
     */
    public void menuSelected(MenuEvent event)
    {
        // first, remove all current menu items:
        removeAll();

        //
        //  Determine what's currently being viewed.
        //
        JInternalFrame window = MgmtConsole.getMgmtConsole().getDesktopPane().getSelectedFrame();

        // Uses the selected plugin's type-3 items when the selected frame is a WorkspaceWindow and
        // the plugin returns them; in every other case the defaults are used.
        JComponent[] menuItems = null;
        if (window != null && (window instanceof WorkspaceWindow))
        {
        	IPlugin plugin = ((WorkspaceWindow) window).getSelectedPlugin();
        	
        	// get menu items based on type:
        	if (plugin != null)
        	{
        		menuItems = plugin.getMenuItems(IPlugin.EDIT_TYPE);
        	} // end if        	
        }

        // fall back to the default edit items:
        if (menuItems == null)
        {
        	menuItems = DEFAULT_MENU;
        }

        // now, build the menu:
        buildMenu(menuItems);

        super.menuSelected(event);
    } // end method

    
    /**
     * Since menuSelected calls removeAll first, the item count is 0 at this point and no leading
     * separator is added. A null or empty array leaves the menu empty.
     */
    private void buildMenu(JComponent[] menuItems)
    {
        // add separator, as long as there is already a menu item:
        if (menuItems != null && menuItems.length > 0 && this.getItemCount() > 0)
        {
        	addSeparator();
        } // end if

        // add the components:
        if (menuItems != null && menuItems.length > 0)
        {
        	for (int x=0; x<menuItems.length; x++)
        	{
        		add(menuItems[x]);
        	} // end for
        } // end if
    } // end method

    
    ////    
    // Runtime classes...
    ////

    static class EditAction extends BasicGuiAction
    {
        public EditAction()
        {
            super("edit");
        }
    } // end class EditAction



} // end class EditMenu
