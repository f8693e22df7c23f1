package com.bradetec.ma.gui.runtime.notifications;

import com.bradetec.ma.gui.MgmtConsole;
import com.bradetec.ma.gui.WorkspaceWindow;
import com.bradetec.ma.gui.runtime.JAbstractMonitorPanel;
import com.bradetec.ma.gui.runtime.JMonitorDialog;
import com.bradetec.ma.gui.runtime.notifications.model.INotificationWatcher;
import com.bradetec.ma.gui.runtime.notifications.model.NotificationsModel;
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
 * The panel to show the local notifications.  It defines the buttons for 
 * watching notifications and populates the tree of notifications.
 */
public final class JNotificationsPanel extends JAbstractMonitorPanel
  implements TreeModelListener
{
  /**
   * The action to watch a notification.
   */
  private BasicAction m_watchAction = new WatchButtonAction();

  /**
   * The JTree widget to display messages in tree form.
   */
  private JTree m_tree = new JTree((TreeModel) null) {
    public String getToolTipText(MouseEvent evt) {
      String toolTipText = null;
      TreePath tp = getPathForLocation(evt.getX(), evt.getY());
      if (tp != null)
        toolTipText = ((AbstractNode) tp.getLastPathComponent()).getDescription();
      return toolTipText;
    }
  };

  /**
   * The listener is kept in a field so maCleanup can remove this exact instance.
   */
  private TreeSelectionListener tsl;
  /**
   * Define the toolbar's and tree's widgets.
   */
  public JNotificationsPanel() {
    m_tree.setRootVisible(false);
    m_tree.setShowsRootHandles(true);
    m_tree.setCellRenderer(new NotificationsTreeCellRenderer());
    m_tree.setVisibleRowCount(10);
    m_tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
    // The popup menu is built once, here. Its WatchAction always acts on whatever node is selected
    // when it is chosen.
    m_tree.addMouseListener(new PopupMenuShower(m_tree, buildPopupMenu()));
    // Keep track of the TreeSelectionListener so it can be removed
    // when the plugin is closed. 
    tsl = new TreeSelectionListener() { 
      public void valueChanged(TreeSelectionEvent evt) {
        enableButtons();
      }
    };
    m_tree.addTreeSelectionListener(tsl);
    
    JScrollPane scrollPane = new ExtendedJScrollPane(m_tree);
    JToolBar toolbar = new JToolBar(JToolBar.HORIZONTAL);
    toolbar.setFloatable(false);
    toolbar.setRollover(true);
    toolbar.add(new JWatchButton(m_watchAction));
    add(toolbar, BorderLayout.NORTH);
    add(scrollPane, BorderLayout.CENTER);
    
    // initialize the presentation for the tree
    enableButtons();
    // No model is set yet, so this expands nothing. changeModel expands the tree once a model
    // arrives.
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
    // Unregister tree from ToolTipManager so the ToolTipManager's Timer 
    // does not keep a reference to the tree.
    //
    // Also detach this listener, the selection listener and the model from
    // the tree so that the tree, the model and the listeners can be
    // garbage collected.

    NotificationsModel model = (NotificationsModel) m_tree.getModel();
    // The model is detached before setModel(null) so that it no longer calls back into this panel
    // after cleanup.
    if (model != null) {
      model.removeTreeModelListener(this);
    }
    m_tree.removeTreeSelectionListener(tsl);
    // Clearing the model means a later changeModel finds no old model and only attaches the new
    // one.
    m_tree.setModel(null);
    ToolTipManager.sharedInstance().unregisterComponent(m_tree);
  }
  
  public String getTabTitle() {
    return "Notifications";
  }
  public String getMonitorId() {
    return "_Notifications";
  }

  /**
   * Change the model used by the monitor, resetting selection and synchronizing buttons.
   * @param monitorPlugin The plugin instance that is producing this monitor.
   */
  public void changeModel(IMonitorPlugin monitorPlugin) {
    // The lookup id must match getMonitorId. A null model leaves the tree empty and unlistened.
    NotificationsModel newModel = (NotificationsModel) monitorPlugin.getMonitorModel("_Notifications");
    
    NotificationsModel oldModel = (NotificationsModel) m_tree.getModel();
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
    // getRowCount is read again on every pass, because expanding a row adds rows below it. Those
    // rows are visited in turn, so nested ParentNodes open in the same sweep.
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
  private JPopupMenu buildPopupMenu() {
    JPopupMenu popupMenu = new JPopupMenu();
    JBasicMenu menu = new JBasicMenu(m_watchAction);

    // Scopes run from 2 for the component, to 1 for the container, to 0 for the domain. They are
    // listed narrowest first and must match the order in WatchButtonAction.
    JMenuItem watchMenuItem = new JBasicMenuItem(new WatchAction("NotificationsSheet.watch.component", (short) 2));
    menu.add(watchMenuItem);
    watchMenuItem = new JBasicMenuItem(new WatchAction("NotificationsSheet.watch.container", (short) 1));
    menu.add(watchMenuItem);
    watchMenuItem = new JBasicMenuItem(new WatchAction("NotificationsSheet.watch.domain", (short) 0));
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
    // This depends only on whether something is selected, so a leaf selection also enables
    // watching.
    boolean selected = (selectedPath != null);
    if ( selected ) {
      m_watchAction.setEnabled(true);
    } else {
      m_watchAction.setEnabled(false);
    }
  }

  /**
   * Utility method to obtain a single selected node.
   */
  private AbstractNode getCurrentNode() {
    TreePath selectionPath = m_tree.getSelectionPath(); 
    // A node must be selected, otherwise selectionPath is null and this throws.
    return (AbstractNode) selectionPath.getLastPathComponent();
  }

  /**
   * Utiltiy method to set a node as selected, opening parent folders as needed.
   */
  private void setCurrentNode(AbstractNode node) {
    // just build the tree path but back up until we find the all the parent nodes
    ArrayList<AbstractNode> path = new ArrayList<AbstractNode>();
    // Prepending each ancestor builds a root-first path. For example, leaf C under B under root A
    // becomes [A, B, C].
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
   * When the user is creating the watch, indicate the type of event 
   * to watch, using the action to define the scope (component, container or
   * domain) to watch.
   */
  private class WatchAction extends BasicGuiAction {
    
    private short m_scope;
    public WatchAction(String resStr, short s) {
      super(resStr);
      m_scope = s;
    }
    public void actionPerformed(ActionEvent e) {
      AbstractNode node = getCurrentNode();
      
      NotificationsModel model = (NotificationsModel) m_tree.getModel();
      // The watch window is keyed by both scope and component name, so each scope gets its own
      // window.
      INotificationWatcher window = NotificationsWatchWindow.getWatchWindow(m_scope, model.getComponentName());
      // The window is added to the workspace only on first show. If monitorFrame is null, this
      // throws; if there is no workspace window, the window stays hidden, but the subscription and
      // watch still happen.
      if (!((JInternalFrame)window).isVisible()) {
        JMonitorDialog monitorFrame = 
          (JMonitorDialog) SwingUtilities.getAncestorOfClass(JMonitorDialog.class, JNotificationsPanel.this);
        WorkspaceWindow workspaceWindow = monitorFrame.getWorkspaceWindow();
        if (workspaceWindow != null) {
          workspaceWindow.addDependantFrame((JMAInternalFrame) window);
          MgmtConsole.getMgmtConsole().showInternalFrame((JInternalFrame)window, true);
        }
      }

      try {
        // The subscription must succeed before the watch is added; on failure, no watch entry is
        // created.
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
   * The action brings up a submenu to watch the notifications of this
   * component, of this container or of this domain.
   */
  private class WatchButtonAction extends BasicGuiAction {
    public WatchButtonAction() {
      super("NotificationsSheet.watch");
    }
    public void actionPerformed(ActionEvent evt) {
      // pop up a menu with choices for the type of notifications to watch
      JPopupMenu popupMenu = new JPopupMenu("-");
      
      JMenuItem watchMenuItem = new JBasicMenuItem(new WatchAction("NotificationsSheet.watch.component", (short) 2));
      popupMenu.add(watchMenuItem);
      watchMenuItem = new JBasicMenuItem(new WatchAction("NotificationsSheet.watch.container", (short) 1));
      popupMenu.add(watchMenuItem);
      watchMenuItem = new JBasicMenuItem(new WatchAction("NotificationsSheet.watch.domain", (short) 0));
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
        // The event source is assumed to be the toolbar JButton; any other source would fail this
        // cast.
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
