/*
 * Shows JMX notifications for one watch scope in a table and keeps a static registry with one
 * window per scope key. Callers obtain a window through getWatchWindow, then addWatch registers
 * this window as listener for chosen notification types on a model, and each WatchModel in m_data
 * records those subscriptions per component. handleNotification accepts only notifications whose
 * source and type match a recorded subscription, trims the oldest rows to stay under the retention
 * limit, and appends a row. A popup menu on the table clears rows, removes watches, opens options
 * or properties, and re-enables its items from the current selection each time it opens. maCleanup
 * drops every subscription and unregisters the window, so the next getWatchWindow call for that
 * scope builds a new one.
 */
package com.bradetec.ma.gui.runtime.notifications;

import com.bradetec.ma.gui.IWorkspaceWindow;
import com.bradetec.ma.gui.MgmtConsole;
import com.bradetec.ma.gui.PreferenceManager;
import com.bradetec.ma.gui.runtime.notifications.model.AbstractNotificationsModel;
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
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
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
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.table.TableColumn;

/**
 * This class provides a unique Notifications Watch window.
 *
 */
public class NotificationsWatchWindow
    extends JMAInternalFrame
    implements INotificationWatcher, NotificationListener, IWorkspaceWindow
{
    // constants
    private static final String CLEAR = "NotificationsWatchWindow.clear";
    /**
     * Resource keys passed to BasicGuiAction, one per popup menu action; DebugAction reuses
     * OPTIONS and then overrides its displayed name.
     */
    private static final String CLEAR_ALL = "NotificationsWatchWindow.clearAll";
    private static final String CLEAR_SELECTED = "NotificationsWatchWindow.clearSelected";
    private static final String CLEAR_SELECTED_TYPE = "NotificationsWatchWindow.clearSelectedType";
    private static final String OPTIONS = "NotificationsWatchWindow.options";
    private static final String REMOVE = "NotificationsWatchWindow.remove";
    private static final String PROPERTIES = "NotificationsWatchWindow.properties";

    /**
     * Keyed by the scope number concatenated with the scope ID, e.g. scope 1 and ID "dom.cont"
     * give "1dom.cont"; maCleanup removes the same key when the window closes.
     */
    private static final Map m_watchWindows = new HashMap(); // Map(scope|scopeID, WatchWindow)

    // member variables
    private int m_maxNotifications = 10;
    /**
     * Scope 0 or 1 adds the Source and Hostname columns in makeTable; any other value shows only
     * the per-notification columns.
     */
    private short m_scope;
    private String m_scopeID;
    /**
     * Created by makeTable during maInitialize, so the clear, trim and selection methods that read
     * it assume initialization has run.
     */
    private JRowTable m_table;
    /**
     * Holds one WatchModel per component; an entry is removed once its last subscription is
     * removed.
     */
    private Map m_data = new HashMap(); // Map(componentName, WatchModel)

    // this class keeps track of Notification subscriptions on an AbstractNotificationsModel.
    // this is a helper class only used by the NotificationsWatchWindow class.
    private class WatchModel
    {
        /**
         * Tracks which notification types this window has subscribed to on one model, so later
         * removals unregister exactly those listeners.
         */
        public AbstractNotificationsModel m_model;
        /**
         * Stays null until the first subscription and is reset to null when the last one is
         * removed; getSubscriptions hides the null behind an empty map.
         */
        private Map m_subscriptions; // Map(type, MBeanNotificationInfo)

        // constructors
        public WatchModel(final AbstractNotificationsModel model)
        {
            m_model = model;
            m_subscriptions = null;
        }

        public String getComponentName()
        {
            return m_model.getComponentName().toString();
        }

        public Map getSubscriptions()
        {
            // Returning the shared empty map lets callers iterate or query without a null check
            // while nothing is subscribed.
            return (m_subscriptions != null) ? m_subscriptions : Collections.EMPTY_MAP;
        }

        /**
         * Subscribes the listener once per distinct type prefix; a prefix already in the map is
         * skipped, so repeated calls with the same infos add no second listener.
         */
        public void addSubscriptions(final MBeanNotificationInfo[] beanInfos, final NotificationListener listener)
            throws Exception
        {
            if (m_subscriptions == null)
            {
                m_subscriptions = new HashMap();
            }

            // Walks the array from last to first, so when two infos share a prefix the one later
            // in the array is the one stored and subscribed.
            int len = beanInfos.length-1;
            for (int i=len; i >= 0; i--)
            {
                // The map key is the prefix that getTypePrefix derives from the info's type list,
                // and the same key is passed to addNotificationListener.
                final String type = AbstractNotificationsModel.getTypePrefix(beanInfos[i].getNotifTypes());

                if (m_subscriptions.containsKey(type) == false)
                {
                    m_subscriptions.put(type, beanInfos[i]);
                    MgmtConsole.displayMessage(
                        2,
                        "Adding Notification '" + type + "' from " + m_model.getComponentName().toString(),
                        false);
                    m_model.addNotificationListener(type, listener);
                }
            }
        }

        /**
         * Drops the map entry for the type, then unregisters the listener from the model for that
         * type; the listener call runs even when the type was not in the map.
         */
        public MBeanNotificationInfo removeSubscription(final String type, final NotificationListener listener)
            throws Exception
        {
            final MBeanNotificationInfo result = (MBeanNotificationInfo)getSubscriptions().remove(type);
            // Resetting to null when the map empties is what makes isUsed report false, which lets
            // removeWatch discard the whole WatchModel.
            if (getSubscriptions().isEmpty())
            {
                m_subscriptions = null;
            }

            Helper.logDebugMessage("Removing Notification '" + type + "' from " + m_model.getComponentName().toString());
            m_model.removeNotificationListener(type, listener);
            return result;
        }

        public void removeAllSubscriptions(final NotificationListener listener)
            throws Exception
        {
            // The keys are copied to an array first because removeSubscription mutates the map and
            // may null it, which would break a live key iterator.
            final String subscriptions[] = (String[])getSubscriptions().keySet().toArray(new String[0]);
            int len = subscriptions.length;
            for (int i=0; i < len; i++)
            {
                removeSubscription(subscriptions[i], listener);
            }
        }

        public boolean isSubscriptionInUse(final String type)
        {
            return (getSubscriptions().get(type) != null);
        }

        public boolean isUsed()
        {
            return !getSubscriptions().isEmpty();
        }
    }

    // member classes
    private class ClearAction extends BasicGuiAction
    {
        /**
         * The Clear entry only labels the submenu that holds the three concrete clear actions.
         */
        public ClearAction()
        {
            super(CLEAR);
        }

        public void actionPerformed(final ActionEvent event)
        {
        }

        /**
         * Enabled whenever the table has any row.
         */
        public boolean isEnabled()
        {
            return m_table.getRowCount() > 0;
        }
    }

    /**
     * Empties the table rows; subscriptions stay in place, so new notifications keep arriving.
     */
    private class ClearAllAction extends BasicGuiAction
    {
        public ClearAllAction()
        {
            super(CLEAR_ALL);
        }

        public void actionPerformed(final ActionEvent event)
        {
            clearAllNotifications();
        }

        public boolean isEnabled()
        {
            return m_table.getRowCount() > 0;
        }
    }

    /**
     * Deletes just the selected row; enabled only while a row is selected.
     */
    private class ClearSelectedAction extends BasicGuiAction
    {
        public ClearSelectedAction()
        {
            super(CLEAR_SELECTED);
        }

        public void actionPerformed(final ActionEvent event)
        {
            clearSelectedNotification(getSelectedRowValue());
        }

        public boolean isEnabled()
        {
            return getSelectedRowValue() != null;
        }
    }

    /**
     * Deletes every row whose notification type equals the selected row's type.
     */
    private class ClearSelectedTypeAction extends BasicGuiAction
    {
        public ClearSelectedTypeAction()
        {
            super(CLEAR_SELECTED_TYPE);
        }

        public void actionPerformed(final ActionEvent event)
        {
            clearSelectedTypeNotifications(getSelectedRowValue());
        }

        public boolean isEnabled()
        {
            return getSelectedRowValue() != null;
        }
    }

    /**
     * Opens the watch property sheet for this window; any failure is reported through the console
     * at level 3 instead of propagating.
     */
    private class OptionsAction extends BasicGuiAction
    {
        public OptionsAction()
        {
            super(OPTIONS);
        }

        public void actionPerformed(final ActionEvent event)
        {
            try
            {
                // The dialog is parented on the enclosing JMAFrame found by walking up the
                // component tree from this internal frame.
                final JMAFrame frame = (JMAFrame)SwingUtilities.getAncestorOfClass(JMAFrame.class, NotificationsWatchWindow.this);
                final WatchPropSheet dlg = new WatchPropSheet(frame);
                dlg.editInstance(null, dlg.new Model(NotificationsWatchWindow.this), false);
                dlg.setVisible(true);
            }
            catch (Exception e)
            {
                MgmtConsole.getMgmtConsole().notifyMessage(
                    3,
                    "Failed to edit notification watch properties",
                    e,
                    true);
            }
        }
    }

    /**
     * Opens the attributes sheet for the selected row, the same dialog a double click opens.
     */
    private class PropertiesAction extends BasicGuiAction
    {
        public PropertiesAction()
        {
            super(PROPERTIES);
        }

        public void actionPerformed(final ActionEvent event)
        {
            showPropertiesDialog();
        }

        public boolean isEnabled()
        {
            final NotificationValue value = getSelectedRowValue();
            // Enabled only for a selected notification that is an MFNotification; plain
            // Notification rows leave it disabled.
            if ((value != null) && (value.getValue() instanceof MFNotification))
            {
                return true;
            }
            return false;
        }
    }

    /**
     * Unsubscribes the selected row's notification type from its source component.
     */
    private class RemoveWatchAction extends BasicGuiAction
    {
        public RemoveWatchAction()
        {
            super(REMOVE);
        }

        public void actionPerformed(final ActionEvent event)
        {
            removeWatch(getSelectedRowValue());
        }

        public boolean isEnabled()
        {
            // Enabled only when the selected row's source string keys a WatchModel in m_data and
            // that model has a subscription under the row's exact type.
            final NotificationValue value = getSelectedRowValue();
            if (value != null)
            {
                final Notification notification = value.getValue();
                final String componentName = notification.getSource().toString();
                final WatchModel watchModel = (WatchModel)m_data.get(componentName);
                if ((watchModel != null) && watchModel.isSubscriptionInUse(notification.getType()))
                {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Prints the current subscriptions to standard error; the menu only offers it in developer
     * mode.
     */
    private class DebugAction extends BasicGuiAction
    {
        public DebugAction()
        {
            super(OPTIONS);

            // Replaces the label taken from the OPTIONS resource key so the item reads Debug.
            putValue(
                NAME,
                "Debug");
        }

        public void actionPerformed(final ActionEvent event)
        {
            debug();
        }
    }

    // static methods
    static NotificationsWatchWindow getWatchWindow(final short scope, final ObjectName name)
    {
        // Builds the scope ID from the object name, e.g. scope 0 yields the domain, scope 1 yields
        // "domain.container", and any other scope yields the full canonical name.
        String scopeID = null;

        final CanonicalName oname = new CanonicalName(name.toString());
        switch (scope)
        {
            case 0:
                scopeID = oname.getDomainName();
                break;

            case 1:
                scopeID = oname.getDomainName() + "." + oname.getContainerName();
                break;

            default:
                scopeID = oname.getCanonicalName();
                break;
        }

        // Reuses the window already registered for this key, otherwise creates and registers a new
        // one, so one window exists per scope and ID pair.
        NotificationsWatchWindow result = (NotificationsWatchWindow)m_watchWindows.get(scope + scopeID);
        if (result == null)
        {
            result = new NotificationsWatchWindow(scope, scopeID);
            m_watchWindows.put(scope + scopeID, result);
        }

        return result;
    }

    /**
     * Walks every registered window and drops all watches it holds for the given component, e.g.
     * when that component goes away.
     */
    public static void removeAllNotifications(final String componentName)
    {
        final Iterator iter = m_watchWindows.entrySet().iterator();
        while (iter.hasNext())
        {
            final Map.Entry entry = (Map.Entry)iter.next();
            final NotificationsWatchWindow watchWindow = (NotificationsWatchWindow)entry.getValue();
            watchWindow.removeAllWatches(componentName);
        }
    }

    // constructors
    private NotificationsWatchWindow(final short scope, final String scopeID)
    {
        // The constructor is private, so windows are created only through getWatchWindow, which
        // also registers them.
        super("notifications.watcher");

        // The scope ID is appended to the base title so windows for different scopes can be told
        // apart.
        setTitle(getTitle() + " - " + scopeID);
        setFrameIcon(ResourceManager.getIcon(getClass(), "Alert"));

        m_scope = scope;
        m_scopeID = scopeID;
    }

    // overridden methods
    protected void maInitialize()
    {
        // The stored preference, default 200, replaces the initial value of 10 before the table is
        // built.
        m_maxNotifications = PreferenceManager.getInstance().getInt("preferences.notifications", "maxNotifications", 200);

        initPanels();
    }

    /**
     * Unsubscribes every watch model before forgetting them; a failure on one model is reported
     * and the loop continues with the rest.
     */
    protected void maCleanup()
    {
        final Iterator iter = m_data.values().iterator();
        while (iter.hasNext())
        {
            final WatchModel watchModel = (WatchModel)iter.next();
            try
            {
                watchModel.removeAllSubscriptions(this);
            }
            catch (Exception e)
            {
                MgmtConsole.getMgmtConsole().notifyMessage(
                    3,
                    "Failed to remove notification subscriptions",
                    e,
                    true);
            }
        }
        m_data.clear();

        // Unregistering here makes a later getWatchWindow for the same scope create a fresh window
        // instead of returning this closed one.
        m_watchWindows.remove(m_scope+m_scopeID);

        // m_table is null if the window is cleaned up before maInitialize ran, hence the check.
        if (m_table != null)
        {
            m_table.cleanup();
        }
    }

    /**
     * Asks for confirmation only while at least one watch is active; a window with no watches
     * closes without prompting.
     */
    public boolean canClose()
    {
        boolean result = true;

        if ((m_data != null) && (m_data.size() > 0))
        {
            result = (JOptionPane.showConfirmDialog(
                this,
                "Are you sure you want to close watcher:\n" + m_scopeID,
                "Close Notifications Watcher",
                JOptionPane.YES_NO_OPTION)
                == JOptionPane.YES_OPTION);
        }

        return result;
    }

    /**
     * Only menu type 2 produces items; any other type returns an empty array.
     */
    public JComponent[] getSelectedMenuItems(final int menuType)
    {
        final List menuItemsList = new ArrayList();

        // only the popup menu (type 2) has items
        switch (menuType)
        {
            // Order is Options, separator, Clear submenu (Selected, Type, All), Remove Watch,
            // separator, Properties, then Debug in developer mode.
            case 2:
                // build clear menu
                final JBasicMenu clearMenu = new JBasicMenu(new ClearAction());
                clearMenu.add(new JBasicMenuItem(new ClearSelectedAction()));
                clearMenu.add(new JBasicMenuItem(new ClearSelectedTypeAction()));
                clearMenu.add(new JBasicMenuItem(new ClearAllAction()));

                menuItemsList.add(new JBasicMenuItem(new OptionsAction()));
                menuItemsList.add(new JSeparator());

                menuItemsList.add(clearMenu);

                menuItemsList.add(new JBasicMenuItem(new RemoveWatchAction()));
                menuItemsList.add(new JSeparator());
                menuItemsList.add(new JBasicMenuItem(new PropertiesAction()));

                if (MgmtConsole.DEVELOPER_MODE)
                {
                    menuItemsList.add(new JBasicMenuItem(new DebugAction()));
                }
                break;
        }

        return (JComponent[])menuItemsList.toArray(new JComponent[0]);
    }

    // getters / setters

    /**
     * Gets max number of notifications to retain.
     * @return notifications count
     */
    public int getMaxNotifications()
    {
        return m_maxNotifications;
    }

    /**
     * Sets max number of notifications to retain.
     * @param notificationsMax count
     */
    public void setMaxNotifications(final int notificationsMax)
    {
        // Lowering the limit trims at once, e.g. setting 50 while 120 rows are shown deletes the
        // 70 oldest rows.
        m_maxNotifications = notificationsMax;
        enforceMaxNotifications(m_maxNotifications);
    }

    // private methods
    private void initPanels()
    {
        super.getContentPane().setLayout(new BorderLayout());
        super.getContentPane().add(makeTablePanel(), BorderLayout.CENTER);
    }

    /**
     * Wraps the table component in a BorderLayout panel that fills the window's content pane.
     */
    private JPanel makeTablePanel()
    {
        final JPanel result = new JPanel(new BorderLayout());

        result.add(makeTable(), BorderLayout.CENTER);

        return result;
    }

    /**
     * Builds the table with a column set chosen by scope, wraps it in a scroll pane, and attaches
     * the popup menu through a mouse listener.
     */
    private JComponent makeTable()
    {
        TableColumn[] columns = null;

        // container and domain scopes also show source and host columns
        if (m_scope < 2)
        {
            // Domain and container scopes gather notifications from many components, so the source
            // and host columns are shown first; preferred widths for the seven columns sum to 100.
            columns = new TableColumn[]
            {
                new SourceColumn(0, "Source", 15),
                new HostnameColumn(1, "Hostname", 15),
                new NotificationColumn(2, "Notification", 15),
                new SeverityColumn(3, "Severity", 15),
                new LogTypeColumn(4, "Log Type", 15),
                new SequenceColumn(5, "Sequence", 10),
                new TimeColumn(6, "Date & Time", 15)
            };
        }
        else
        {
            // Single-component scope omits source and host; the five preferred widths again sum to
            // 100.
            columns = new TableColumn[]
            {
                new NotificationColumn(0, "Notification", 30),
                new SeverityColumn(1, "Severity", 15),
                new LogTypeColumn(2, "Log Type", 15),
                new SequenceColumn(3, "Sequence", 20),
                new TimeColumn(4, "Date & Time", 20)
            };
        }

        m_table = new JRowTable(columns, getClass().getName());
        // Single selection keeps getSelectedRowValue unambiguous for every action that reads it.
        m_table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        final ExtendedJScrollPane result = new ExtendedJScrollPane(m_table);

        // The popup is built from the same item list getSelectedMenuItems returns for type 2, in
        // the same order.
        final JPopupMenu popupMenu = new JPopupMenu();
        final JComponent[] menuItems = getSelectedMenuItems(2);
        int len = menuItems.length-1;
        for (int i=0; i <= len; i++)
        {
            popupMenu.add(menuItems[i]);
        }
        m_table.addMouseListener(new LocalMenuShower(m_table, popupMenu));

        return result;
    }

    // instance methods
    public synchronized void addWatch(final MBeanNotificationInfo notificationInfo, final AbstractNotificationsModel model)
    {
        // Wraps the single info in a one-element array so both overloads share the same logic.
        addWatch(new MBeanNotificationInfo[]{notificationInfo}, model);
    }

    /**
     * Creates the component's WatchModel on first use under its canonical name, then subscribes
     * this window for each given type prefix; a subscription failure is reported and the model
     * entry stays in m_data.
     */
    public synchronized void addWatch(final MBeanNotificationInfo[] notificationInfo, final AbstractNotificationsModel model)
    {
        final String modelName = model.getComponentName().getCanonicalName();

        WatchModel watchModel = (WatchModel)m_data.get(modelName);
        if (watchModel == null)
        {
            watchModel = new WatchModel(model);
            m_data.put(modelName, watchModel);
        }

        try
        {
            watchModel.addSubscriptions(notificationInfo, this);
        }
        catch (Exception e)
        {
            MgmtConsole.getMgmtConsole().notifyMessage(
                3,
                "Failed to create notification subscription(s)",
                e,
                true);
        }
    }

    /**
     * Lists each watched component followed by its subscribed type keys, indented beneath it.
     */
    private void debug()
    {
        final Iterator iter = m_data.values().iterator();
        while (iter.hasNext())
        {
            final WatchModel watchModel = (WatchModel)iter.next();
            System.err.println("Subscription to '" + watchModel.getComponentName() + "'");
            final Iterator iter2 = watchModel.getSubscriptions().keySet().iterator();
            while (iter2.hasNext())
            {
                final String subscription = (String)iter2.next();
                System.err.println("  " + subscription);
            }
        }
    }

    /**
     * Looks up the watch model by the notification source string and removes the subscription for
     * the row's type; the model is discarded once it has no subscriptions left.
     */
    private synchronized void removeWatch(final NotificationValue notificationValue)
    {
        final Notification notification = notificationValue.getValue();
        final String componentName = notification.getSource().toString();
        final WatchModel watchModel = (WatchModel)m_data.get(componentName);
        if (watchModel != null)
        {
            try
            {
                watchModel.removeSubscription(notification.getType(), this);
            }
            catch (Exception e)
            {
                MgmtConsole.getMgmtConsole().notifyMessage(
                    3,
                    "Failed to remove notification subscriptions",
                    e,
                    true);
            }

            if (watchModel.isUsed() == false)
            {
                m_data.remove(componentName);
            }
        }
    }

    /**
     * Removes every subscription for the component and then its m_data entry; the entry is removed
     * even when the unsubscribe call failed.
     */
    private synchronized void removeAllWatches(final String componentName)
    {
        final WatchModel watchModel = (WatchModel)m_data.get(componentName);
        if (watchModel != null)
        {
            try
            {
                watchModel.removeAllSubscriptions(this);
            }
            catch (Exception e)
            {
                MgmtConsole.getMgmtConsole().notifyMessage(
                    3,
                    "Failed to remove all notification subscriptions",
                    e,
                    true);
            }
        }

        m_data.remove(componentName);
    }

    /**
     * Deletes the row holding this value from the table model.
     */
    private synchronized void clearSelectedNotification(final NotificationValue notificationValue)
    {
        ((IModelTableModel)m_table.getModel()).delete(notificationValue);
    }

    /**
     * Collects the type from the selected value and deletes matching rows.
     */
    private synchronized void clearSelectedTypeNotifications(final NotificationValue notificationValue)
    {
        final IModelTableModel tableModel = ((IModelTableModel)m_table.getModel());
        final String type = notificationValue.getValue().getType();
        // Iterates from the last row down so deleting a row does not shift rows not yet visited,
        // e.g. matches at rows 3 and 1 are deleted in that order and index 1 still points to the
        // right row.
        for (int i=(tableModel.getRowCount()-1); i >= 0; i--)
        {
            final NotificationValue aValue = (NotificationValue)tableModel.getRowModel(i);
            if (aValue.getValue().getType().equals(type))
            {
                tableModel.deleteRow(i);
            }
        }
    }

    /**
     * Empties the table model in one call.
     */
    private synchronized void clearAllNotifications()
    {
        ((IModelTableModel)m_table.getModel()).clear();
    }

    // implementing INotificationWatcher
    public short getWatchScope()
    {
        return m_scope;
    }

    // implementing NotificationListener method
    public synchronized void handleNotification(final Notification notification, final Object handback)
    {
        // The source string and full type are used as keys, so a notification is shown only if its
        // source keys a WatchModel and its type is one of that model's subscription keys.
        final String componentName = notification.getSource().toString();
        final String type = notification.getType();

        final WatchModel watchModel = (WatchModel)m_data.get(componentName);
        if ((watchModel != null) && watchModel.getSubscriptions().containsKey(type))
        {
            // watchModel exists and notification is contained for this specific type

            final NotificationValue value = new NotificationValue(notification);
            // Trimming to one below the limit before adding keeps the count at the limit, e.g.
            // with 200 rows and a limit of 200 one oldest row is deleted and the new row makes 200
            // again.
            enforceMaxNotifications(m_maxNotifications-1);
            ((IModelTableModel)m_table.getModel()).addRow(value);
        }
    }

    /**
     * Returns null when no row is selected, which the action isEnabled checks rely on.
     */
    private NotificationValue getSelectedRowValue()
    {
        final int selectedRow = m_table.getSelectedRow();
        if (selectedRow == -1)
        {
            return null;
        }
        return (NotificationValue)((IModelTableModel)m_table.getModel()).getRowModel(selectedRow);
    }

    // removes the oldest notifications until no more than maxNotifications remain
    private synchronized void enforceMaxNotifications(final int maxNotifications)
    {
        // Each pass scans every row for the smallest notification timestamp and deletes that row,
        // repeating until the count is within the limit.
        final IModelTableModel tableModel = ((IModelTableModel)m_table.getModel());

        while (tableModel.getRowCount() > maxNotifications)
        {
            NotificationValue oldest = null;
            final Iterator iter = tableModel.getContents().iterator();
            while (iter.hasNext())
            {
                final NotificationValue notificationValue = (NotificationValue)iter.next();
                // Strict comparison keeps the first row found among equal timestamps as the one to
                // delete.
                if ((oldest == null) || ( oldest.getValue().getTimeStamp() > notificationValue.getValue().getTimeStamp()))
                {
                    oldest = notificationValue;
                }
            }
            tableModel.delete(oldest);
        }
    }

    /**
     * Shows the attributes of the selected notification; scope and table are handed to the sheet,
     * and any failure is reported through the console at level 3.
     */
    private void showPropertiesDialog()
    {
        try
        {
            final JMAFrame frame = (JMAFrame)SwingUtilities.getAncestorOfClass(JMAFrame.class, this);

            final NotificationAttributesSheet dlg =
                new NotificationAttributesSheet(frame, getSelectedRowValue().getValue(), m_scope, m_table);
            dlg.setVisible(true);
        }
        catch (Exception e)
        {
            MgmtConsole.getMgmtConsole().notifyMessage(
                3,
                "Failed to show notification properties",
                e,
                true);
        }
    }

    // member classes
    private static class SourceColumn extends RowTableColumn
    {
        SourceColumn(final int columnIndex, final String title, final int preferredSize)
        {
            super(columnIndex, title, preferredSize);
        }

        // implements RowTableColumn method
        public Object getColumnValue(final Object row)
        {
            return ((NotificationValue)row).getSource();
        }
    }

    /**
     * Each column class maps a NotificationValue row to one cell value through its getter.
     */
    private static class HostnameColumn extends RowTableColumn
    {
        HostnameColumn(final int columnIndex, final String title, final int preferredSize)
        {
            super(columnIndex, title, preferredSize);
        }

        // implements RowTableColumn method
        public Object getColumnValue(final Object row)
        {
            return ((NotificationValue)row).getHost();
        }
    }

    private static class NotificationColumn extends RowTableColumn
    {
        NotificationColumn(final int columnIndex, final String title, final int preferredSize)
        {
            super(columnIndex, title, preferredSize);
        }

        // implements RowTableColumn method
        public Object getColumnValue(final Object row)
        {
            return ((NotificationValue)row).getNotification();
        }
    }

    private static class SeverityColumn extends RowTableColumn
    {
        SeverityColumn(final int columnIndex, final String title, final int preferredSize)
        {
            super(columnIndex, title, preferredSize);
        }

        // implements RowTableColumn method
        public Object getColumnValue(final Object row)
        {
            return ((NotificationValue)row).getSeverity();
        }
    }

    private static class LogTypeColumn extends RowTableColumn
    {
        LogTypeColumn(final int columnIndex, final String title, final int preferredSize)
        {
            super(columnIndex, title, preferredSize);
        }

        // implements RowTableColumn method
        public Object getColumnValue(final Object row)
        {
            return ((NotificationValue)row).getLogType();
        }
    }

    private static class SequenceColumn extends RowTableColumn
    {
        SequenceColumn(final int columnIndex, final String title, final int preferredSize)
        {
            super(columnIndex, title, preferredSize);
            // Declaring the column class as Long lets the table sort and render sequence numbers
            // as numbers instead of text.
            setColumnClass(Long.class);
        }

        // implements RowTableColumn method
        public Object getColumnValue(final Object row)
        {
            return ((NotificationValue)row).getSequence();
        }
    }

    private static class TimeColumn extends RowTableColumn
    {
        TimeColumn(final int columnIndex, final String title, final int preferredSize)
        {
            super(columnIndex, title, preferredSize);
            // Uses the shared date-time renderer so the time column is displayed as a formatted
            // timestamp.
            setCellRenderer(Helper.getDateTimeTableCellRenderer());
        }

        // implements RowTableColumn method
        public Object getColumnValue(final Object row)
        {
            return ((NotificationValue)row).getTime();
        }
    }

    /**
     * Extends the popup shower to refresh item enabled states before showing and to open
     * properties on a double click.
     */
    private class LocalMenuShower extends PopupMenuShower
    {
        LocalMenuShower(final JTable table, final JPopupMenu popupMenu)
        {
            super(table, popupMenu);
        }

        /**
         * Refreshes enabled states right before the menu appears, because each action's isEnabled
         * depends on the current selection and row count.
         */
        protected void showMenuIfPopupTrigger(final MouseEvent e)
        {
            // need to enable/disable menu items
            final JPopupMenu popupMenu = getPopupMenu();
            if ((popupMenu != null) && popupMenu.isPopupTrigger(e))
            {
                // Only direct children of the popup are visited; items placed inside the Clear
                // submenu are not touched by this loop.
                int len = popupMenu.getComponentCount()-1;
                for (int i=0; i <= len; i++)
                {
                    final Component component = popupMenu.getComponent(i);
				    if (component instanceof AbstractButton)
				    {
                        final Action action = ((AbstractButton)component).getAction();
					    if (action != null)
					    {
                            component.setEnabled(action.isEnabled());
					    }
				    }
                }
            }

            super.showMenuIfPopupTrigger(e);
        }

        // hook up double click action
        public void mouseClicked(final MouseEvent event)
        {
            // A double click on the table with exactly one selected row opens the properties
            // dialog for that row.
            if ((event.getClickCount() == 2) &&
                (event.getComponent() instanceof JTable) &&
                (getTable().getSelectedRowCount() == 1))
            {
                showPropertiesDialog();
            }
        }
    }
}
