package com.bradetec.ma.gui.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bradetec.ma.gui.ConsoleFixture;
import com.bradetec.ma.gui.action.UpgradePluginAction;
import com.bradetec.ma.gui.config.revert.RevertAction;
import com.bradetec.ma.gui.treetable.JTreeTable;
import com.bradetec.ma.plugin.AbstractGUIPlugin;
import com.bradetec.ma.plugin.IConfigPlugin;
import com.bradetec.mx.config.IConfigBean;

import java.awt.Dialog;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JTree;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Job 8: a configuration made through the New Configuration dialog and its property sheet; an
 * instance's own value reverted to its template's; an older configuration upgraded. Job 7: a new
 * folder under a name that is taken is refused with the domain's reason.
 */
public class ConfigurationsTest extends ConsoleFixture
{
    private ConfigureFixture m_fixture;

    @Before
    public void connect() throws Exception
    {
        m_fixture = new ConfigureFixture(m_console);
    }

    @After
    public void close() throws Exception
    {
        m_fixture.close();
    }

    @Test
    public void aNewConfigurationIsMadeFromTheChosenTypeAndItsPropertySheet() throws Exception
    {
        AbstractGUIPlugin components = m_fixture.select("/Components");
        // The action is built on the selected /Components node, the parent under which the new
        // configuration is looked up below; it gets a null event.
        SwingUtilities.invokeLater(() -> new NewConfigurationAction(components).actionPerformed(null));
        Dialog types = waitForDialog("New Configuration");
        JTree tree = find(types, JTree.class);
        // expandRow(0) opens the top of the type tree; the loop then selects the row labelled
        // Broker, and if none matches nothing is selected before OK.
        onEdt(() -> {
            tree.expandRow(0);
            for (int row = 0; row < tree.getRowCount(); row++)
            {
                if ("Broker".equals(tree.getPathForRow(row).getLastPathComponent().toString()))
                    tree.setSelectionRow(row);
            }
            return null;
        });
        click(button(types, "OK"));

        Dialog sheet = waitForDialog("New Broker");
        onEdt(() -> {
            // The field is found by its label as shown, asterisk included; its value is what
            // BROKER_NAME must hold below.
            field(sheet, "*Broker Name").setText("Broker3");
            return null;
        });
        click(button(sheet, "OK"));

        // Waiting for the row first means the creation has reached the table before the domain is
        // read; the element is named New Broker, not after the broker name typed in.
        m_fixture.row("New Broker");
        IConfigBean made = (IConfigBean) m_fixture.model.getConfigServer().loadConfigElement("/Components/New Broker");
        assertEquals("Broker3", made.getAttribute("BROKER_NAME"));
        // The TYPE meta attribute records which type was chosen in the dialog.
        assertEquals("MF_BROKER", made.getMetaAttributes().get("TYPE"));
    }

    @Test
    public void aNewFolderNamedLikeAnExistingFolderIsRefusedWithTheReason() throws Exception
    {
        AbstractGUIPlugin files = m_fixture.select("/Files");
        // lib already exists under /Files, so the domain must refuse this folder and give that as
        // its reason.
        newFolder(files, "lib");

        Dialog refusal = waitForDialog("Attention");
        assertTrue(showsText(refusal, "A folder /Files/lib exists already"));
        click(button(refusal, "OK"));
        waitUntil("refusal closed", () -> !refusal.isShowing());
    }

    @Test
    public void anInstancesOwnValueChosenByItsLabelIsRevertedToTheTemplates() throws Exception
    {
        IConfigPlugin instance = (IConfigPlugin) m_fixture.select("/Containers/Container2");
        SwingUtilities.invokeLater(() -> new RevertAction(instance).actionPerformed(null));
        Dialog dialog = waitForDialog("Revert Configuration");
        // Column 0 of the attribute tree table holds labels, so the row is picked by its label
        // rather than by the attribute's name.
        JTreeTable attributes = find(dialog, JTreeTable.class);
        onEdt(() -> {
            for (int row = 0; row < attributes.getRowCount(); row++)
            {
                if ("Container Name".equals(attributes.getValueAt(row, 0).toString()))
                    attributes.setRowSelectionInterval(row, row);
            }
            // Exactly one selected row is required, so a missing label fails here instead of
            // letting OK revert nothing.
            assertTrue("Container Name not listed", attributes.getSelectedRowCount() == 1);
            return null;
        });
        click(button(dialog, "OK"));

        // Once reverted, the instance holds no CONTAINER_NAME of its own and reads null;
        // COMPONENTS, which was not selected, must still be set.
        waitUntil("CONTAINER_NAME reverted", () -> attribute("/Containers/Container2", "CONTAINER_NAME") == null);
        assertTrue(attribute("/Containers/Container2", "COMPONENTS") != null);
    }

    @Test
    public void anUpgradedConfigurationShowsItsNewProductVersion() throws Exception
    {
        m_fixture.select("/Components");
        IConfigPlugin broker = (IConfigPlugin) m_fixture.row("Broker2");
        // The starting version, taken from the rendered cell text.
        assertEquals("7.5", m_fixture.cell("Broker2", "Version"));
        // what the table shows of Broker2 each time it is told of a change
        List<String> shown = new CopyOnWriteArrayList<>();
        onEdt(() -> {
            // The listener records Broker2's version at every model change, so a 7.6 seen once
            // passes even if later changes redraw the table.
            m_fixture.table().getModel().addTableModelListener(e -> shown.add(version("Broker2")));
            return null;
        });
        SwingUtilities.invokeLater(() -> new UpgradePluginAction(broker).actionPerformed(null));
        click(button(waitForDialog("Upgrade Configuration"), "OK"));
        Dialog done = waitForDialog("Attention");
        assertTrue(showsText(done, "complete"));
        click(button(done, "OK"));

        // Only the versions the listener recorded are checked, not the table's final state.
        waitUntil("7.6 shown", () -> shown.contains("7.6"));
    }

    /**
     * Wraps the checked exception of cell so the listener lambda, which cannot throw one, can call
     * it.
     */
    private String version(String row)
    {
        try
        {
            return m_fixture.cell(row, "Version");
        }
        catch (Exception e)
        {
            throw new AssertionError(e);
        }
    }

    /**
     * Reads the attribute from the domain's config server rather than the table, turning failures
     * into AssertionError so lambdas can call it.
     */
    private Object attribute(String path, String name)
    {
        try
        {
            return ((IConfigBean) m_fixture.model.getConfigServer().loadConfigElement(path)).getAttribute(name);
        }
        catch (Exception e)
        {
            throw new AssertionError(e);
        }
    }
}
