package com.bradetec.ma.gui.runtime.notifications;

import com.bradetec.ma.gui.MgmtConsole;
import com.bradetec.ma.gui.WorkspaceWindow;
import com.bradetec.ma.gui.runtime.JAbstractMonitorPanel;
import com.bradetec.ma.gui.runtime.JMonitorDialog;
import com.bradetec.ma.gui.runtime.notifications.model.ForwardedNotificationsModel;
import com.bradetec.ma.gui.runtime.notifications.model.INotificationWatcher;
import com.bradetec.ma.gui.runtime.notifications.model.ParentNode;
import com.bradetec.ma.gui.runtime.util.AbstractNode;
import com.bradetec.ma.gui.util.BasicAction;
import com.bradetec.ma.gui.util.BasicGuiAction;
import com.bradetec.ma.gui.util.ExtendedJScrollPane;
import com.bradetec.ma.gui.util.Helper;
import com.bradetec.ma.gui.util.JBasicMenu;
import com.bradetec.ma.gui.util.JBasicMenuItem;
import com.bradetec.ma.gui.util.JMAInternalFrame;
import modelobjects.util.swing.PopupMenuShower;
import com.bradetec.ma.gui.util.ResourceManager;
import com.bradetec.ma.plugin.IMonitorPlugin;

import java.awt.BorderLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JInternalFrame;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * The panel to show the forwarded notifications.  It defines the buttons for 
 * watching notifications and populates the tree of notifications.
 */
public class JForwardedNotificationsPanel extends JAbstractMonitorPanel
  implements TreeModelListener
{
  //
  // Constants
  //
  public final static String MONITOR_ID_FORWARDED_NOTIFICATIONS = "_ForwardedNotifications";
  
  /**
   * The action to watch a notification.
   */
  private BasicAction m_watchAction = new WatchButtonAction();
  /**
   * The action to refresh the list of notifications.
   */
  private BasicAction m_refreshAction = new RefreshAction();

  /**
   * The JTree widget to display messages in tree form.
   */
  private JTree m_tree = new JTree((TreeModel) null) {
    // Tooltips only appear after maInitialize registers the tree with the ToolTipManager. A null
    // return hides the tooltip when the mouse is not over a row.
    public String getToolTipText(MouseEvent evt) {
      String toolTipText = null;
      TreePath tp = getPathForLocation(evt.getX(), evt.getY());
      if (tp != null)
        toolTipText = ((AbstractNode) tp.getLastPathComponent()).getDescription();
      return toolTipText;
    }
  };

  /**
   * Define the toolbar's and tree's widgets.
   */
  public JForwardedNotificationsPanel() {
    // With the root hidden and root handles shown, each top-level node gets its own expand
    // control.
    m_tree.setRootVisible(false);
    m_tree.setShowsRootHandles(true);
    m_tree.setCellRenderer(new NotificationsTreeCellRenderer());
    m_tree.setVisibleRowCount(10);
    // Single selection is required because getCurrentNode and the watch actions work only on the
    // one path returned by getSelectionPath.
    m_tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
    // The popup menu is built once, here. Its WatchAction always acts on whatever node is selected
    // when it is chosen.
    m_tree.addMouseListener(new PopupMenuShower(m_tree, buildPopupMenu()));
    m_tree.addTreeSelectionListener(new TreeSelectionListener() { 
      public void valueChanged(TreeSelectionEvent evt) {
        enableButtons();
      }
    });
    
    JScrollPane scrollPane = new ExtendedJScrollPane(m_tree);
    JToolBar toolbar = new JToolBar(JToolBar.HORIZONTAL);
    toolbar.setFloatable(false);
    toolbar.setRollover(true);
    toolbar.add(new JWatchButton(m_watchAction));
    toolbar.addSeparator();
    toolbar.add(m_refreshAction);
    add(toolbar, BorderLayout.NORTH);
    add(scrollPane, BorderLayout.CENTER);
    
    // initialize the presentation for the tree
    enableButtons();
    // The tree has no model yet, so the row count is zero and this expands nothing. changeModel
    // does the real expansion.
    expandTree();
  }

  //
  // JAbstractMonitorPanel implementation
  //
  public Icon getIcon() {
    return ResourceManager.getIcon(getClass(), "Alert");
  }
  public void maInitialize() {
    ToolTipManager.sharedInstance().registerComponent(m_tree);
  }
  public void maCleanup() {
    ToolTipManager.sharedInstance().unregisterComponent(m_tree);
  }
  public String getTabTitle() {
    return "Forwarded Notifications";
  }
  public String getMonitorId() {
    return MONITOR_ID_FORWARDED_NOTIFICATIONS;
  }

  /**
   * The refresh operation implementation.  It re-queries all the forwarded
   * notifications, displaying them to screen once gathered.
   */
  protected void refresh() {
    // This cast fails if no model has been set yet. The resulting exception escapes refresh,
    // because only exceptions from refreshTree and expandTree are caught below, and RefreshAction
    // catches it.
    ForwardedNotificationsModel model = (ForwardedNotificationsModel) m_tree.getModel();    
    try {
      model.refreshTree();
      // Re-expanding after the refresh keeps parent folders open once the tree has been rebuilt.
      expandTree();
    } catch (Exception e) {
      MgmtConsole.getMgmtConsole().notifyMessage(3, "Failed to refresh", e, true);
    }
  }

  /**
   * Change the model used by the monitor, resetting selection and synchronizing buttons.
   * @param monitorPlugin The plugin instance that is producing this monitor.
   */
  public void changeModel(IMonitorPlugin monitorPlugin) {
    // The model is looked up by this panel's monitor id. A null result leaves the tree empty and
    // unlistened.
    ForwardedNotificationsModel newModel = (ForwardedNotificationsModel) monitorPlugin.getMonitorModel(MONITOR_ID_FORWARDED_NOTIFICATIONS);
    ForwardedNotificationsModel oldModel = (ForwardedNotificationsModel) m_tree.getModel();
    // Detaching the old model first means a model swapped out of the tree no longer drives
    // enableButtons.
    if (oldModel != null) {
      oldModel.removeTreeModelListener(this);
    }
    
    m_tree.setModel(newModel);
    if (newModel != null) {
      newModel.addTreeModelListener(this);
    }

    // expand the model
    expandTree();
  }
  
  /**
   * Utility method to expand all folders that should be expanded (that is, the
   * branches, if not the leaves).
   */
  private void expandTree() {
    // getRowCount is read again on every pass, because expanding a row adds visible rows below it.
    // Those new rows are visited in turn, so nested ParentNodes open in the same sweep.
    for (int i=0; i < m_tree.getRowCount(); i++) {
      TreePath path = m_tree.getPathForRow(i);
      if ( (path.getLastPathComponent()) instanceof ParentNode) {
        m_tree.expandRow(i);
      }
    }
  }

  /**
   * Builds the popup menu to display when the user right-clicks in a node
   * that can accept the watch operation.
   * @return A fully populated popup menu.
   */
  JPopupMenu buildPopupMenu() {
    JPopupMenu popupMenu = new JPopupMenu();
    JBasicMenu menu = new JBasicMenu(m_watchAction);
    // Scope 0 is the domain entry, the only scope offered on this panel.
    JMenuItem watchMenuItem = new JBasicMenuItem(new WatchAction("NotificationsSheet.watch.domain", (short) 0));
    menu.add(watchMenuItem);
    popupMenu.add(menu);

    return popupMenu;
  }
  
  /**
   * Enable the buttons in the toolbar based on the availability of operations
   * to complete. The watchAction is only available while a node is selected.
   */
  private void enableButtons() {
    // Check tree selection
    TreePath selectedPath = m_tree.getSelectionPath();
    // This depends only on whether something is selected, not on the node's type, so selecting a
    // leaf also enables watching.
    boolean selected = (selectedPath != null);
    if ( selected ) {
      m_watchAction.setEnabled(true);
    } else {
      m_watchAction.setEnabled(false);
    }
    // Refresh stays enabled regardless of selection, including when no model is set.
    m_refreshAction.setEnabled(true);
  }

  /**
   * Utility method to obtain a single selected node.
   */
  private AbstractNode getCurrentNode() {
    TreePath selectionPath = m_tree.getSelectionPath(); 
    // This is a precondition for callers: a node must be selected, otherwise selectionPath is null
    // and this throws.
    return (AbstractNode) selectionPath.getLastPathComponent();
  }

  /**
   * Utiltiy method to set a node as selected, opening parent folders as needed.
   */
  private void setCurrentNode(AbstractNode node) {
    // just build the tree path but back up until we find the all the parent nodes
    ArrayList<AbstractNode> path = new ArrayList<AbstractNode>();
    // Prepending each ancestor builds a root-first path, which is the order TreePath expects. For
    // example, leaf C under B under root A becomes [A, B, C].
    while (node != null) {
      path.add(0, node);
      node = (AbstractNode) node.getParent();
    }

    // the above gives us the entire path 
    m_tree.setSelectionPath(new TreePath(path.toArray()));
    enableButtons();
  }

  //
  // TreeModelListener implementation
  //
  public void treeNodesChanged(TreeModelEvent e) {
    enableButtons();
  }
  public void treeNodesInserted(TreeModelEvent e) {
    enableButtons();
  }
  public void treeNodesRemoved(TreeModelEvent e) {
    enableButtons();
  }
  public void treeStructureChanged(TreeModelEvent e) {
    enableButtons();
  }

  
  //
  //
  // Nested classes
  //
  //
  
  /**
   * The refresh action to re-query the tree of forwarded notifications.
   */
  private class RefreshAction extends BasicGuiAction {
    public RefreshAction() {
      super("NotificationsSheet.refresh");
    }
    public void actionPerformed(ActionEvent evt) {
      try {
        // Throwable is caught so that even errors during refresh are reported to the console
        // instead of reaching the Swing event thread.
        refresh();
      } catch (Throwable e) {
        MgmtConsole.getMgmtConsole().notifyMessage(
            3, 
            "Failed to refresh", 
            e, 
            true);
      }
    }
  }

  /**
   * When the user is creating the watch, indicate the type of event 
   * to watch, using the action to define the component (container or
   * domain) to watch.
   */
  private class WatchAction extends BasicGuiAction {
    /**
     * m_scope is stored but not passed on here; the watch window is looked up by component name
     * only.
     */
    private short m_scope;
    public WatchAction(String resStr, short s) {
      super(resStr);
      m_scope = s;
    }
    public void actionPerformed(ActionEvent e) {
      // This action runs only while a selection exists, because m_watchAction, which gates the
      // menu, is disabled otherwise.
      AbstractNode node = getCurrentNode();
      
      ForwardedNotificationsModel model = (ForwardedNotificationsModel) m_tree.getModel();
      
      // first get the dependent window (create if needed)
      INotificationWatcher window = ForwardedNotificationsWatchWindow.getWatchWindow(model.getComponentName());
      // One watch window is shared per component name. It is added to the workspace only on first
      // show, so repeat watches do not register it as a dependant again.
      if (!((JInternalFrame) window).isVisible()) {
        // add the watch window to the workspace window so that it gets closed when done
        // only do so if the watch window is not yet shown
        JMonitorDialog monitorFrame = 
          (JMonitorDialog) SwingUtilities.getAncestorOfClass(JMonitorDialog.class, JForwardedNotificationsPanel.this);
        // monitorFrame is null if this panel is not inside a JMonitorDialog. If there is no
        // workspace window, the window is never shown, but the subscription and watch below still
        // happen.
        WorkspaceWindow workspaceWindow = monitorFrame.getWorkspaceWindow();
        if (workspaceWindow != null) {
          workspaceWindow.addDependantFrame((JMAInternalFrame) window);
          MgmtConsole.getMgmtConsole().showInternalFrame((JInternalFrame) window, true);
        }
      }

      try {
        // The subscription must succeed before the watch is added, so a failure leaves the window
        // without an entry for the node.
        model.subscribeNotification(node);
      } catch (Exception e1) {
        MgmtConsole.getMgmtConsole().notifyMessage(3, "Failed to subscribe to notifications", e1, true);
        return;
      }

      // add the watch of interest
      window.addWatch(model.getChildNotifications(node), model);
    }
  }

  /**
   * This action is activated as the user clicks on the Watch button in the header.
   * The action brings up a submenu indicating:
   * <li>All messages from any component in this domain (container, component, destination)
   */
  private class WatchButtonAction extends BasicGuiAction {
    public WatchButtonAction() {
      super("NotificationsSheet.watch");
    }
    public void actionPerformed(ActionEvent evt) {
      // pop up a menu with choices for the type of notifications to watch
      JPopupMenu popupMenu = new JPopupMenu("-");
      
      JMenuItem watchMenuItem = new JBasicMenuItem(new WatchAction("NotificationsSheet.watch.domain", (short) 0));
      popupMenu.add(watchMenuItem);

      popupMenu.addPopupMenuListener(new PopupMenuListener() {
  
        public void popupMenuCanceled(PopupMenuEvent e) {
        }
        public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
        }
        public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
          // The toggled button state is cleared whether the menu closes by a choice or by
          // cancelling.
          m_watchAction.setSelected(false);
        }
        
      });

      // show the menu, but only if there are items in it
      if (popupMenu.getComponentCount() > 0) {
        // The event source is assumed to be the toolbar JButton. Invoking this action from a menu
        // item would fail this cast.
        JButton button = (JButton) evt.getSource();
        Point pt = Helper.getPopupMenuOrigin(button, popupMenu);
        popupMenu.show(button, pt.x, pt.y);
      }
    }
  }
  
  /**
   * Toolbar button for the watch action; it takes only the icon, the
   * descriptions and the enabled state from the action.
   */
  class JWatchButton extends JButton {
    public JWatchButton(Action action) {
      super(action);
    }
    protected void configurePropertiesFromAction(Action action) {
      // Only these properties are copied from the action, so the toolbar button shows the icon
      // without the action's text.
      Helper.configurePropertiesFromAction(this, action, new String[]{
             Action.SMALL_ICON,
             Action.SHORT_DESCRIPTION,
             Action.LONG_DESCRIPTION,
             "enabled"});
    }
  }
  
}
