/*
 * Tests that a notifications watch window receives the notifications of a component or collection
 * when a component stops. Each test opens a window on a runtime plugin's notifications model and
 * stores it in m_window. watch() then shows the window and subscribes to the model tree's first
 * node. waitForRow() polls the window's table until a row with the expected type and source
 * appears. The fixture built in connect() is closed after every test.
 */
package com.bradetec.ma.gui.runtime.notifications;

import static org.junit.Assert.assertEquals;

import com.bradetec.ma.gui.ConsoleFixture;
import com.bradetec.ma.gui.runtime.AbstractRuntimePlugin;
import com.bradetec.ma.gui.runtime.RuntimeFixture;
import com.bradetec.ma.gui.runtime.notifications.model.AbstractNotificationsModel;
import com.bradetec.ma.gui.runtime.notifications.model.INotificationWatcher;
import com.bradetec.ma.gui.runtime.util.AbstractNode;
import com.bradetec.ma.gui.table.IModelTableModel;
import com.bradetec.ma.gui.util.JMAInternalFrame;
import com.bradetec.ma.plugin.IMonitorPlugin;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Job 14: a component's notifications watched; the notifications a collection forwards.
 */
public class NotificationsTest extends ConsoleFixture
{
    /**
     * Built fresh for each test from the console and closed in close(), so plugins and windows do
     * not carry over between tests.
     */
    private RuntimeFixture m_fixture;
    /**
     * Set by each test before it calls watch(); watch() and waitForRow() both read it, so it must
     * be assigned first.
     */
    private JMAInternalFrame m_window;

    @Before
    public void connect() throws Exception
    {
        m_fixture = new RuntimeFixture(m_console);
    }

    @After
    public void close() throws Exception
    {
        m_fixture.close();
    }

    @Test
    public void watchedComponentsNotificationArrivesWhenItStops() throws Exception
    {
        AbstractRuntimePlugin broker = m_fixture.plugin("/Containers/Container1/Broker1");
        // The broker plugin's model is looked up under the "_Notifications" key and cast, because
        // the watch methods below need the abstract model's tree and subscription calls.
        AbstractNotificationsModel model = (AbstractNotificationsModel) ((IMonitorPlugin) broker).getMonitorModel("_Notifications");
        // Swing components are built on the event thread, and the created window is handed back to
        // the test thread.
        m_window = onEdt(() -> NotificationsWatchWindow.getWatchWindow((short) 2, model.getComponentName()));
        watch(model);

        broker.invokeAction("stop", new Object[0], new String[0]);
        // Stopping the broker finishes asynchronously, so the row is polled for rather than
        // checked once.
        waitForRow("system.state.Offline", "Domain1.Container1:ID=Broker1");

        // the pop-up menu's Clear offers All once the watch has rows
        JTable table = find(m_window, JTable.class);
        // The Clear submenu is selected on the event thread before its entry at index 2 is read.
        // The assertion then checks that this entry's text is All before it is clicked.
        JMenu clear = (JMenu) popupItem(table, "Clear");
        JMenuItem all = onEdt(() -> {
            clear.setSelected(true);
            return (JMenuItem) clear.getMenuComponent(2);
        });
        assertEquals("All", all.getText());
        click(all);
        // Clearing is also polled, because the table empties after the click is processed.
        waitUntil("rows cleared", () -> table.getRowCount() == 0);
    }

    @Test
    public void collectionForwardsItsMembersNotificationsWithTheirSource() throws Exception
    {
        AbstractRuntimePlugin monitor = m_fixture.plugin("/Containers/Container1/Monitor1");
        AbstractNotificationsModel model = (AbstractNotificationsModel) ((IMonitorPlugin) monitor).getMonitorModel("_ForwardedNotifications");
        m_window = onEdt(() -> ForwardedNotificationsWatchWindow.getWatchWindow(model.getComponentName()));
        watch(model);

        // Broker2 is a member hosted by the other container
        m_fixture.plugin("/Containers/Container2/Broker2").invokeAction("stop", new Object[0], new String[0]);
        // The source names the other container, which shows that the row came from the forwarding
        // monitor and not from Container1.
        waitForRow("system.state.Offline", "Domain1.Container2:ID=Broker2");
    }

    /** What the panels' Watch > For This Component does with the tree's "system" node. */
    private void watch(AbstractNotificationsModel model) throws Exception
    {
        m_fixture.show(m_window);
        // The root's first child is taken as the "system" node, so the model's tree must already
        // hold at least one child.
        AbstractNode system = (AbstractNode) ((AbstractNode) model.getRoot()).getChildAt(0);
        onEdt(() -> {
            // The model subscribes to the node first; the window is then given that node's child
            // notifications together with the model that delivers them.
            model.subscribeNotification(system);
            ((INotificationWatcher) m_window).addWatch(model.getChildNotifications(system), model);
            return null;
        });
    }

    private void waitForRow(String type, String source) throws Exception
    {
        // The table model is fetched once, and its rows are read again on each poll, so rows added
        // later are still seen.
        IModelTableModel rows = (IModelTableModel) find(m_window, JTable.class).getModel();
        waitUntil(type + " from " + source, () -> {
            for (int i = 0; i < rows.getRowCount(); i++)
            {
                NotificationValue value = (NotificationValue) rows.getRowModel(i);
                // A row counts only if its type and source both match, so a row of the right type
                // from another component does not end the wait.
                if (type.equals(value.getNotification()) && source.equals(value.getSource()))
                    return true;
            }
            return false;
        });
    }
}
