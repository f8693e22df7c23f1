/*
 * Checks the permissions dialogs of the Configure tab, and the permission model behind them,
 * against a domain of its own. Each dialog is opened from a node's Permissions submenu, edited
 * through its check boxes and buttons, and confirmed with OK. The test then polls the directory
 * service until the written entries match. One test logs in as Operator after writing a deny-write
 * entry. The last checks, without any GUI, how ConfigurePermissions adds and removes dependent
 * bits.
 */
package com.bradetec.ma.gui.perms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bradetec.ma.gui.ConsoleFixture;
import com.bradetec.ma.gui.DomainFixture;
import com.bradetec.ma.gui.PreferenceManager;
import com.bradetec.ma.gui.config.ConfigDomainFolderPlugin;
import com.bradetec.ma.gui.domain.DomainConnectionModel;
import com.bradetec.ma.gui.util.PrincipalChooserDialog;
import com.bradetec.ma.plugin.AbstractGUIPlugin;
import com.bradetec.ma.plugin.IPlugin;
import com.bradetec.ma.plugin.PluginContext;
import com.bradetec.mf.common.security.IManagementPermission;
import com.bradetec.mf.common.security.IManagementSecurityConfigurator;
import com.bradetec.mf.common.security.ManagementPermissionFactory;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Job 15: the Permissions submenu of the Configure tab opens the configure and manage permissions
 * dialogs, principals come from the principal chooser, and OK writes the list to the domain; the
 * domain holds a user to the permissions.
 */
public class PermissionsTest extends ConsoleFixture
{
    private DomainFixture m_domain;
    /**
     * The domain root plug-in of the Configure tab, on the test's own connection; child() expands
     * it to reach folders.
     */
    private ConfigDomainFolderPlugin m_root;

    @Before
    public void connect() throws Exception
    {
        m_domain = new DomainFixture("PermissionsTest");
        m_root = new ConfigDomainFolderPlugin(m_domain.connect());
    }

    @After
    public void disconnect() throws Exception
    {
        m_domain.close();
    }

    @Test
    public void managePermissionsOfTheDomainAreEditedAndWrittenBack() throws Exception
    {
        Dialog dialog = openPermissions(m_root, "Manage Permissions");
        // The manage list starts with the Administrators entry, which the edits below change.
        assertEquals("Administrators", onEdt(() -> find(dialog, JList.class).getModel().getElementAt(0).toString()));

        // rows: full control, life cycle control, ...; each row has its allow box, then its deny box
        click(checkBoxes(dialog).get(3));
        click(button(dialog, "OK"));

        // full control 1365 loses allow life cycle (1) and gains deny life cycle (2)
        IManagementPermission written = waitForPermissions("manage", "/", 1366);
        assertEquals("Administrators", written.getPrincipal());
        assertEquals(2, written.getPrincipalType());
        assertEquals(21, written.getScope());
    }

    @Test
    public void aUserChosenInThePrincipalChooserGetsTheFirstScopeAndTheTickedPermissions() throws Exception
    {
        // Configure permissions are edited on the Components folder, so the entry is written for
        // /Components.
        Dialog dialog = openPermissions(child(m_root, "Components"), "Configure Permissions");
        click(button(dialog, "Add..."));
        Dialog chooser = waitForDialog("Select Users and Groups");
        // Users are listed only after Include Users is pressed; three are expected.
        click(button(chooser, "Include Users"));
        JList principals = find(chooser, JList.class);
        waitUntil("users listed", () -> principals.getModel().getSize() == 3);
        onEdt(() -> {
            // Chooser entries carry USER_PREFIX before the name, while the written principal is
            // the bare name.
            principals.setSelectedValue(PrincipalChooserDialog.USER_PREFIX + "Operator", false);
            return null;
        });
        click(button(chooser, "OK"));
        waitUntil("chooser closed", () -> !chooser.isShowing());

        // allow write (row 2), which brings allow read with it
        click(checkBoxes(dialog).get(4));
        click(button(dialog, "OK"));

        // The new entry holds exactly allow read (1) plus allow write (4).
        IManagementPermission written = waitForPermissions("configure", "/Components", 1 + 4);
        assertEquals("Operator", written.getPrincipal());
        assertEquals(1, written.getPrincipalType());
        assertEquals(11, written.getScope());
    }

    @Test
    public void aDeletedPrincipalIsRemovedFromTheDomain() throws Exception
    {
        Dialog dialog = openPermissions(m_root, "Configure Permissions");
        // Delete followed by OK must leave no configure entries on "/".
        click(button(dialog, "Delete"));
        click(button(dialog, "OK"));

        waitUntil("permissions removed", () -> permissions("configure", "/").length == 0);
    }

    @Test
    public void aUserDeniedWriteOnAFolderGetsThePermissionMessageAndNoNewFolder() throws Exception
    {
        // Bit 8 is deny write, as the dependency test below shows. It is given to Operator on
        // /Components and written through the directory service before Operator connects.
        IManagementPermission denyWrite = new ManagementPermissionFactory().createManagementPermission("Operator", (short) 1, 11, 8);
        ((IManagementSecurityConfigurator) m_domain.model.getDirectoryService())
            .setManagementPermissions(new String[] { "/Components" }, "configure", new IManagementPermission[][] { { denyWrite } });

        // A second connection to the same URL under the Operator login, so the domain applies that
        // user's permissions.
        DomainConnectionModel operator = new DomainConnectionModel(PreferenceManager.getInstance(), "PermissionsTestOperator");
        operator.setUrl(m_domain.model.getUrl());
        operator.setUserName("Operator");
        operator.setPassword("Operator");
        PluginContext context = new PluginContext(operator);
        context.create();
        try
        {
            // Components is reached through Operator's own tree, and newFolder asks the domain to
            // create a folder under it.
            IPlugin components = child(new ConfigDomainFolderPlugin(context), "Components");
            newFolder(components, "OperatorFolder");

            Dialog refusal = waitForDialog("Attention");
            // the dialog wraps the text, so it is read from the option pane whole
            String shown = String.valueOf(find(refusal, JOptionPane.class).getMessage());
            assertTrue(shown, shown.startsWith("You do not have permission to perform a 'write' on /Components/OperatorFolder"));
            click(button(refusal, "OK"));
            waitUntil("refusal closed", () -> !refusal.isShowing());
            // Checked through the fixture's own connection: the refused write leaves no folder.
            assertFalse(m_domain.model.getConfigServer().pathExists("/Components/OperatorFolder"));
        }
        finally
        {
            // This is in finally so that Operator's connection ends even when an assertion fails.
            operator.disconnect();
        }
    }

    @Test
    public void permissionBitsFollowTheirDependencies()
    {
        ConfigurePermissions perms = new ConfigurePermissions(new AbstractPermissions.Principal("Operator", true));
        // Allow write (4) pulls in allow read (1), giving 5.
        perms.addPermissionBit(4);
        assertEquals("allow write brings allow read", 1 + 4, perms.getPermissionsBits());

        // Deny read (2) clears allow read and with it allow write, and adds deny write (8) and
        // deny delete (32), giving 42.
        perms.addPermissionBit(2);
        assertEquals("deny read replaces allow read and denies write and delete", 2 + 8 + 32, perms.getPermissionsBits());

        // Full control sets 1 + 4 + 16 + 64 = 85, and removing it as a whole leaves those bits
        // set.
        perms.addPermissionBit(ConfigurePermissions.ALLOW_FULL_CONTROL);
        perms.removePermissionBit(ConfigurePermissions.ALLOW_FULL_CONTROL);
        assertEquals("full control is not taken away as a whole", 85, perms.getPermissionsBits());

        // Dropping allow read (1) also drops allow write (4) and the delete bit (16), leaving 64.
        perms.removePermissionBit(1);
        assertEquals("without read, write and delete go too", 64, perms.getPermissionsBits());
    }

    /** Clicks the item of the node's Permissions submenu, as its pop-up menu offers it. */
    private static Dialog openPermissions(IPlugin node, String item) throws Exception
    {
        // The items are built on the event thread from the node, and the first of them is the
        // Permissions submenu.
        JMenu menu = onEdt(() -> (JMenu) ManagementSecurityUtils.getPermissionsMenuItems(node)[0]);
        for (Component c : menu.getMenuComponents())
        {
            // Menu texts end in an ellipsis, so the item name is matched with "..." appended.
            if (c instanceof JMenuItem && (item + "...").equals(((JMenuItem) c).getText()))
                click((JMenuItem) c);
        }
        return waitForDialog(item);
    }

    private static IPlugin child(AbstractGUIPlugin node, String name) throws Exception
    {
        // The empty invokeAndWait lets queued event-thread work from expand() finish before the
        // children, matched by toString, are read.
        node.expand();
        SwingUtilities.invokeAndWait(() -> { });
        for (int i = 0; i < node.getChildCount(); i++)
        {
            if (name.equals(node.getChildAt(i).toString()))
                return (IPlugin) node.getChildAt(i);
        }
        throw new AssertionError("no child " + name);
    }

    /**
     * Searches depth first in component order, so a box's index follows its place in the dialog; a
     * JCheckBox itself is not searched further.
     */
    private static List<JCheckBox> checkBoxes(Container container)
    {
        List<JCheckBox> boxes = new ArrayList<>();
        for (Component c : container.getComponents())
        {
            if (c instanceof JCheckBox)
                boxes.add((JCheckBox) c);
            else if (c instanceof Container)
                boxes.addAll(checkBoxes((Container) c));
        }
        return boxes;
    }

    /** The domain's entries for the path, read back through the directory service. */
    private IManagementPermission[] permissions(String type, String path)
    {
        try
        {
            // Asks for a single path, so element 0 of the result holds that path's entries.
            return ((IManagementSecurityConfigurator) m_domain.model.getDirectoryService())
                .getManagementPermissions(new String[] { path }, type)[0];
        }
        catch (Exception e)
        {
            throw new AssertionError(e);
        }
    }

    private IManagementPermission waitForPermissions(String type, String path, int bits) throws Exception
    {
        // Polls until exactly one entry with exactly these bits exists, then reads it once more to
        // return it.
        waitUntil(type + " permissions " + bits + " on " + path,
            () -> permissions(type, path).length == 1 && permissions(type, path)[0].getPermissions() == bits);
        return permissions(type, path)[0];
    }
}
