/*
 * Drives a connection through the console's menus: it connects to a test domain, checks the
 * workspace window's title and security configuration, disconnects, and confirms the message log
 * holds no error rows. A second test connects directly with a wrong password and expects a refusal
 * with no configuration context. Each test gets a fresh DomainFixture whose server is stopped
 * afterwards.
 */
package com.bradetec.ma.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.bradetec.ma.gui.ConsoleFixture;
import com.bradetec.ma.gui.DomainFixture;
import com.bradetec.ma.gui.WorkspaceWindow;
import com.bradetec.ma.gui.messagelog.MessageRowModel;
import com.bradetec.ma.gui.table.IModelTableModel;

import java.awt.Component;
import java.awt.Dialog;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JInternalFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Job 5: Action > Connect > New Connection..., the connection dialog, the workspace window on the
 * domain and Action > Disconnect; a wrong password is refused.
 */
public class ConnectTest extends ConsoleFixture
{
    /**
     * Created per test under the test's name; stopDomain() stops its server even when the test
     * fails.
     */
    private DomainFixture m_domain;

    @Before
    public void startDomain() throws Exception
    {
        m_domain = new DomainFixture("ConnectTest");
    }

    @After
    public void stopDomain() throws Exception
    {
        m_domain.server.stop();
    }

    @Test
    public void actionConnectOpensTheDomainsWorkspaceWindowAndDisconnectClosesIt() throws Exception
    {
        // Connect is a submenu, so its New Connection... entry is found by text among its
        // children.
        JMenu connect = (JMenu) menuItem(m_console, "Action", "Connect");
        click(onEdt(() -> {
            for (Component item : connect.getMenuComponents())
            {
                if (item instanceof JMenuItem && "New Connection...".equals(((JMenuItem) item).getText()))
                    return (JMenuItem) item;
            }
            // If the entry is missing, the lookup throws instead of returning null, so click never
            // gets a null item.
            throw new AssertionError("no New Connection...");
        }));
        Dialog dialog = waitForDialog("Connect to Domain");
        onEdt(() -> {
            // Fields are found by their labels, including the leading asterisk on the required URL
            // field.
            field(dialog, "*Connection URL").setText(m_domain.model.getUrl());
            field(dialog, "User Name").setText("Administrator");
            field(dialog, "Password").setText("Administrator");
            return null;
        });
        click(button(dialog, "OK"));

        // The workspace window is added to the desktop asynchronously, so the test polls for it
        // before reading it on the event thread.
        waitUntil("the workspace window", () -> window() != null);
        WorkspaceWindow window = onEdt(this::window);
        // The title has the form Connection1 (Domain1@<url>), with the fixture's URL in it.
        assertEquals("Connection1 (Domain1@" + m_domain.model.getUrl() + ")", window.getTitle());
        // Configure > Security: the authentication domain, its users and its group
        for (String path : new String[] { "_MFDomainDescriptor", "_MFUsers/Administrator", "_MFUsers/Operator", "_MFGroups/Administrators" })
            assertTrue(path, onEdt(() -> window.goToConfiguration("/Security/DefaultDomain/" + path, false, false, false)) instanceof IConfigPlugin);

        click(menuItem(m_console, "Action", "Disconnect"));
        // Disconnecting asks for confirmation, and Yes must be clicked before the window closes.
        click(button(waitForDialog("Close Connection"), "Yes"));
        waitUntil("the workspace window closed", () -> window() == null);

        // connecting logged no error
        click(menuItem(m_console, "View", "Message Log"));
        // The message log can be null until the menu item creates it, so the null check comes
        // before isShowing.
        waitUntil("message log shown", () -> m_console.getMessageLog() != null && m_console.getMessageLog().isShowing());
        IModelTableModel log = (IModelTableModel) find(m_console.getMessageLog(), JTable.class).getModel();
        List<String> errors = onEdt(() -> {
            List<String> found = new ArrayList<>();
            for (int row = 0; row < log.getRowCount(); row++)
            {
                MessageRowModel message = (MessageRowModel) log.getRowModel(row);
                // Rows are read through their row models, and the messages of rows whose type
                // integer is 4 are collected.
                if (message.getTypeInteger().intValue() == 4)
                    found.add(message.getMessage());
            }
            return found;
        });
        // The list's text is compared with "[]", so a failure prints the collected messages.
        assertEquals("[]", errors.toString());
    }

    @Test
    public void wrongPasswordGivesTheDomainsRefusalAndNoContexts() throws Exception
    {
        // The password is changed on the model before the context is built from it.
        m_domain.model.setPassword("wrong");
        PluginContext context = new PluginContext(m_domain.model);
        try
        {
            context.create();
            // fail throws an AssertionError, which is not an Exception, so the catch below does
            // not hide it.
            fail("connected with a wrong password");
        }
        catch (Exception e)
        {
            assertEquals("Invalid user name or password", e.getMessage());
        }
        // A failed create leaves no configuration context behind.
        assertNull(context.getConfigContext());
    }

    private WorkspaceWindow window()
    {
        // Returns the first WorkspaceWindow on the desktop, or null, so the same helper can poll
        // for both opening and closing.
        for (JInternalFrame frame : m_console.getDesktopPane().getAllFrames())
        {
            if (frame instanceof WorkspaceWindow)
                return (WorkspaceWindow) frame;
        }
        return null;
    }
}
