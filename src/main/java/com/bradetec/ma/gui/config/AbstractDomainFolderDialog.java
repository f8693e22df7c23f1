/*
 * Shows a domain folder's property sheet as tabs: initUI adds a General tab of connection fields
 * and a Plug-ins table, then lets a subclass add more through contributeToUI. initForm binds the
 * four connection text fields to aspects of the model with the same names, with edits never
 * allowed, so the General tab only displays. The Plug-ins table is filled once from the model's
 * factory map when its panel is built, and the only button offered is Close.
 */
package com.bradetec.ma.gui.config;

import com.bradetec.ma.gui.propsheets.JPropSheetTabbedDialog;
import com.bradetec.ma.gui.util.BasicGuiAction;
import com.bradetec.ma.gui.util.ExtendedJScrollPane;
import com.bradetec.ma.gui.util.ExtendedJTable;
import com.bradetec.ma.gui.util.JMAFrame;
import com.bradetec.ma.gui.util.JPartitionPanel;
import com.bradetec.ma.gui.util.ResourceManager;
import com.bradetec.ma.plugin.ConfigFactoryInfo;
import com.bradetec.ma.plugin.IPluginFactory;
import com.bradetec.ma.plugin.PluginAttributes;
import com.bradetec.ma.plugin.RuntimeFactoryInfo;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.Action;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

import modelobjects.framework.EditRule;
import modelobjects.framework.model.ModelAspectId;
import modelobjects.framework.swing.JTextFieldAdapter;

/**
 * Property sheet of a domain folder (a ConfigDomainFolderPluginModel): the connection on a General
 * tab and the loaded plug-ins on a Plug-ins tab, both read-only. Subclasses add their own tabs in
 * contributeToUI.
 */
public abstract class AbstractDomainFolderDialog extends JPropSheetTabbedDialog
{
    /**
     * Column order matches the order of values in each row built by createPluginsPanel.
     */
    private static final String[] PLUGIN_COLUMNS = { "Type", "Product Versions", "Config Version", "Build" };

    /**
     * Subclasses can reach these fields; initForm binds them wherever they are placed.
     */
    protected JTextField domainName = new JTextField();
    protected JTextField connectionName = new JTextField();
    protected JTextField url = new JTextField();
    protected JTextField userName = new JTextField();

    public AbstractDomainFolderDialog(JMAFrame parent, Class modelClass)
    {
        this(parent, "domain", modelClass);
    }

    protected AbstractDomainFolderDialog(JMAFrame parent, String name, Class modelClass)
    {
        super(parent, name, modelClass);
    }

    protected void initUI() throws Exception
    {
        addTabPanel(ResourceManager.getString(getClass(), "dialog.domain.tab.general.label"), JPartitionPanel.wrap(createGeneralPanel()));
        addTabPanel(ResourceManager.getString(getClass(), "dialog.domain.tab.plugins.label"), createPluginsPanel());
        // Runs last, so subclass tabs always follow General and Plug-ins.
        contributeToUI();
    }

    /**
     * Adds the tabs of a subclass after the General and Plug-ins tabs.
     */
    protected void contributeToUI()
    {
    }

    public void initForm() throws Exception
    {
        // Each aspect name matches a getter of ConfigDomainFolderModel, for example domainName and
        // getDomainName; EditRule.NEVER keeps the field read-only.
        new JTextFieldAdapter(ModelAspectId.forName("domainName"), domainName, EditRule.NEVER, null, getMediator());
        new JTextFieldAdapter(ModelAspectId.forName("connectionName"), connectionName, EditRule.NEVER, null, getMediator());
        new JTextFieldAdapter(ModelAspectId.forName("url"), url, EditRule.NEVER, null, getMediator());
        new JTextFieldAdapter(ModelAspectId.forName("userName"), userName, EditRule.NEVER, null, getMediator());
    }

    protected JPanel createGeneralPanel()
    {
        // Rows appear in the order domain, connection, URL and user, each labelled from the
        // class's resources.
        JPartitionPanel panel = new JPartitionPanel(false, "p,r", ResourceManager.getString(getClass(), "dialog.domain.general.connection.title"));
        panel.addRow(ResourceManager.getString(getClass(), "dialog.domain.general.domain_name.label"), domainName);
        panel.addRow(ResourceManager.getString(getClass(), "dialog.domain.general.connection_name.label"), connectionName);
        panel.addRow(ResourceManager.getString(getClass(), "dialog.domain.general.url.label"), url);
        panel.addRow(ResourceManager.getString(getClass(), "dialog.domain.general.user_name.label"), userName);
        return panel;
    }

    /**
     * One row per loaded root factory: its display type, product versions, config version and
     * build.
     */
    protected JPanel createPluginsPanel()
    {
        List rows = new ArrayList();
        // The model must be a ConfigDomainFolderPluginModel or this cast throws; with no model the
        // table is built with no rows.
        ConfigDomainFolderPluginModel model = (ConfigDomainFolderPluginModel) getModel();
        if (model != null)
        {
            // Each value of the factory map is a list of infos; every info must be a
            // ConfigFactoryInfo or a RuntimeFactoryInfo, or the cast in the else branch throws.
            for (Iterator types = model.getFactoryMap().values().iterator(); types.hasNext(); )
            {
                for (Iterator infos = ((List) types.next()).iterator(); infos.hasNext(); )
                {
                    Object info = infos.next();
                    IPluginFactory factory = (info instanceof ConfigFactoryInfo) ?
                        (IPluginFactory) ((ConfigFactoryInfo) info).getRootFactory() :
                        (IPluginFactory) ((RuntimeFactoryInfo) info).getRootFactory();
                    PluginAttributes attrs = factory.getAttributes();
                    // When a factory has no product versions the cell stays empty instead of
                    // calling getProductVersionsString.
                    rows.add(new Object[] { attrs.getDisplayType(),
                                            attrs.getProductVersions() != null ? attrs.getProductVersionsString() : null,
                                            attrs.getConfigVersion(),
                                            attrs.getPluginRevision() });
                }
            }
        }

        // The collected rows become the table data, and the anonymous model refuses every edit so
        // the table stays read-only.
        ExtendedJTable table = new ExtendedJTable(new DefaultTableModel((Object[][]) rows.toArray(new Object[rows.size()][]), PLUGIN_COLUMNS)
        {
            public boolean isCellEditable(int row, int column)
            {
                return false;
            }
        });
        return JPartitionPanel.merge("r", true, new Component[] { new ExtendedJScrollPane(table) });
    }

    public Action[] getButtonActions()
    {
        // Close is given the default cancel action; no OK action is offered.
        return new Action[] { new CloseAction("dialog.close", getDefaultCancelAction()) };
    }

    public class CloseAction extends BasicGuiAction
    {
        public CloseAction(String key, Action a)
        {
            super(key, a);
        }
    }
}
