/*
 * Builds the console's fixed row of toolbar buttons and rebinds them to whatever the user has
 * selected. Each button is wired once, in the constructor, to a proxy action owned by this class.
 * When a tree node or content pane becomes current, setActions asks it for its menu components per
 * menu type and matches each component's action command key to one of the proxies. The proxy is
 * then pointed at that action, and unmatched proxies stay cleared and disabled. The shared field
 * m_lastObject records the current selection, so that selecting the same tree node again does no
 * work.
 */
package com.bradetec.ma.gui;

import com.bradetec.ma.gui.table.IContentPane;
import com.bradetec.ma.gui.util.BasicAction;
import com.bradetec.ma.gui.util.BasicGuiAction;
import com.bradetec.ma.gui.util.BasicResourceAction;
import com.bradetec.ma.gui.util.ButtonActionPropertyChangeListener;
import com.bradetec.ma.gui.util.ExtendedImageIcon;
import com.bradetec.ma.gui.util.Helper;
import com.bradetec.ma.gui.util.ResourceManager;
import com.bradetec.ma.plugin.IPlugin;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.tree.DefaultMutableTreeNode;

public class ToolBar extends JToolBar
{
    protected BasicResourceAction  fileConnectAction;
    protected BasicResourceAction  fileNewFolderAction;
    protected BasicResourceAction  fileNewAction;
    protected BasicResourceAction  editCutAction;
    protected BasicResourceAction  editCopyAction;
    protected BasicResourceAction  editPasteAction;
    protected BasicResourceAction  editDeleteAction;
    protected BasicResourceAction  editPropertiesAction;
    protected BasicResourceAction  viewRefreshAction;
    protected BasicResourceAction  viewGotoInstanceAction;
    protected BasicResourceAction  viewGotoConfigurationAction;
    protected BasicResourceAction  runtimeMetricsAction;
    protected BasicResourceAction  runtimeNotificationsAction;
    /**
     * Last node or content pane passed to setActions, or null after clearActions; compared by
     * identity, not equals.
     */
    private Object                 m_lastObject;

    /**
     * Creates every proxy before addDefaultItems runs, because that method places these fields on
     * the bar and would hit null otherwise; the field type is BasicResourceAction, so each nested
     * action is necessarily a subtype of it.
     */
    public ToolBar() {
        super();
        fileConnectAction = new FileConnectAction(this);
        fileNewFolderAction = new FileNewFolderAction(this);
        fileNewAction = new FileNewAction(this);
        editCutAction = new EditCutAction(this);
        editCopyAction = new EditCopyAction(this);
        editPasteAction = new EditPasteAction(this);
        editDeleteAction = new EditDeleteAction(this);
        editPropertiesAction = new EditPropertiesAction(this);
        viewRefreshAction = new ViewRefreshAction(this);
        viewGotoInstanceAction = new ViewGotoInstanceAction(this);
        viewGotoConfigurationAction = new ViewGotoConfigurationAction(this);
        runtimeMetricsAction = new RuntimeMetricsAction(this);
        runtimeNotificationsAction = new RuntimeNotificationsAction(this);
        setFloatable(false);
        setRollover(true);
        addDefaultItems();
    }

    /**
     * Replaces JToolBar's own button creation so that every action added here gets a
     * JToolBarButton and its restricted property handling.
     */
    public JButton add(Action action) {
        JButton b = new JToolBarButton(this, action);
        super.add(b);
        return b;
    }

    /**
     * Can be called again to rebuild the bar; the initial removeAll keeps a second call from
     * doubling every button and separator.
     */
    public void addDefaultItems() {
        if ( super.getComponentCount() > 0 )
            super.removeAll();
        add(fileConnectAction);
        super.addSeparator();
        add(fileNewFolderAction);
        add(fileNewAction);
        super.addSeparator();
        add(editCutAction);
        add(editCopyAction);
        add(editPasteAction);
        add(editDeleteAction);
        super.addSeparator();
        add(viewRefreshAction);
        // Added through super.add because add(Action) would make a plain push button; the message
        // log needs a toggle button that keeps its selected state.
        super.add(new JToolBarToggleButton(this, MgmtConsole.getMgmtConsole().
                    getViewMenu().getMessageLogAction()));
        add(viewGotoInstanceAction);
        add(viewGotoConfigurationAction);
        super.addSeparator();
        add(editPropertiesAction);
        super.addSeparator();
        add(runtimeMetricsAction);
        add(runtimeNotificationsAction);
        // Leaves every proxy unbound and disabled until a selection arrives; fileConnectAction and
        // the message log toggle are not in clearActions, so they are never disabled here.
        clearActions();
    }

    /**
     * Resets m_lastObject to null as well, so the next setActions call for any node, including the
     * previous one, is not skipped.
     */
    public void clearActions() {
        m_lastObject = null;
        clearAction(fileNewFolderAction);
        clearAction(fileNewAction);
        clearAction(editCutAction);
        clearAction(editCopyAction);
        clearAction(editPasteAction);
        clearAction(editDeleteAction);
        clearAction(viewRefreshAction);
        clearAction(viewGotoInstanceAction);
        clearAction(viewGotoConfigurationAction);
        clearAction(editPropertiesAction);
        clearAction(runtimeMetricsAction);
        clearAction(runtimeNotificationsAction);
    }

    private void clearAction(BasicResourceAction action) {
        action.setTargetAction(null);
        action.setEnabled(false);
    }

    /**
     * The identity check makes repeated selection of the same node free; passing null when nothing
     * was selected returns at once, otherwise it clears all proxies and remembers null. Nodes that
     * are not IPlugin clear the proxies and bind nothing.
     */
    public void setActions(DefaultMutableTreeNode node) {
        if ( m_lastObject == node )  return;
        clearActions();
        m_lastObject = node;
        if ( node != null  &&  node instanceof IPlugin ) {
            IPlugin plugin = (IPlugin)node;
            // menu types: 1 file, 3 edit, 4 runtime, 5 view, 6 properties
            setActions(plugin, IPlugin.NEW_TYPE);
            setActions(plugin, IPlugin.EDIT_TYPE);
            setActions(plugin, IPlugin.SYSTEM_TYPE);
            setActions(plugin, IPlugin.VIEW_TYPE);
            setActions(plugin, IPlugin.PROPERTIES_TYPE);
        }
    }

    /**
     * Unlike the node overload, this has no same-object shortcut, so every call clears and rebinds
     * all proxies even for the same pane.
     */
    public void setActions(IContentPane contentPane) {
        clearActions();
        m_lastObject = contentPane;
        if ( contentPane == null )  return;
        setActions(contentPane, IPlugin.NEW_TYPE);
        setActions(contentPane, IPlugin.EDIT_TYPE);
        setActions(contentPane, IPlugin.SYSTEM_TYPE);
        setActions(contentPane, IPlugin.VIEW_TYPE);
        setActions(contentPane, IPlugin.PROPERTIES_TYPE);
    }

    /**
     * Each menu type is fetched under its own try, so a plugin that throws for one type is
     * reported and the remaining types are still bound; the proxies for the failing type stay
     * cleared.
     */
    public void setActions(IPlugin plugin, int menuType) {
        try {
            setActions(plugin.getMenuItems(menuType), menuType);
        }
        catch ( Exception e ) {
            // Reports the failure through the console with the plugin's class name and the
            // exception; what level 3 and false mean is decided by displayMessage.
            MgmtConsole.displayMessage(3,
                                "Failed to generate the menu items for node '" +
                                    plugin.getClass().getName() + "'", e, false);
        }
    }

    /**
     * No exception guard here, so a failure in the pane's getMenuItems propagates to the caller
     * after the proxies have already been cleared.
     */
    private void setActions(IContentPane contentPane, int menuType) {
        setActions(contentPane.getMenuItems(menuType), menuType);
    }

    /**
     * Binds proxies by matching each action's ACTION_COMMAND_KEY string. A null or empty array
     * binds nothing, and so does a component without an action or key. When two components carry
     * the same key, the later one in the array wins, because each match simply overwrites the
     * proxy's target.
     */
    private void setActions(JComponent[] comp, int menuType) {
        if ( comp != null  &&  comp.length > 0 ) {
            switch ( menuType ) {
            // Only the first component is inspected for the file menu. If it is a submenu, its
            // items are scanned by key. If it is a single item, that item becomes the new
            // configuration target without any key check.
            case IPlugin.NEW_TYPE: // file menu
                // The JMenu test must come before the JMenuItem test, because JMenu extends
                // JMenuItem and would otherwise be treated as a single item.
                if ( comp[0] instanceof JMenu ) {
                    JMenu menu = (JMenu)comp[0];
                    for ( int ii=0 ; ii < menu.getItemCount(); ++ii ) {
                        JMenuItem item = menu.getItem(ii);
                        // getItem returns null for separators, so those slots are skipped.
                        if ( item != null ) {
                            Action action = item.getAction();
                            if ( action != null ) {
                                String key = (String) action.getValue(Action.ACTION_COMMAND_KEY);
                                if ( key != null ) {
                                    if ( key.equals("file.new.folder") )
                                        fileNewFolderAction.setTargetAction(action);
                                    else if ( key.equals("file.new.configuration") )
                                        fileNewAction.setTargetAction(action);
                                }
                            }
                        }
                    }
                }
                else if ( comp[0] instanceof JMenuItem ) {
                    JMenuItem item = (JMenuItem)comp[0];
                    // The item's action may be null, in which case the proxy is set to a null
                    // target exactly as clearAction would, though its enabled state is not touched
                    // here.
                    fileNewAction.setTargetAction(item.getAction());
                }
                break;
            // Only cut, copy and paste are read from the edit menu; delete is bound from the
            // runtime menu below.
            case IPlugin.EDIT_TYPE: // edit menu
                for ( int ii=0 ; ii < comp.length; ++ii ) {
                    if ( comp[ii] instanceof JMenuItem ) {
                        JMenuItem item = (JMenuItem)comp[ii];
                        Action action = item.getAction();
                        if ( action != null ) {
                            String key = (String) action.getValue(Action.ACTION_COMMAND_KEY);
                            if ( key != null ) {
                                if ( key.equals("edit.cut") )
                                    editCutAction.setTargetAction(action);
                                else if ( key.equals("edit.copy") )
                                    editCopyAction.setTargetAction(action);
                                else if ( key.equals("edit.paste") )
                                    editPasteAction.setTargetAction(action);
                            }
                        }
                    }
                }
                break;
            case IPlugin.SYSTEM_TYPE: // runtime menu
                for ( int ii=0 ; ii < comp.length; ++ii ) {
                    if ( comp[ii] instanceof JMenuItem ) {
                        JMenuItem item = (JMenuItem)comp[ii];
                        Action action = item.getAction();
                        if ( action != null ) {
                            String key = (String) action.getValue(Action.ACTION_COMMAND_KEY);
                            if ( key != null ) {
                                // Two different keys feed the same delete proxy; for example, with
                                // a folder node offering "folder.delete", the toolbar delete
                                // button drives that action.
                                if ( key.equals("edit.delete") ||
                                     key.equals("folder.delete") )
                                    editDeleteAction.setTargetAction(action);
                                else if ( key.equals("ComponentPlugin.notifications") )
                                    runtimeNotificationsAction.setTargetAction(action);
                                else if ( key.equals("ComponentPlugin.metrics") )
                                    runtimeMetricsAction.setTargetAction(action);
                            }
                        }
                    }
                }
                break;
            case IPlugin.VIEW_TYPE: // view menu
                for ( int ii=0 ; ii < comp.length; ++ii ) {
                    if ( comp[ii] instanceof JMenuItem ) {
                        JMenuItem item = (JMenuItem)comp[ii];
                        Action action = item.getAction();
                        if ( action != null ) {
                            String key = (String) action.getValue(Action.ACTION_COMMAND_KEY);
                            if ( key != null ) {
                                if ( key.equals("view.refresh") )
                                    viewRefreshAction.setTargetAction(action);
                                else if ( key.equals("view.gotoinstance") )
                                    viewGotoInstanceAction.setTargetAction(action);
                                else if ( key.equals("view.gotoconfiguration") )
                                    viewGotoConfigurationAction.setTargetAction(action);
                            }
                        }
                    }
                }
                break;
            case IPlugin.PROPERTIES_TYPE: // properties menu
                for ( int ii=0 ; ii < comp.length; ++ii ) {
                    if ( comp[ii] instanceof JMenuItem ) {
                        JMenuItem item = (JMenuItem)comp[ii];
                        Action action = item.getAction();
                        if ( action != null ) {
                            String key = (String) action.getValue(Action.ACTION_COMMAND_KEY);
                            // Only the "edit.properties" key is recognised; other property menu
                            // entries are ignored.
                            if ( key != null  &&  key.equals("edit.properties") )
                                editPropertiesAction.setTargetAction(action);
                        }
                    }
                }
                break;
            }
        }
    }


    // Nested classes

    static class FileConnectAction extends BasicGuiAction {
        private final ToolBar toolBar;
        public FileConnectAction(ToolBar aToolBar) {
            super("file.connect.new");
            toolBar = aToolBar;
            // Combines the base icon that the superclass stored under SMALL_ICON with the
            // "newoverlay" icon, so the constructor depends on super having set SMALL_ICON first.
            Icon newIcon = ResourceManager.getIcon(this.getClass(), "newoverlay");
            putValue(SMALL_ICON, new ExtendedImageIcon((Icon)getValue(SMALL_ICON), newIcon));
        }
        public void actionPerformed(ActionEvent e) {
            MgmtConsole.getMgmtConsole().connectToDefaultDomain();
        }
    }

    static class FileNewFolderAction extends BasicGuiAction {
        private final ToolBar toolBar;
        public FileNewFolderAction(ToolBar aToolBar) {
            super("file.new.folder");
            toolBar = aToolBar;
            // Same overlay step as the connect action, applied to the new folder icon.
            Icon newIcon = ResourceManager.getIcon(this.getClass(), "newoverlay");
            putValue(SMALL_ICON, new ExtendedImageIcon((Icon)getValue(SMALL_ICON), newIcon));
        }
    }

    static class FileNewAction extends BasicGuiAction {
        private final ToolBar toolBar;
        public FileNewAction(ToolBar aToolBar) {
            super("file.new.configuration");
            toolBar = aToolBar;
            // Same overlay step, applied to the new configuration icon.
            Icon newIcon = ResourceManager.getIcon(this.getClass(), "newoverlay");
            putValue(SMALL_ICON, new ExtendedImageIcon((Icon)getValue(SMALL_ICON), newIcon));
        }
    }

    static class EditCutAction extends BasicGuiAction {
        private final ToolBar toolBar;
        public EditCutAction(ToolBar aToolBar) {
            super("edit.cut");
            toolBar = aToolBar;
        }
    }

    static class EditCopyAction extends BasicGuiAction {
        private final ToolBar toolBar;
        public EditCopyAction(ToolBar aToolBar) {
            super("edit.copy");
            toolBar = aToolBar;
        }
    }

    static class EditPasteAction extends BasicGuiAction {
        private final ToolBar toolBar;
        public EditPasteAction(ToolBar aToolBar) {
            super("edit.paste");
            toolBar = aToolBar;
        }
    }

    static class EditDeleteAction extends BasicGuiAction {
        private final ToolBar toolBar;
        public EditDeleteAction(ToolBar aToolBar) {
            super("edit.delete");
            toolBar = aToolBar;
        }
    }

    static class ViewRefreshAction extends BasicGuiAction {
        private final ToolBar toolBar;
        public ViewRefreshAction(ToolBar aToolBar) {
            super("view.refresh");
            toolBar = aToolBar;
        }
    }

    static class ViewGotoInstanceAction extends BasicGuiAction {
        private final ToolBar toolBar;
        public ViewGotoInstanceAction(ToolBar aToolBar) {
            super("view.gotoinstance");
            toolBar = aToolBar;
        }
    }

    static class ViewGotoConfigurationAction extends BasicGuiAction {
        private final ToolBar toolBar;
        public ViewGotoConfigurationAction(ToolBar aToolBar) {
            super("view.gotoconfiguration");
            toolBar = aToolBar;
        }
    }

    static class EditPropertiesAction extends BasicGuiAction {
        private final ToolBar toolBar;
        public EditPropertiesAction(ToolBar aToolBar) {
            super("edit.properties");
            toolBar = aToolBar;
        }
    }

    static class RuntimeMetricsAction extends BasicGuiAction {
        private final ToolBar toolBar;
        public RuntimeMetricsAction(ToolBar aToolBar) {
            super("runtime.metrics");
            toolBar = aToolBar;
        }
    }

    static class RuntimeNotificationsAction extends BasicGuiAction {
        private final ToolBar toolBar;
        public RuntimeNotificationsAction(ToolBar aToolBar) {
            super("runtime.notifications");
            toolBar = aToolBar;
        }
    }

    /**
     * Push button used for every proxy added through add(Action).
     */
    static class JToolBarButton extends JButton {
        private final ToolBar toolBar;
        public JToolBarButton(ToolBar aToolBar, Action action) {
            super(action);
            toolBar = aToolBar;
        }
        /**
         * Hands the helper an explicit list of action property names, so the button is configured
         * from the icon, the two descriptions and the enabled flag only.
         */
        @Override
        protected void configurePropertiesFromAction(Action action) {
            Helper.configurePropertiesFromAction(this, action,
                        new String[] { "SmallIcon", "ShortDescription", "LongDescription", "enabled" });
        }
    }

    /**
     * Toggle button variant used only for the message log action.
     */
    static class JToolBarToggleButton extends JToggleButton {
        private final ToolBar toolBar;
        public JToolBarToggleButton(ToolBar aToolBar, Action action) {
            super(action);
            toolBar = aToolBar;
        }
        @Override
        protected void configurePropertiesFromAction(Action action) {
            Helper.configurePropertiesFromAction(this, action,
                        new String[] { "SmallIcon", "ShortDescription", "LongDescription", "enabled" });
        }
        /**
         * Copies the button's new selected state into the action before listeners run, so the
         * action's handler already sees the toggled value; the bound action must be a BasicAction
         * or this cast throws.
         */
        @Override
        protected void fireActionPerformed(ActionEvent e) {
            ((BasicAction)getAction()).setSelected(isSelected());
            super.fireActionPerformed(e);
        }
        /**
         * Supplies the project's own listener so later property changes on the action are applied
         * to this button through that class rather than Swing's default listener.
         */
        @Override
        protected PropertyChangeListener createActionPropertyChangeListener(Action a) {
            return new com.bradetec.ma.gui.util.ButtonActionPropertyChangeListener(this, a);
        }
    }
}
