package com.bradetec.ma.gui.table;

import com.bradetec.ma.gui.util.BasicAction;
import com.bradetec.ma.plugin.IPlugin;

import javax.swing.JComponent;

/**
 * The right-hand pane of a workspace that shows the content of a plugin.
 */
public interface IContentPane
{
    /**
     * The plugin whose content this pane shows.
     */
    public IPlugin getPlugin();

    /**
     * @return the component shown in the workspace
     */
    public JComponent getComponent();

    /**
     * The item currently selected in the pane.
     */
    public Object getSelectedItem();

    /**
     * Reloads the content from the plugin.
     */
    public void refresh();

    /**
     * @param menuType one of the IPlugin menu kinds
     */
    public JComponent[] getMenuItems(int menuType);

    /**
     * @return the action run on a double click, or null
     */
    public BasicAction getDefaultAction();
}
