/*
 * Exercises the Manage tab through a RuntimeFixture, which connects, waits until the agent manager
 * connection has cached Container1's state, opens the workspace window and selects the Manage tab.
 * Tests find runtime plug-ins by path, expanding each parent on the way, then fire runtime
 * actions, pop-up menu items or log-viewer tool buttons, and answer the confirmation dialogs these
 * raise. Because state changes, attribute writes and log reads arrive asynchronously, outcomes are
 * polled with waitUntil. The last test feeds a state event to the panel from the test thread and
 * checks that the tree is redrawn on the event thread.
 */
package com.bradetec.ma.gui.runtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bradetec.ma.gui.ConsoleFixture;
import com.bradetec.ma.gui.domain.StateChangeEvent;
import com.bradetec.ma.gui.runtime.propsheets.RuntimeBean;
import com.bradetec.ma.plugin.IPlugin;
import com.bradetec.mf.common.runtime.impl.ComponentState;

import java.awt.Component;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.management.Attribute;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JInternalFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTextArea;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Jobs 11 and 12: the Manage tab's components started and stopped with their live state, their
 * last error cleared; a container's log viewed, cleared and read again.
 */
public class ManageTest extends ConsoleFixture
{
    /**
     * The state value put into the state event and the component state in the last test, after
     * which Logger1 is expected to read "Online".
     */
    private static final short ONLINE = 3;

    /**
     * Rebuilt for each test; closing it disposes any shown frame and the workspace window, then
     * stops the server.
     */
    private RuntimeFixture m_fixture;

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
    public void startAndStopChangeTheComponentsStateInTheManageTree() throws Exception
    {
        AbstractRuntimePlugin logger = m_fixture.plugin("/Containers/Container1/Logger1");
        // The actions are built directly over the node with their resource keys; the stop action
        // also carries its confirmation text.
        RuntimeStartAction start = new RuntimeStartAction(logger, "ComponentPlugin.start");
        RuntimeStopAction stop = new RuntimeStopAction(logger, "ComponentPlugin.stop", "Are you sure you want to stop this component?");
        // Logger1 does not start with its container
        assertEquals("Offline", logger.getState().getStateString());
        // Enablement follows the state: while offline only start is enabled.
        assertTrue(start.isEnabled());
        assertFalse(stop.isEnabled());

        // The start action runs on the event thread; the state changes later, so it is polled.
        onEdt(() -> {
            start.actionPerformed(null);
            return null;
        });
        waitUntil("Logger1 online", () -> "Online".equals(logger.getState().getStateString()));
        // Once online, start is disabled again.
        assertFalse(start.isEnabled());

        // stopping asks first
        SwingUtilities.invokeLater(() -> stop.actionPerformed(null));
        // The action is run later so this thread can answer the confirmation with Yes.
        click(button(waitForDialog("Perform operation"), "Yes"));
        waitUntil("Logger1 offline", () -> "Offline".equals(logger.getState().getStateString()));
    }

    @Test
    public void clearErrorFromThePopupClearsTheLastError() throws Exception
    {
        AbstractRuntimePlugin logger = m_fixture.plugin("/Containers/Container1/Logger1");
        // The plug-in's property model, which exposes the component's attributes, including
        // LastError.
        RuntimeBean properties = (RuntimeBean) logger.getModel();
        // Logger1 is offline, so reloading it fails and leaves its last error
        click(operation(logger, "Reload"));
        click(button(waitForDialog("Perform operation"), "Yes"));
        click(button(waitForDialog("Attention"), "OK"));
        assertEquals("Only a running component can be reloaded", properties.getAttribute("LastError"));

        JMenuItem clearError = operation(logger, "Clear Error");
        onEdt(() -> {
            // Clicked on the event thread like a menu choice; the attribute is cleared later,
            // hence the polling.
            clearError.doClick();
            return null;
        });
        waitUntil("last error cleared", () -> "".equals(properties.getAttribute("LastError")));
    }

    @Test
    public void containerLogWithRequestsTracedIsViewedClearedAndReadAgain() throws Exception
    {
        AbstractRuntimePlugin container = m_fixture.plugin("/Containers/Container1");
        // what Properties > Tracing > Requests sets; the viewer's own reads are requests too
        container.getPluginContext().getConnectionInfo().getMBeanServer().setAttribute(container.getRuntimeName(), new Attribute("TraceMask", Integer.valueOf(1)));
        onEdt(() -> {
            new RuntimeViewLogAction(container).actionPerformed(null);
            return null;
        });
        // The viewer is found as the desktop's ViewLogInternalFrame; if none was opened, the test
        // fails here.
        JInternalFrame viewer = onEdt(() -> {
            for (JInternalFrame frame : m_fixture.console.getDesktopPane().getAllFrames())
            {
                if (frame instanceof ViewLogInternalFrame)
                    return frame;
            }
            throw new AssertionError("no log viewer");
        });
        JTextArea text = find(viewer, JTextArea.class);
        // The whole log is the failure message, so a missing line shows what was read.
        assertTrue(text.getText(), text.getText().contains(" AGENT: Container started"));

        click(toolButton(viewer, "Clear Log"));
        click(button(waitForDialog("Perform operation"), "Yes"));
        AbstractButton refresh = toolButton(viewer, "Refresh");
        // Each refresh is itself a traced request and adds log lines, so the check looks for the
        // clear marker and the absence of the start line rather than an empty log.
        waitUntil("log cleared", () -> {
            refresh.doClick();
            return text.getText().contains("Log cleared") && !text.getText().contains("Container started");
        });
    }

    @Test
    public void aComponentEventBeforeAnyOfItsContainerUpdatesTheTreeOnTheEventThread() throws Exception
    {
        AbstractRuntimePlugin container = m_fixture.plugin("/Containers/Container1");
        AbstractRuntimePlugin logger = m_fixture.plugin("/Containers/Container1/Logger1");
        // as before any event of the container itself: its runtime ID is not set yet
        onEdt(() -> {
            // Clearing the container's runtime ID recreates the moment before any of its own
            // events has arrived.
            container.setRuntimeID(null, null);
            return null;
        });
        // Written by the listener on whichever thread fires the change and read from the test
        // thread, hence a copy-on-write list.
        List<Boolean> changedOnEventThread = new CopyOnWriteArrayList<>();
        m_fixture.panel.getTree().getModel().addTreeModelListener(new TreeModelListener() {
            public void treeNodesChanged(TreeModelEvent e)
            {
                // Records, for each change event naming Container1 among its children, whether it
                // came on the event thread.
                if (Arrays.asList(e.getChildren()).contains(container))
                    changedOnEventThread.add(SwingUtilities.isEventDispatchThread());
            }
            public void treeNodesInserted(TreeModelEvent e) {}
            public void treeNodesRemoved(TreeModelEvent e) {}
            public void treeStructureChanged(TreeModelEvent e) {}
        });

        // delivered as the agent manager connection delivers it, off the event thread
        m_fixture.panel.domainStateChanged(new StateChangeEvent(this, ONLINE, "/Containers/Container1", "Logger1",
            new ComponentState(logger.getRuntimeID(), ONLINE, null, 0)));
        // Returns as soon as any such event is recorded.
        waitUntil("Container1's node redrawn", () -> !changedOnEventThread.isEmpty());
        // Exactly one change for Container1, and it came on the event thread, although the state
        // event was delivered from the test thread.
        assertEquals(List.of(true), changedOnEventThread);
        assertEquals("Online", logger.getState().getStateString());
    }

    /** The item of the plug-in's pop-up Operations menu. */
    private static JMenuItem operation(AbstractRuntimePlugin plugin, String name) throws Exception
    {
        return onEdt(() -> {
            // The first item of the plug-in's pop-up menu items is taken to be its Operations
            // submenu; items are matched by their shown text.
            JMenu operations = (JMenu) plugin.getMenuItems(IPlugin.PLUGIN_TYPE)[0];
            for (Component c : operations.getMenuComponents())
            {
                if (c instanceof JMenuItem && name.equals(((JMenuItem) c).getText()))
                    return (JMenuItem) c;
            }
            throw new AssertionError("no operation " + name);
        });
    }

    /**
     * The toolbar is found first, then each button is matched by its action's name rather than by
     * any text the button shows.
     */
    private static AbstractButton toolButton(JInternalFrame frame, String name) throws Exception
    {
        JToolBar bar = find(frame, JToolBar.class);
        return onEdt(() -> {
            for (Component c : bar.getComponents())
            {
                if (c instanceof AbstractButton && name.equals(((AbstractButton) c).getAction().getValue(Action.NAME)))
                    return (AbstractButton) c;
            }
            throw new AssertionError("no tool " + name);
        });
    }
}
