/*
 * Displays JMX notifications forwarded from one managed instance in a table, keeping one window
 * per instance canonical name in a static registry. Callers obtain the window through
 * getWatchWindow and register notification types with addWatch. addWatch records each subscription
 * in m_subscriptions by collection ID and counts it in m_modelMap beside the model that delivers
 * it. handleNotification accepts only subscribed types, trims the table to the configured maximum
 * by dropping the oldest rows, and appends the new row. The popup actions read the current table
 * selection to clear rows, remove a subscription or open a properties sheet, and maCleanup
 * unsubscribes everything and drops the window from the registry.
 */
package com.bradetec.ma.gui.runtime.notifications;

import com.bradetec.ma.gui.IWorkspaceWindow;
import com.bradetec.ma.gui.MgmtConsole;
import com.bradetec.ma.gui.PreferenceManager;
import com.bradetec.ma.gui.runtime.notifications.model.AbstractNotificationsModel;
import com.bradetec.ma.gui.runtime.notifications.model.ForwardedNotificationsModel;
import com.bradetec.ma.gui.runtime.notifications.model.INotificationWatcher;
import com.bradetec.ma.gui.table.IModelTableModel;
import com.bradetec.ma.gui.table.RowTableColumn;
import com.bradetec.ma.gui.util.BasicGuiAction;
import com.bradetec.ma.gui.util.ExtendedJScrollPane;
import com.bradetec.ma.gui.util.Helper;
import com.bradetec.ma.gui.util.JBasicMenu;
import com.bradetec.ma.gui.util.JBasicMenuItem;
import com.bradetec.ma.gui.util.JMAFrame;
import com.bradetec.ma.gui.util.JMAInternalFrame;
import com.bradetec.ma.gui.util.JRowTable;
import modelobjects.util.swing.PopupMenuShower;
import com.bradetec.ma.gui.util.ResourceManager;
import com.bradetec.mf.common.runtime.impl.CanonicalName;
import com.bradetec.mf.jmx.client.MFNotification;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.management.MBeanNotificationInfo;
import javax.management.Notification;
import javax.management.NotificationListener;
import javax.management.ObjectName;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.table.TableColumn;

class ForwardedNotificationsWatchWindow extends JMAInternalFrame implements INotificationWatcher, NotificationListener, IWorkspaceWindow {


  /**
   * Returns the cached window for the instance's canonical name, creating and registering one on
   * first use. The same key becomes m_scopeID, which lets maCleanup remove exactly this entry so
   * that a later call builds a fresh window. The method is not synchronized, so it relies on
   * callers using a single thread.
   */
  static ForwardedNotificationsWatchWindow getWatchWindow(ObjectName instance) {
    ForwardedNotificationsWatchWindow win = null;
    CanonicalName instanceName = new CanonicalName(instance.toString());
    String key = instanceName.getCanonicalName();
    win = (ForwardedNotificationsWatchWindow)m_watchWindows.get(key);
    if(win == null) {
      win = new ForwardedNotificationsWatchWindow(key);
      m_watchWindows.put(key, win);
    }
    return win;
  }

  /**
   * Private so that windows are created only through getWatchWindow. The title is built from the
   * title that the superclass derives from the resource key, prefixed with "Forwarded" and
   * suffixed with the scope ID.
   */
  private ForwardedNotificationsWatchWindow(String scopeID) {
    super("notifications.watcher");
    setTitle("Forwarded " + super.getTitle() + " - " + scopeID);
    setFrameIcon(ResourceManager.getIcon(getClass(), "Alert"));
    m_scopeID = scopeID;
  }

  protected void maInitialize() {
    // Replaces the field's initial value of 10 with the stored preference, or 200 when none is
    // stored, before the table is built.
    m_maxNotifications = PreferenceManager.getInstance().getInt("preferences.notifications", "maxNotifications", MAX_NOTIFICATIONS_DEFAULT);
    initPanels();
  }

  protected void maCleanup() {
    // remove all listeners and subscriptions
    for(Iterator itr = m_subscriptions.entrySet().iterator(); itr.hasNext();) {
      Map.Entry entry = (Map.Entry)itr.next();
      String cn = (String)entry.getKey();
      // Element 0 of the m_modelMap entry is the model that addWatch registered this window with
      // for the same collection ID.
      ForwardedNotificationsModel model = (ForwardedNotificationsModel)((Object[])m_modelMap.get(cn))[0];
      HashMap watches = (HashMap)entry.getValue();
      Iterator witr = watches.keySet().iterator();
      // A failure ends the removals for this collection only; the outer loop goes on to the next
      // collection, and the maps are cleared afterwards regardless.
      try {
        while(witr.hasNext()) {
          model.removeNotificationListener((String)witr.next(), this);
        }
        watches.clear();
      } catch (Exception e) {
        MgmtConsole.getMgmtConsole().notifyMessage(3, "Failed to remove notification subscriptions", e, true);
      }
    }
    m_subscriptions.clear();
    m_modelMap.clear();
    // Once removed from the registry, this window is no longer returned by getWatchWindow.
    m_watchWindows.remove(m_scopeID);
    
    // cleanup table
    if (m_table != null) {
        m_table.cleanup();
    }
  }

  public boolean canClose()  {
    boolean cont = true;
    // Confirmation is asked only while at least one collection still has subscriptions; with none,
    // the window closes without a prompt.
    if(m_subscriptions != null && m_subscriptions.size() > 0) {
      String msg = "Are you sure you want to close watcher:\n" + m_scopeID;
      cont = JOptionPane.showConfirmDialog(this, msg, "Close Notifications Watcher",
        JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION;
    }
    return cont;
  }

  public JComponent[] getSelectedMenuItems(int menuType) {
    JComponent[] menuitems = null;
    // Only menu type 2 produces items; any other type yields null, so makeTable must keep passing
    // 2.
    if(menuType == 2) {
      JBasicMenu clearmenu = new JBasicMenu(new ClearAction());
      clearmenu.add(new JBasicMenuItem(new ClearSelectedAction()));
      clearmenu.add(new JBasicMenuItem(new ClearSelectedTypeAction()));
      clearmenu.add(new JBasicMenuItem(new ClearAllAction()));

      menuitems = new JComponent[] {
        new JBasicMenuItem(new OptionsAction()),
        new JSeparator(),
        clearmenu,
        new JBasicMenuItem(new RemoveWatchAction()),
        new JSeparator(),
        new JBasicMenuItem(new PropertiesAction()),
      };
    }
    return menuitems;
  }

  public int getMaxNotifications() {
    return m_maxNotifications;
  }

  public void setMaxNotifications(int max) {
    m_maxNotifications = max;
    enforceMaxNotifications(m_maxNotifications);
  }

  // private interface ///////////////////////////////////////////////////////////////////////////////

  private void initPanels() {
    getContentPane().setLayout(new BorderLayout());
    getContentPane().add(makeTablePanel(), BorderLayout.CENTER);
  }

  private JPanel makeTablePanel() {
    JPanel p = new JPanel(new BorderLayout());
    p.add(makeTable(), BorderLayout.CENTER);
    return p;
  }

  private JComponent makeTable() {
    // The order of the array must match the column indices 0 to 6 that each column passes to its
    // superclass.
    TableColumn [] columns = new TableColumn [] {
      new SourceColumn(),
      new HostnameColumn(),
      new NotificationColumn(),
      new SeverityColumn(),
      new LogTypeColumn(),
      new SequenceColumn(),
      new TimeColumn(),
    };

    // The class name is passed as the table's identifier string, so every window of this class
    // uses the same one.
    m_table = new JRowTable(columns, this.getClass().getName());
    m_table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    ExtendedJScrollPane scroll = new ExtendedJScrollPane(m_table);

    JPopupMenu popup = new JPopupMenu();
    JComponent [] items = getSelectedMenuItems(2);
    for(int i = 0; i < items.length; i++) {
      popup.add(items[i]);
    }
    // The shower receives the same items as the window menu, and it recomputes their enabled state
    // each time it opens.
    m_table.addMouseListener(new LocalMenuShower(m_table, popup));

    return scroll;
  }

  public synchronized void addWatch(MBeanNotificationInfo watch, AbstractNotificationsModel model) {
    addWatch(new MBeanNotificationInfo [] { watch }, model);
  }

  /**
   * The model is cast to ForwardedNotificationsModel, so callers must pass that type.
   * Subscriptions are grouped by collection ID, and within a collection they are keyed by the type
   * prefix of each info's notification types. A key that is already present is skipped, so
   * repeated calls never register a listener twice.
   */
  public synchronized void addWatch(MBeanNotificationInfo [] gwatches, AbstractNotificationsModel model) {
    model.getComponentName().getCanonicalName();
    String gcn = ((ForwardedNotificationsModel)model).getCollectionID();
    // Each m_modelMap entry is {model, int[]{count}}; the one-element array lets the count be
    // changed in place without replacing the map entry.
    Object [] mapEntry = (Object [])m_modelMap.get(gcn);
    HashMap watches = (HashMap)m_subscriptions.get(gcn);

    if(watches == null) {
      watches = new HashMap();
      m_subscriptions.put(gcn, watches);
    }

    try {
      // An exception stops the loop at the failing element; subscriptions made before it stay
      // recorded and counted.
      for(int i = gwatches.length - 1; i >= 0; i--) {
        String key = AbstractNotificationsModel.getTypePrefix(gwatches[i].getNotifTypes());
        if(!watches.containsKey(key)) {
          watches.put(key, gwatches[i]);
          if(mapEntry == null) {
            mapEntry = new Object [] { model, new int [] { 0 } };
            m_modelMap.put(gcn, mapEntry);
          }
          ((int [])mapEntry[1])[0]++;
          model.addNotificationListener(key, this);
        }
      }
    } catch (Exception e) {
      MgmtConsole.getMgmtConsole().notifyMessage(3, "Failed to create notification subscription(s)", e, true);
    }
  }

  /**
   * Undoes one subscription, matched by the selected notification's type. If that type was not
   * present in the collection's watches, the count is left unchanged, although the listener
   * removal is still attempted.
   */
  private synchronized void removeWatch(NotificationValue nv) {
    Notification notif = nv.getValue();
    String gcn = nv.getCollectionID();
    boolean removeSubscription = true;
    HashMap watches = (HashMap)m_subscriptions.get(gcn);

    if(watches != null) {
      Object obj = watches.remove(notif.getType());
      if(obj == null) {
        removeSubscription = false;
      }
      // A collection with no remaining watches is removed entirely, so canClose and maCleanup no
      // longer see it.
      if(watches.size() == 0) {
        m_subscriptions.remove(gcn);
      }
    }

    Object [] mapEntry = (Object [])m_modelMap.get(gcn);
    if(mapEntry != null) {
      ForwardedNotificationsModel model = (ForwardedNotificationsModel)mapEntry[0];
      if(removeSubscription){
        ((int [])mapEntry[1])[0]--;
        // When the last counted subscription is removed, the model entry is dropped. For example,
        // a count of 2 becomes 1 after one removal and 0 after a second, which removes the entry.
        if(((int [])mapEntry[1])[0] == 0) {
          m_modelMap.remove(gcn);
        }
      }
      try {
        model.removeNotificationListener(notif.getType(), this);
      } catch (Exception e) {
        MgmtConsole.getMgmtConsole().notifyMessage(3, "Failed to remove notification subscriptions", e, true);
      }
    }
  }

  private synchronized void clearSelectedNotification(NotificationValue nv) {
    // delete selected notification
    IModelTableModel model = (IModelTableModel)m_table.getModel();
    model.delete(nv);
  }

  private synchronized void clearSelectedTypeNotifications(NotificationValue nv) {
    // delete all notifications of selected type
    IModelTableModel model = (IModelTableModel)m_table.getModel();
    String type = nv.getValue().getType();
    // The loop walks downwards so that deleting row i does not shift the rows that have not been
    // visited yet.
    for(int i = model.getRowCount() - 1; i >= 0; i--) {
      NotificationValue nVal = (NotificationValue)model.getRowModel(i);
      if(nVal.getValue().getType().equals(type)) {
        model.deleteRow(i);
      }
    }
  }

  private synchronized void clearAllNotifications() {
    // clear all notifications
    IModelTableModel model = (IModelTableModel)m_table.getModel();
    model.clear();
  }

  // interface INotificationWatcher /////////////////////////////////////////////////////////////////

  public short getWatchScope() {
    return m_scope;
  }

  /**
   * The handback is treated as the collection ID string and must equal a key of m_subscriptions.
   * Notifications whose collection or exact type is not subscribed are ignored.
   */
  public synchronized void handleNotification(Notification notif, Object handback) {
    HashMap watches = (HashMap)m_subscriptions.get(handback);
    if(watches == null) {
      return;
    }
    if(!watches.containsKey(notif.getType())) {
      return;
    }
    NotificationValue m = new NotificationValue(notif, (String)handback);
    // The table is trimmed to one below the maximum before adding, so it ends at most at the
    // maximum. For example, with a maximum of 200 and 200 rows, one row is dropped and then the
    // new row makes 200.
    enforceMaxNotifications(m_maxNotifications - 1);
    IModelTableModel model = (IModelTableModel)m_table.getModel();
    model.addRow(m);
  }

  /**
   * Returns null when no row is selected; each action's isEnabled relies on this.
   */
  private NotificationValue getSelectedRowValue() {
    NotificationValue nVal = null;
    int selRow = m_table.getSelectedRow();
    if(selRow != -1) {
      IModelTableModel model = (IModelTableModel)m_table.getModel();
      nVal = (NotificationValue)model.getRowModel(selRow);
    }
    return nVal;
  }

  /**
   * Each pass scans every row for the earliest timestamp and deletes it, repeating until the row
   * count is at most max. Because the comparison is strict, a tie keeps the first row found. For
   * example, setting the maximum to 50 with 200 rows removes the 150 oldest rows.
   */
  private synchronized void enforceMaxNotifications(int max) {
    IModelTableModel model = (IModelTableModel)m_table.getModel();
    // drop the oldest notifications until the table fits
    while(model.getRowCount() > max) {
      NotificationValue min = null;
      Iterator itr = model.getContents().iterator();
      while(itr.hasNext()) {
        NotificationValue m = (NotificationValue)itr.next();
        if(min == null) {
          min = m;
        } else if(min.getValue().getTimeStamp() > m.getValue().getTimeStamp()) {
          min = m;
        }
      }
      model.delete(min);
    }
  }

  /**
   * Called from the Properties action and from a double-click on a single selected row. Any
   * exception, including one raised when no row is selected, is reported through the console
   * message instead of being thrown.
   */
  private void showPropertiesDialog() {
    try {
      JMAFrame jmaf = (JMAFrame)SwingUtilities.getAncestorOfClass(JMAFrame.class, this);
      NotificationAttributesSheet dlg = new NotificationAttributesSheet(jmaf,
        getSelectedRowValue().getValue(), m_scope, m_table);
      dlg.setVisible(true);
    } catch (Exception e) {
      MgmtConsole.getMgmtConsole().notifyMessage(3, "Failed to show notification properties", e, true);
    }
  }

  // nested classes //////////////////////////////////////////////////////////////////////////////////

  private class PropertiesAction extends BasicGuiAction {
    public PropertiesAction() {
      super("NotificationsWatchWindow.properties");
    }
    public void actionPerformed(ActionEvent ev) {
      showPropertiesDialog();
    }
    /**
     * Properties are offered only for a selected row whose notification is an MFNotification.
     */
    public boolean isEnabled() {
      NotificationValue nv = getSelectedRowValue();
      if(nv == null || !(nv.getValue() instanceof MFNotification)) {
        return false;
      }
      return true;
    }
  }

  private class ClearAction extends BasicGuiAction {
    public ClearAction() {
      super("NotificationsWatchWindow.clear");
    }

    /**
     * Does nothing because this action only labels the submenu; its child items carry out the
     * clearing.
     */
    public void actionPerformed(ActionEvent ev) {
    }

    public boolean isEnabled() {
      return m_table.getRowCount() > 0;
    }
  }

  private class RemoveWatchAction extends BasicGuiAction {
    public RemoveWatchAction() {
      super("NotificationsWatchWindow.remove");
    }
    public void actionPerformed(ActionEvent ev) {
      removeWatch(getSelectedRowValue());
    }
    /**
     * Enabled only while the selected row's exact type is still a subscribed key in its own
     * collection.
     */
    public boolean isEnabled() {
      NotificationValue nv = getSelectedRowValue();
      if(nv != null) {
        Notification notif = nv.getValue();
        String gcn = nv.getCollectionID();
        HashMap watches = (HashMap)m_subscriptions.get(gcn);
        if(watches != null && watches.get(notif.getType()) != null) {
          return true;
        }
      }
      return false;
    }
  }

  private class ClearSelectedAction extends BasicGuiAction {
    public ClearSelectedAction() {
      super("NotificationsWatchWindow.clearSelected");
    }

    public void actionPerformed(ActionEvent ev) {
      clearSelectedNotification(getSelectedRowValue());
    }

    /**
     * Enabled whenever a row is selected.
     */
    public boolean isEnabled() {
      NotificationValue nv = getSelectedRowValue();
      return (nv != null) ? true : false;
    }
  }

  private class ClearSelectedTypeAction extends BasicGuiAction {
    public ClearSelectedTypeAction() {
      super("NotificationsWatchWindow.clearSelectedType");
    }

    public void actionPerformed(ActionEvent ev) {
      clearSelectedTypeNotifications(getSelectedRowValue());
    }

    public boolean isEnabled() {
      NotificationValue nv = getSelectedRowValue();
      return (nv != null) ? true : false;
    }
  }

  private class ClearAllAction extends BasicGuiAction {
    public ClearAllAction() {
      super("NotificationsWatchWindow.clearAll");
    }

    public void actionPerformed(ActionEvent ev) {
      clearAllNotifications();
    }

    /**
     * Enabled whenever the table has at least one row.
     */
    public boolean isEnabled() {
      return m_table.getRowCount() > 0;
    }
  }

  private class OptionsAction extends BasicGuiAction {
    public OptionsAction() {
      super("NotificationsWatchWindow.options");
    }
    public void actionPerformed(ActionEvent ev) {
      try {
        JMAFrame jmaf = (JMAFrame)SwingUtilities.getAncestorOfClass(JMAFrame.class, ForwardedNotificationsWatchWindow.this);
        WatchPropSheet dlg = new WatchPropSheet(jmaf);
        // The sheet edits a model wrapping this window, which accesses the maximum through the
        // window's getter and setter.
        dlg.editInstance(null, dlg.new Model(ForwardedNotificationsWatchWindow.this), false);
        dlg.setVisible(true);
      } catch (Exception e) {
        MgmtConsole.getMgmtConsole().notifyMessage(3, "Failed to edit notification watch properties", e, true);
      }
    }
  }

  private class LocalMenuShower extends PopupMenuShower {
    LocalMenuShower(JTable table, JPopupMenu popup) {
      super(table, popup);
    }

    /**
     * Before the popup is shown, a right-click with nothing selected selects the row under the
     * pointer.
     */
    protected void showMenuIfPopupTrigger(MouseEvent e) {
      JPopupMenu popup = getPopupMenu();
      if((popup != null) && popup.isPopupTrigger(e)) {
        Component source = e.getComponent();
        if(source instanceof JTable) {
          JTable table = (JTable)source;
          Point pt = new Point(e.getX(), e.getY());
          if(table.getSelectedRowCount() == 0) {
            int row = table.rowAtPoint(pt);
            if(row >= 0) {
              table.setRowSelectionInterval(row, row);
            }
          }
          // If the row under the pointer is not selected, for example when another row is already
          // selected, no menu is shown.
          if(!table.isRowSelected(table.rowAtPoint(pt))) {
            return;
          }
        } else if(source instanceof JViewport) {
          // A click in the viewport outside the rows clears the selection, so row-based actions
          // report themselves disabled.
          getTable().clearSelection();
        }

        // set enabled state of menu items based on enabled state of actions
        for (int i = 0; i < popup.getComponentCount(); i++) {
          Component subcomp = popup.getComponent(i);
          if (subcomp instanceof AbstractButton) {
            AbstractButton menuitem = (AbstractButton)subcomp;
            Action act = menuitem.getAction();
            if (act != null)  {
              // Enabled state is copied from each action because the actions compute it from the
              // current selection rather than holding it.
              subcomp.setEnabled(act.isEnabled());
            }
          }
        }

        if(popup.getComponentCount() > 0) {
          popup.show(e.getComponent(), e.getX(), e.getY());
          // Called after show, which repositions the popup if it would extend past the screen.
          ensurePopupFullyOnScreen(e);
        }
      }
    }

    public void mouseClicked(MouseEvent e) {
      if (e.getClickCount() == 2 && e.getComponent() instanceof JTable
        && getTable().getSelectedRowCount() == 1) {
        ForwardedNotificationsWatchWindow.this.showPropertiesDialog();
      }
    }
  }

  private static class SourceColumn extends RowTableColumn {
    SourceColumn() {
      // Each column passes its index, header text and a numeric size, and extracts its cell from
      // the row's NotificationValue.
      super(0, "Source", 15);
    }
    public Object getColumnValue(Object rowValue) {
      return ((NotificationValue)rowValue).getSource();
    }
  }

  private static class HostnameColumn extends RowTableColumn {
    HostnameColumn() {
      super(1, "Hostname", 15);
    }
    public Object getColumnValue(Object rowValue) {
      return ((NotificationValue)rowValue).getHost();
    }
  }

  private static class NotificationColumn extends RowTableColumn {
    NotificationColumn() {
      super(2, "Notification", 15);
    }
    public Object getColumnValue(Object rowValue) {
      return ((NotificationValue)rowValue).getNotification();
    }
  }

  private static class SeverityColumn extends RowTableColumn {
    SeverityColumn() {
      super(3, "Severity", 10);
    }
    public Object getColumnValue(Object rowValue) {
      return ((NotificationValue)rowValue).getSeverity();
    }
  }

  private static class LogTypeColumn extends RowTableColumn {
    LogTypeColumn() {
      super(4, "Log Type", 10);
    }
    public Object getColumnValue(Object rowValue) {
      return ((NotificationValue)rowValue).getLogType();
    }
  }

  private static class SequenceColumn extends RowTableColumn {
    SequenceColumn() {
      super(5, "Sequence", 10);
    }
    public Object getColumnValue(Object rowValue) {
      return ((NotificationValue)rowValue).getSequence();
    }
  }

  private static class TimeColumn extends RowTableColumn {
    TimeColumn() {
      super(6, "Date & Time", 15);
      // Uses the shared date-time renderer so that the time value is shown formatted rather than
      // as raw text.
      setCellRenderer(Helper.getDateTimeTableCellRenderer());
    }
    public Object getColumnValue(Object rowValue) {
      return ((NotificationValue)rowValue).getTime();
    }
  }

  // static data /////////////////////////////////////////////////////////////////////////////////////

  private static final HashMap m_watchWindows = new HashMap();
  private static final int MAX_NOTIFICATIONS_DEFAULT = 200;

  // private data ////////////////////////////////////////////////////////////////////////////////////

  private int m_maxNotifications = 10;
  /**
   * Never reassigned here, so getWatchScope and the properties sheet always receive 0.
   */
  private short m_scope = 0;
  /**
   * Maps each collection ID to a HashMap from subscribed type key to its MBeanNotificationInfo.
   */
  private HashMap m_subscriptions = new HashMap();
  /**
   * Maps each collection ID to {model, int[]{subscription count}}, kept in step with
   * m_subscriptions by addWatch and removeWatch.
   */
  private HashMap m_modelMap = new HashMap();
  private static final int PREFERRED_HEIGHT = 300;
  /**
   * Created in makeTable during maInitialize; the null check in maCleanup covers a window that was
   * never initialized.
   */
  private JRowTable m_table;
  /**
   * Holds the same canonical-name key that getWatchWindow used to register this window.
   */
  private String m_scopeID;

}
