package com.bradetec.ma.gui.util;

import com.bradetec.ma.gui.table.AbstractTableContentPane;
import com.bradetec.ma.plugin.IPlugin;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.JTree;
import javax.swing.tree.TreePath;

/**
 * Pop-up menu of a plugin tree or of a content pane's table. The menu holds the plugin's menu
 * items of every kind, one group after another: new, plugin, edit, view, system, permissions
 * and properties. A click on the table's blank area shows the menu of the pane's own plugin.
 */
public class PluginMenuShower extends CommonPopupMenuShower
{
    /**
     * The order of this array is the order of the groups in the menu.
     */
    private static final int[] MENU_TYPES = {
        IPlugin.NEW_TYPE,
        IPlugin.PLUGIN_TYPE,
        IPlugin.EDIT_TYPE,
        IPlugin.VIEW_TYPE,
        IPlugin.SYSTEM_TYPE,
        IPlugin.PERMISSIONS_TYPE,
        IPlugin.PROPERTIES_TYPE
    };

    private AbstractTableContentPane m_pane;

    public PluginMenuShower(JTree tree)
    {
        super(tree, new JPopupMenu());
    }

    public PluginMenuShower(AbstractTableContentPane pane)
    {
        // The menu shows on the pane's table; the pane must not be null.
        super(pane.getTable(), new JPopupMenu());
        m_pane = pane;
    }

    /**
     * The items of the selected tree node, or the pane's items for the selected rows.
     */
    protected List getMenuItems()
    {
        List items = new ArrayList();
        // With a pane the items come from the pane for its selected rows, never from a tree.
        if (m_pane != null)
        {
            for (int i = 0; i < MENU_TYPES.length; i++)
            {
                addGroup(items, m_pane.getMenuItems(MENU_TYPES[i]));
            }
            return items;
        }

        TreePath path = getTree().getSelectionPath();
        Object node = (path != null) ? path.getLastPathComponent() : null;
        // No selection, or a node that is not a plugin, gives null instead of an empty list.
        return (node instanceof IPlugin) ? getPluginItems((IPlugin) node) : null;
    }

    /**
     * The items of the pane's own plugin.
     */
    protected List getParentMenuItems()
    {
        // Tree menus have no parent menu, so only a pane yields one.
        return (m_pane != null) ? getPluginItems(m_pane.getPlugin()) : null;
    }

    private List getPluginItems(IPlugin plugin)
    {
        List items = new ArrayList();
        for (int i = 0; i < MENU_TYPES.length; i++)
        {
            addGroup(items, plugin.getMenuItems(MENU_TYPES[i]));
        }
        return items;
    }

    // A separator goes before each group; addMenuComponent drops leading and repeated ones.
    private void addGroup(List items, JComponent[] group)
    {
        // A null or empty group adds nothing, not even its separator.
        if (group != null && group.length > 0)
        {
            items.add(new JSeparator());
            for (int i = 0; i < group.length; i++)
            {
                // Null entries inside a group are skipped.
                if (group[i] != null)
                    items.add(group[i]);
            }
        }
    }
}
