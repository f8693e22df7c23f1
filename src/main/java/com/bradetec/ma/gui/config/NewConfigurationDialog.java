/*
 * Builds a two-tab dialog for choosing what a new configuration is made from: the first tab lists
 * creatable configuration types grouped under product families, with a product-version combo, and
 * the second lists prototype templates read from the configuration server. maInitialize builds
 * both tabs once. A background worker fills the first tab by calling getConfigList for all types
 * and for templatable ones, then selects the Configuration radio button so that ConfigItemListener
 * rebuilds the tree model from the matching list. Tab changes and tree selections pass through
 * stateChanged and valueChanged to enableConfigTabButtons or enableTemplateTabButtons, which keep
 * the OK action enabled only for a usable selection; callers then read getSelection, whose result
 * type depends on isConfigActiveTab, and getIsTemplate.
 */
package com.bradetec.ma.gui.config;

import com.bradetec.ma.gui.MgmtConsole;
import com.bradetec.ma.gui.util.ExtendedImageIcon;
import com.bradetec.ma.gui.util.ExtendedJScrollPane;
import com.bradetec.ma.gui.util.JButtonPanel;
import com.bradetec.ma.gui.util.JMADialog;
import com.bradetec.ma.gui.util.JPartitionPanel;
import com.bradetec.ma.gui.util.JWaitCursor;
import com.bradetec.ma.gui.util.ResourceManager;
import com.bradetec.ma.gui.util.SwingWorker;
import com.bradetec.ma.plugin.ConfigFactoryInfo;
import com.bradetec.ma.plugin.IConfigPluginFactory;
import com.bradetec.ma.plugin.IPlugin;
import com.bradetec.ma.plugin.IPluginContext;
import com.bradetec.ma.plugin.IPluginFactory;
import com.bradetec.ma.plugin.IPluginFilter;
import com.bradetec.ma.plugin.PluginAttributes;
import com.bradetec.mf.common.config.IElementIdentity;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.JTree;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * A dialog displayed when creating a new configuration or importing a
 * configuration from a template.
 */
public class NewConfigurationDialog extends JMADialog
                                    implements ChangeListener, TreeSelectionListener
{

    /**
     * Guards maInitialize so that a second call does not add the tabs and the button panel to the
     * content pane again.
     */
    private boolean                 m_bInitialized = false;

    /**
     * Supplies the plugin context, which gives the configuration factory library, the config
     * server for the template tree and the factory lookup in TemplateFilter.
     */
    protected IPlugin               m_plugin;
    /**
     * Tab 0 is the configuration-type tab and tab 1 is the template tab; isConfigActiveTab relies
     * on that order of adding.
     */
    protected JTabbedPane           m_tabbedPane;
                                    // Allow user to choose new configuration
    protected JTree                 m_configTree;
    /**
     * Selecting either radio button makes ConfigItemListener rebuild m_configTree from m_config or
     * m_template; getIsTemplate reports the template button.
     */
    protected JRadioButton          m_configRadioButton;
    protected JRadioButton          m_templateRadioButton;
    /**
     * Holds FactoryVersionInfo entries for the selected configuration type, or the placeholder
     * string None when no type is selected; getSelection casts the selected item to
     * FactoryVersionInfo.
     */
    protected JComboBox             m_versionCombo;
    /**
     * Both lists stay null until the background worker in createConfigTree finishes, and
     * ConfigItemListener ignores radio selections while the matching list is null; each element is
     * a ConfigTypeInfo grouping the factories of one type.
     */
    protected List                  m_config;    // all configurations
    protected List                  m_template;  // templates of all
                                                 // configurations
                                    // Allow user to choose template for import
    protected JLightConfigTree      m_tree;

    /**
     * Constructs the dialog
     */
    public NewConfigurationDialog(IPlugin pPlugin)
    {
        super(MgmtConsole.getMgmtConsole(), "new.configuration");

        // Only stores the plugin; the controls are built later, in maInitialize.
        m_plugin = pPlugin;
    }

    /**
     * Performs custom initialization of the control
     */
    protected void maInitialize()
    {
        if (!m_bInitialized)
        {
            // create one tab that allows user to choose configuration type
            m_tabbedPane = new JTabbedPane();
            // The listener is attached before any tab is added, so adding the first tab, which
            // selects it, already runs stateChanged for tab 0.
            m_tabbedPane.addChangeListener(this);

            m_tabbedPane.setBorder(new EmptyBorder(
                    JPartitionPanel.BORDER_SIZE,
                    JPartitionPanel.BORDER_SIZE,
                    0,
                    JPartitionPanel.BORDER_SIZE));

            super.getContentPane().add(m_tabbedPane);

            m_tabbedPane.add(createConfigTab(),
                    ResourceManager.getString(this.getClass(),
                                              "NewConfigurationDialog.ConfigurationsTab"));

            // Added second, so the template tab sits at index 1.
            m_tabbedPane.add(createConfigFromTemplateTab(),
                    ResourceManager.getString(this.getClass(),
                                              "NewConfigurationDialog.TemplatesTab"));

            // createButtonPanel is called here only after m_tabbedPane is set, so the override
            // below returns a real panel.
            super.getContentPane().add(createButtonPanel(getButtonActions()), BorderLayout.SOUTH);

            m_bInitialized = true;
        }
    }

    /**
     * Performs custom cleanup of the control
     */
    protected void maCleanup()
    {

    }

    /**
     * Creates the tab allowing user to select the configuration type and version
     */
    private JPanel createConfigTab()
    {
        JPartitionPanel mainPanel = new JPartitionPanel(true, "p,r", null, 0, 0, 0);

        // control group of radio buttons
        ButtonGroup configTypeButtons = new ButtonGroup();

        // next, determine - configuration or template will be selected
        {
            JPartitionPanel radioPanel =
                new JPartitionPanel(false, "p,p",
                        ResourceManager.getString(this.getClass(),
                            "NewConfigurationDialog.ConfigGroupBox"));

            mainPanel.add(radioPanel);

            // "Configuration" radio button
            m_configRadioButton =
                new JRadioButton(ResourceManager.getString(this.getClass(),
                    "NewConfigurationDialog.ConfigRadioButton"));

            radioPanel.add(m_configRadioButton);
            // Both buttons share one ButtonGroup, so selecting one deselects the other, and
            // ConfigItemListener receives a DESELECTED event for the old button and a SELECTED
            // event for the new one.
            configTypeButtons.add(m_configRadioButton);

            // "Template" radio button
            m_templateRadioButton =
                new JRadioButton(ResourceManager.getString(this.getClass(),
                    "NewConfigurationDialog.TemplateRadioButton"));

            radioPanel.add(m_templateRadioButton);
            configTypeButtons.add(m_templateRadioButton);

            // define the listener to track user selections
            ConfigItemListener itemListener = new ConfigItemListener();

            // One listener serves both buttons; it tells them apart by the event's item.
            m_configRadioButton.addItemListener(itemListener);
            m_templateRadioButton.addItemListener(itemListener);
        }

        // next, allow user to select configuration he wants to create
        {
            JPartitionPanel selectPanel = new JPartitionPanel(true, "p,r,p", null);

            mainPanel.add(selectPanel);

            selectPanel.add(new JLabel(
                    ResourceManager.getString(getClass(),
                        "NewConfigurationDialog.SelectConfigLabel")));

            // put the tree to the scroll so we will be able to display lots of items
            createConfigTree();
            // createConfigTree must run before this line because it assigns m_configTree; it also
            // starts the background load of the type lists.
            selectPanel.add(new ExtendedJScrollPane(m_configTree));

            // Starts empty; updateVersionCombo replaces its model on each selection in the
            // configuration tree.
            m_versionCombo = new JComboBox();
            JPartitionPanel versionPanel = new JPartitionPanel(false, "p, r", null);
            versionPanel.addRow("Product Version", m_versionCombo);
            selectPanel.add(versionPanel);

        }

        return mainPanel;
    }

    /**
     * Create and initialize configuration tree
     */
    private void createConfigTree()
    {
        // The root node has no user object: getExpandedProducts skips it for that reason, and the
        // renderer treats a null parent user object as meaning the node sits directly under the
        // root.
        m_configTree = new JTree(new DefaultTreeModel(new DefaultMutableTreeNode()));

        // Hiding the root while showing root handles makes product nodes and root-level primary
        // configurations appear as top-level entries.
        m_configTree.setRootVisible(false);
        m_configTree.setShowsRootHandles(true);
        m_configTree.setCellRenderer(new NewConfigTreeCellRenderer(this));

        // Single selection lets getSelection and enableConfigTabButtons work with one path only.
        m_configTree.getSelectionModel().setSelectionMode(
                TreeSelectionModel.SINGLE_TREE_SELECTION);

        // Selection changes reach valueChanged, which refreshes the version combo and the OK
        // state.
        m_configTree.addTreeSelectionListener(this);

        // create mouse listener that allows the user to double click on the
        // configuration which he wants to create.
        MouseListener mouseListener = new MouseAdapter()
        {
            public void mouseClicked(MouseEvent e)
            {
                // Any double click on this tree presses OK, unlike the template tree, which
                // requires a leaf under the cursor; what happens then depends on the OK button's
                // state.
                if (e.getClickCount() == 2)
                {
                    Action action = getDefaultOKAction();

                    if (action != null)
                    {
                        // Finds the OK button by the action's command key and clicks it, so a
                        // double click runs whatever a real click on OK runs.
                        JButtonPanel buttonPanel = (JButtonPanel) getButtonPanel();
                        String id = (String)action.getValue(Action.ACTION_COMMAND_KEY);
                        JButton okButton = buttonPanel.getButton(id);
                        if (okButton != null)
                        {
                            // run the same logic behind the button
                            okButton.doClick();
                        }
                    }
                }
            }
        };

        m_configTree.addMouseListener(mouseListener);

        // Build the lists of configurations in the background
        {
            // get list of all available configuration factories and versions
            SwingWorker buildListWorker = new SwingWorker()
            {
              // Volatile so that the lists written in construct are visible where finished reads
              // them.
              private volatile List config;
              private volatile List template;
              public Object construct()
              {
                // The wait cursor is released in the finally block, so an exception while reading
                // factories does not leave it showing.
                JWaitCursor wait = new JWaitCursor(MgmtConsole.getMgmtConsole());
                try
                {
                  // get list of configs
                  config = getConfigList(false);
                  // The second list keeps only types whose attributes are templatable as well as
                  // creatable.
                  template = getConfigList(true);
                }
                finally
                {
                  wait.release();
                }
                return null;
              }

              public void finished()
              {
                // Publishes both lists to the dialog before the radio button is selected, because
                // the listener reads these fields.
                m_config = config;
                m_template = template;
                // build tree model
                if (m_configRadioButton != null)
                {
                    // Selecting the Configuration button fires ConfigItemListener, which builds
                    // the tree from m_config; until this point the tree shows no nodes.
                    m_configRadioButton.setSelected(true);
                }
              }
            };

            // OK is disabled just after the worker starts and is enabled again only by
            // enableConfigTabButtons or enableTemplateTabButtons once a suitable node is selected.
            buildListWorker.start();

            // disable OK button until we have list of config factories
            getDefaultOKAction().setEnabled(false);
        }
    }

    /**
     * Returns null while m_tabbedPane is unset, that is, before maInitialize has started building
     * the tabs; after that it defers to the superclass.
     */
    protected JPanel createButtonPanel(Action[] actions)
    {
        JPanel panel = null;
        if ( m_tabbedPane != null) {
            panel = super.createButtonPanel(actions);
        }
        return panel;
    }

    //
    // Inner class for tracking user selection
    //
    class ConfigItemListener implements ItemListener
    {
        /**
         * Only SELECTED events rebuild, so switching between the two buttons rebuilds the tree
         * once rather than twice.
         */
        public void itemStateChanged(ItemEvent e)
        {
            // we should track only Select events
            if (e.getStateChange() != ItemEvent.SELECTED)
            {
                return;
            }

            // First, remember what nodes and products were expanded
            String [] expandedNodes = getExpandedProducts(m_configTree);
            String [] selectedNodes = getSelectedNodes(m_configTree);

            // Rebuild tree
            List types = (e.getItem() == m_configRadioButton ? m_config : m_template);
            // While the worker has not finished the list is null and nothing is rebuilt; finished
            // later selects the Configuration button, which rebuilds from m_config.
            if (types == null)
            {
                return;
            }

            rebuildTreeModel((DefaultTreeModel)m_configTree.getModel(), types);

            // Expand exactly the same nodes as before
            setExpandedProducts(m_configTree, expandedNodes);
            setSelectedNodes(m_configTree, selectedNodes);
        }

        /**
         * Encodes each selected path as node names joined by dots, starting with the marker <root>
         * for the unnamed root; for example root, product Servers, type Web Server gives
         * "<root>.Servers.Web Server".
         */
        private String [] getSelectedNodes(JTree tree)
        {
            List selectedNodes = new ArrayList();

            TreePath [] selections = tree.getSelectionPaths();
            if (selections != null)
            {
                for (int i = 0; i < selections.length; ++i)
                {
                    TreePath selection = selections[i];

                    StringBuffer sb = new StringBuffer();

                    for (int n = 0; n < selection.getPathCount(); ++n)
                    {
                        DefaultMutableTreeNode dmtn = (DefaultMutableTreeNode)selection.getPathComponent(n);

                        if (dmtn.isRoot())
                        {
                            sb.append("<root>");
                        }
                        else
                        {
                            sb.append(".").append(dmtn.toString());
                        }
                    }

                    selectedNodes.add(sb.toString());
                }
            }

            return (String [])selectedNodes.toArray(new String[0]);
        }

        /**
         * Reverses getSelectedNodes: splits each string on dots, skips the <root> marker and walks
         * down from the new root with findNodeWithName, which matches any child, product or not.
         * Once a name is not found the node stays null and that path is dropped; an empty result
         * clears the selection.
         */
        private void setSelectedNodes(JTree tree, String [] selectedNodes)
        {
            List paths = new ArrayList();

            if (selectedNodes != null)
            {
                DefaultMutableTreeNode node = null;

                for (int i = 0; i < selectedNodes.length; ++i)
                {
                    StringTokenizer st = new StringTokenizer(selectedNodes[i], ".");

                    // Each saved path restarts from the root of the rebuilt model.
                    node = (DefaultMutableTreeNode)tree.getModel().getRoot();

                    while (st.hasMoreTokens())
                    {
                        String token = st.nextToken().trim();

                        if (token.equals("<root>"))
                        {
                            continue;
                        }

                        if (node != null)
                        {
                            node = findNodeWithName(node, token);
                        }
                    }

                    if (node != null)
                    {
                        paths.add(new TreePath(node.getPath()));
                    }
                }
            }

            tree.setSelectionPaths((TreePath [])paths.toArray(new TreePath[0]));
        }

        /**
         * Collects the display names of expanded nodes under the root; the root itself has no user
         * object and is skipped, and setExpandedProducts later looks these names up among product
         * nodes only.
         */
        private String [] getExpandedProducts(JTree tree)
        {
            List expandedProducts = new ArrayList();

            TreePath path = new TreePath(tree.getModel().getRoot());

            // getExpandedDescendants returns null when the root path is not expanded, so the null
            // check ends the loop in that case.
            for (Enumeration treePaths = tree.getExpandedDescendants(path);
                 (treePaths != null) && treePaths.hasMoreElements(); )
            {
                TreePath treePath = (TreePath)treePaths.nextElement();

                DefaultMutableTreeNode node = (DefaultMutableTreeNode)treePath.getLastPathComponent();

                ConfigTypeInfo cti = (ConfigTypeInfo)node.getUserObject();

                if (cti == null)
                {
                    continue;
                }

                expandedProducts.add(cti.toString());
            }

            return (String [])expandedProducts.toArray(new String[0]);
        }

        /**
         * Looks up each saved name among the product nodes directly under the new root; names with
         * no matching product in the rebuilt list are ignored.
         */
        private void setExpandedProducts(JTree tree, String [] products)
        {
            for (int i = 0; i < products.length; ++i)
            {
                DefaultMutableTreeNode root = (DefaultMutableTreeNode)tree.getModel().getRoot();

                DefaultMutableTreeNode product = findProductNode(root, products[i]);
                if (product != null)
                {
                    TreePath treePath = new TreePath(product.getPath());
                    m_configTree.expandPath(treePath);
                }
            }
        }
    }

    //
    // Returns the list of creatable configuration types, limited to
    // templatable ones if requested
    //
    final List getConfigList(boolean pbTemplateOnly)
    {
        // The library map goes from product type to a list of ConfigFactoryInfo entries; each
        // entry's child factories are offered to addFactory, which merges factories of the same
        // type from different entries into one ConfigTypeInfo. The result is unsorted;
        // rebuildTreeModel orders the nodes.
        ArrayList configList = new ArrayList();

        Map factories = m_plugin.getPluginContext().getLibrary().getConfigRootFactoryMap();

        // Built once up front so each product type's family is read from the map instead of being
        // worked out per entry.
        Map productFamilyMap = buildProductFamilyMap( factories );

        // go through the list of all supported configuration factories
        for (Iterator iter = factories.keySet().iterator(); iter.hasNext();)
        {
          String productType = (String)iter.next();

          List productFactories = (List)factories.get(productType);
          for (int i = 0; i < productFactories.size(); i++)
          {
            ConfigFactoryInfo configFactoryInfo = (ConfigFactoryInfo)productFactories.get(i);
            String family = (String)productFamilyMap.get(productType);
            // Product types with no family in buildProductFamilyMap are grouped under a product
            // node named Unknown.
            if (family == null)
            {
              family = "Unknown";
            }

            // get child factories only (there should be no top-level product)
            Map supportedConfigs = configFactoryInfo.getChildFactoryMap();

            // now for each supported config check if it is creatable
            for (Iterator confIter = supportedConfigs.values().iterator();
                     confIter.hasNext();)
            {
              IPluginFactory pluginFactory = (IPluginFactory)confIter.next();

              addFactory(configList, pbTemplateOnly, family, pluginFactory);
            }
          }
        }

        return configList;
    }

    /**
     * Non-creatable factories are dropped in both modes, and in template mode factories that are
     * not templatable are dropped too. Otherwise the factory joins the first ConfigTypeInfo whose
     * first factory has the same type, keeping that entry's family, or starts a new entry under
     * pProductFamilyType. Example: two versions of type X give one entry with two factories, and
     * the version combo later lists the product versions of both.
     */
    private void addFactory(List pConfigList, boolean pbTemplateOnly, String pProductFamilyType, IPluginFactory pFactory)
    {
        PluginAttributes configAttributes = pFactory.getAttributes();

        // check if configuration type could be created. Do not choose folders
        // for templates only
        if (!configAttributes.isCreatable() ||
            (pbTemplateOnly && !configAttributes.isTemplatable()))
        {
            return;
        }

        // now check if we have already this factory in list or not
        boolean configAlreadyFound = false;
        for (Iterator iter = pConfigList.iterator(); iter.hasNext();)
        {
            ConfigTypeInfo configType = (ConfigTypeInfo)iter.next();

            // try to add child factory to this ConfigType object.
            if (configType.addFactory(pFactory))
            {
                // factory found somewhere in the list
                configAlreadyFound = true;
                break;
            }
        }

        // configuration has not been found in list. We have to create
        // a new entry for this configuration
        if (!configAlreadyFound)
        {
            pConfigList.add(new ConfigTypeInfo(pProductFamilyType, pFactory));
        }
    }

    // Map from Product Type to Product Family Type
    private Map buildProductFamilyMap( Map pFactories )
    {
      // For each product type, reads the product family id of the root factory in every entry;
      // entries without one are skipped, and when entries disagree a warning goes to standard
      // error and the last value read wins. Product types with no family at all are absent from
      // the map.
      Map productFamilyMap = new HashMap();      
      for (Iterator iter = pFactories.keySet().iterator(); iter.hasNext();)
      {
        String productType = (String)iter.next();

        List productFactories = (List)pFactories.get(productType);
        for (int i = 0; i < productFactories.size(); i++)
        {
          ConfigFactoryInfo configFactoryInfo = (ConfigFactoryInfo)productFactories.get(i);

          IConfigPluginFactory factory = configFactoryInfo.getRootFactory();

          // since we're on a root factory it should not have a parent and
          // it should have a product family

          String fam = factory.getAttributes().getProductFamilyId();
          if (fam == null)
          {
            continue;
          }

          if (productFamilyMap.containsKey(productType))
          {
            String oldFam = (String)productFamilyMap.get(productType);

            if (!oldFam.equals(fam))
            {
              System.err.println("Product Family Type for '" +
                             productType +
                             "' is not consistent across versions!");
            }
          }

          // Overwrites any earlier value, which is why the last entry read decides the family.
          productFamilyMap.put(productType, fam);
        }
      }
      return productFamilyMap;
    }

    //
    // Rebuild tree model from the given list of configuration types.
    // Parameters:
    // pTreeModel - tree model to rebuild
    // pConfigList - list of configuration types
    //
    private void rebuildTreeModel(DefaultTreeModel pTreeModel, List pConfigList)
    {
        // Clears the root and rebuilds: each ConfigTypeInfo goes under a product node named after
        // its family, creating that product node on first use, and each primary configuration also
        // gets a second node directly under the root that shares the same ConfigTypeInfo.
        DefaultMutableTreeNode sysNode = (DefaultMutableTreeNode)pTreeModel.getRoot();

        sysNode.removeAllChildren();

        for (Iterator iter = pConfigList.iterator(); iter.hasNext();)
        {
            ConfigTypeInfo categoryInfo = (ConfigTypeInfo)iter.next();

            // findProductNode matches only product nodes, so a root-level primary configuration
            // whose name equals a family name is not taken for the product node.
            DefaultMutableTreeNode categoryNode = findProductNode(sysNode, categoryInfo.m_productDisplayType);

            // no node was found
            if (categoryNode == null)
            {
                // construct new product node
                ConfigTypeInfo node = new ConfigTypeInfo(categoryInfo.m_productDisplayType);
                categoryNode = new DefaultMutableTreeNode(node);

                // find correct position where to insert the product node
                int index = findInsertIndex(sysNode, node);

                // add product node
                sysNode.insert(categoryNode, index);
            }

            // add configuration type under its product
            categoryNode.insert(new DefaultMutableTreeNode(categoryInfo),
                    findInsertIndex(categoryNode, categoryInfo));

            // add the primary configuration node to the root of the tree
            if (categoryInfo.isPrimaryConfiguration())
            {
              DefaultMutableTreeNode tn = new DefaultMutableTreeNode(categoryInfo);
              sysNode.insert(tn, findInsertIndex(sysNode, categoryInfo));
            }
        }

        // The nodes were changed directly rather than through the model's insert methods, so this
        // notification is what makes the JTree drop its old rows and show the new structure.
        pTreeModel.nodeStructureChanged(sysNode);
    }

    //
    // Finds the node of specified name
    //
    static final DefaultMutableTreeNode findProductNode(DefaultMutableTreeNode node, String productDisplayName)
    {
        // Scans direct children only and returns the first product node whose name equals
        // productDisplayName, or null when there is none or the node has no children.
        DefaultMutableTreeNode rc = null;

        for (int i = 0; (i < node.getChildCount()) && (rc == null); ++i)
        {
            DefaultMutableTreeNode n = (DefaultMutableTreeNode)node.getChildAt(i);

            ConfigTypeInfo cti = (ConfigTypeInfo)n.getUserObject();

            if ((cti != null) && (cti.isProduct()) && (cti.toString().equals(productDisplayName)))
            {
                rc = n;
            }
        }

        return rc;
    }

    static final DefaultMutableTreeNode findNodeWithName(DefaultMutableTreeNode node, String name)
    {
        // Like findProductNode but matches children of any kind; the first match wins, so when a
        // root-level primary configuration and a product share a name, the primary one, which is
        // ordered earlier, is returned.
        DefaultMutableTreeNode rc = null;

        for (int i = 0; (i < node.getChildCount()) && (rc == null); ++i)
        {
            DefaultMutableTreeNode n = (DefaultMutableTreeNode)node.getChildAt(i);

            ConfigTypeInfo cti = (ConfigTypeInfo)n.getUserObject();

            if ((cti != null) && cti.toString().equals(name))
            {
                rc = n;
            }
        }

        return rc;
    }

    //
    // Finds the index at which newInfo should be inserted into categoryNode
    //
    private int findInsertIndex(DefaultMutableTreeNode node, ConfigTypeInfo newInfo)
    {
        // Defaults to appending at the end. A primary configuration goes before the first product,
        // a product skips past primary configurations, and otherwise the new node goes before the
        // first child whose name sorts after it. Trace: root children primary Alpha and product
        // Servers; new product Apps skips Alpha and, as Apps sorts before Servers, gets index 1;
        // new primary Zed passes Alpha and stops at product Servers, index 1.
        int index = node.getChildCount();

        for (int i = 0; i < node.getChildCount(); ++i)
        {
            DefaultMutableTreeNode n = (DefaultMutableTreeNode)node.getChildAt(i);

            ConfigTypeInfo cti = (ConfigTypeInfo)n.getUserObject();

            // Put the primary configuration nodes before the product nodes
            if (newInfo.isPrimaryConfiguration() && cti.isProduct())
            {
                index = i;
                break;
            }

            if (newInfo.isProduct() && cti.isPrimaryConfiguration())
            {
                // inserting product nodes after the primary configurations
                continue;
            }

            // Compare the nodes and choose the insert index
            String name1 = newInfo.toString();
            String name2 = cti.toString();
            // String.compareTo is case-sensitive, so every uppercase initial sorts before every
            // lowercase one, for example Zed before apps.
            if (name1.compareTo(name2) < 0)
            {
                index = i;
                break;
            }
        }

        return index;
    }
    //
    // Creates and initialized the tab that allows user to select template
    // for creation of a new configuration
    //
    private JPanel createConfigFromTemplateTab()
    {
        JPartitionPanel mainPanel = new JPartitionPanel(true, "p,r", null);

        mainPanel.add(new JLabel(
                ResourceManager.getString(
                        getClass(), "NewConfigurationDialog.SelectTemplateLabel")));

        // Kept in m_tree because the double-click listener, valueChanged and getSelection all read
        // it.
        m_tree = createTemplateTree();

        // put the tree to the scroll so we will be able to display lots of items
        mainPanel.add(new ExtendedJScrollPane(m_tree));

        return mainPanel;
    }

    //
    // Creates and initializes tree of templates
    //
    private JLightConfigTree createTemplateTree()
    {
        // The tree starts at path "/" on the config server, and TemplateFilter decides which
        // entries are shown.
        IPluginContext pluginCtx = m_plugin.getPluginContext();

        // create tree and limit it to configurations only
        JLightConfigTree tree =
            new JLightConfigTree(
                pluginCtx,
                pluginCtx.getConfigContext().getConfigServer(),
                "/",
                new TemplateFilter());

        // give some meaningful root label
        tree.setRootLabel("Configured Objects");
        // The root row is expanded right after, so its children are visible when the tab first
        // appears.
        tree.setRootIcon(ResourceManager.getTypeIcon("ConfigDomain"));
        // expand root to make it displayed correctly
        tree.expandRow(0);

        // Single selection lets getSelection and enableTemplateTabButtons read one path.
        tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);

        tree.addTreeSelectionListener(this);

        MouseListener mouseLister = new MouseAdapter() {
                                        public void mouseClicked(MouseEvent e)
                                        {
                                            if (e.getClickCount() == 2)
                                            {
                                                // run the action for double click only if
                                                // the item under cursor is a leaf
                                                TreePath path =
                                                    m_tree.getPathForLocation(e.getX(), e.getY());

                                                // check if item under cursor is a leaf
                                                if (path == null ||
                                                    !((TreeNode) path.getLastPathComponent()).isLeaf())
                                                {
                                                    return;
                                                }
                                                
                                                Action action = getDefaultOKAction();
                                                if (action != null)
                                                {
                                                    // Same approach as the configuration tree: the OK
                                                    // button is found by the action's command key and
                                                    // clicked, so the real button logic runs.
                                                    JButtonPanel buttonPanel =
                                                        (JButtonPanel) getButtonPanel();

                                                    String id =
                                                        (String) action
                                                            .getValue(Action.ACTION_COMMAND_KEY);

                                                    JButton okButton =
                                                        buttonPanel.getButton(id);

                                                    if (okButton != null)
                                                    {
                                                        // run the same logic behind the button
                                                        okButton.doClick();
                                                    }
                                                }
                                            }
                                        }
                                    };

        tree.addMouseListener(mouseLister);

        return tree;
    }

    //
    // returns true if first tab is active, and false if the second
    //
    public boolean isConfigActiveTab()
    {
        // Relies on the configuration tab having been added first in maInitialize.
        return (m_tabbedPane.getSelectedIndex() == 0);
    }

    //
    // retrieves the selection information
    //
    public Object getSelection()
    {
        // On the configuration tab the result is an Object array holding the chosen factory and
        // the product version string; on the template tab it is the selected template node's
        // string form. It expects the state in which OK is enabled: a configuration-type node
        // selected and a FactoryVersionInfo in the combo.
        if (isConfigActiveTab())
        {
            FactoryVersionInfo fvi = (FactoryVersionInfo)m_versionCombo.getSelectedItem();
            
            TreePath path = m_configTree.getSelectionPath();
            DefaultMutableTreeNode node = (DefaultMutableTreeNode)path.getLastPathComponent();
            ConfigTypeInfo conf = (ConfigTypeInfo)node.getUserObject();
            
        	// Picks the first factory of the selected type whose config version equals the one
        	// behind the chosen product version; for a combo entry 2.0 built from a factory with
        	// config version c1, that factory and 2.0 are returned. If none matches, the result is
        	// null.
        	for(int i = 0; i <  conf.m_factory.size(); ++i)
        	{
        		IPluginFactory factory = (IPluginFactory) conf.m_factory.get(i);
        		
        		if(factory.getAttributes().getConfigVersion().equals(fvi.m_cVersion))
        		{
                    Object[] ret = new Object[2];
                    ret[0] = factory;
                    ret[1] = fvi.m_pVersion;
                    return ret;
        		}
        	}
        	
        	// shouldn't ever get here
        	return null;
        }
        else
        {
            // Uses the last component of the selected path, converted with toString.
            return m_tree.getSelectionPath().getLastPathComponent().toString();
        }
    }

    //
    // retrieves the value of flag that defines the type of
    // object to import
    //
    public boolean getIsTemplate()
    {
        // Reports the radio button regardless of which tab is active.
        return (m_templateRadioButton.isSelected());
    }

    /**
     * OK is shared by both tabs, so a tab switch re-evaluates it against the tab that is now
     * visible.
     */
    public void stateChanged(ChangeEvent e)
    {
        if (isConfigActiveTab())
        {
            enableConfigTabButtons();
        }
        else
        {
            enableTemplateTabButtons();
        }
    }

    /**
     * Routes by source so that each tree updates only the state of its own tab.
     */
    public void valueChanged(TreeSelectionEvent e)
    {
        if (e.getSource() == m_tree)
        {
            enableTemplateTabButtons();
        }
        else if (e.getSource() == m_configTree)
        {
            enableConfigTabButtons();
        }
    }

    /**
     * One combo entry: the product version is shown through toString, and the config version lets
     * getSelection find the matching factory. A factory listing several product versions yields
     * several entries with the same config version.
     */
    public static class FactoryVersionInfo
    {
      String m_cVersion;
      String m_pVersion;
      public FactoryVersionInfo(String configVersion, String productVersion)
      {
        m_cVersion = configVersion;
        m_pVersion = productVersion;
      }
      public String toString()
      {
        return m_pVersion;
      }
    }

    //
    // class encapsulates info about configuration definition name
    // and list of all version of the factory that support it
    //
    static class ConfigTypeInfo
    {
        /**
         * Every factory here has the same type as the first one, which addFactory enforces; the
         * field stays null for product nodes.
         */
        List           m_factory = null;         // list of factories that support
                                                 // the configuration type
        String         m_productDisplayType;     // product family display name
        String         m_configDisplayType;
        /**
         * Set to true only by the one-argument constructor, which makes a product grouping node
         * with no factories.
         */
        boolean        m_product = false;

        public ConfigTypeInfo(String productDisplayType)
        {
            m_productDisplayType = productDisplayType;
            m_product = true;
        }
        
        public ConfigTypeInfo(String productDisplayType, IPluginFactory factory)
        {
            m_productDisplayType = productDisplayType;
            addFactory(factory);
        }

        /**
         * The first factory is always accepted; later ones only when their type equals the first
         * factory's type, and otherwise false is returned with the list unchanged.
         */
        public boolean addFactory(IPluginFactory factory)
        {
            boolean rc = true;
            if (m_factory == null)
            {
                m_factory = new ArrayList();
                m_factory.add(factory);
            }
            else
            {
                if (((IPluginFactory) m_factory.get(0)).getAttributes().getType().equals(factory.getAttributes().getType()))
                {
                    m_factory.add(factory);
                }
                else // this factory is of a different type
                {
                    rc = false;
                }
            }
            return rc;
        }

        public String getDisplayType()
        {
            String rc = null;
            
            // Null for product entries, which have no factories.
            if ((m_factory != null) && !m_factory.isEmpty())
            {
                rc = ((IPluginFactory)m_factory.get(0)).getAttributes().getDisplayType();
            }

            return rc;
        }
        
        public boolean isProduct()
        {
            return m_product;
        }
        
        /**
         * The label shown in the tree and also the key used by findProductNode, findNodeWithName
         * and the selection and expansion restore.
         */
        public String toString()
        {
            return (isProduct() ? m_productDisplayType : getDisplayType());
        }
        
        /**
         * True when any factory of this type is marked primary; product entries have no factories,
         * so they give false.
         */
        public boolean isPrimaryConfiguration()
        {
            boolean rc = false;
            
            for (Iterator iter = (m_factory != null ? m_factory.iterator() : Collections.EMPTY_LIST.iterator());
                 iter.hasNext(); )
            {
                IPluginFactory factory = (IPluginFactory)iter.next();
                if (factory.getAttributes().isPrimaryConfiguration())
                {
                    rc = true;
                    break;
                }
            }
            
            return rc;
        }
    }

    // update the OK button state and the version combo
    // according to the selection from tree
    protected void enableConfigTabButtons()
    {
        // get selection from the tree
        TreePath selectedPath = m_configTree.getSelectionPath();

        // Null when nothing is selected; the user object is then null too, which disables both the
        // combo and OK.
        DefaultMutableTreeNode selectedNode = null;
        
        if ( selectedPath != null ) {
       		selectedNode = (DefaultMutableTreeNode) selectedPath.getLastPathComponent();
        }

        ConfigTypeInfo ctype = null;

        if( selectedNode != null )
        {   	     	
        	ctype = (ConfigTypeInfo) selectedNode.getUserObject();
        }

        // The combo is refreshed before OK so both reflect the same selection.
        updateVersionCombo(ctype);
        
        // We can create configurations for configuration types only, not products
        getDefaultOKAction().setEnabled((!m_configTree.isSelectionEmpty() &&
                                        (ctype != null) &&
                                        !ctype.isProduct()));
    }
    
    private void updateVersionCombo(ConfigTypeInfo type)
    {
    	// The combo is enabled only for configuration-type nodes, not for products or an empty
    	// selection.
    	boolean enable = (type != null) && !type.isProduct();
    	m_versionCombo.setEnabled(enable);
    	
        if (enable)
        {
        	// build the new model
        	List l = new ArrayList();
        	// One entry for each product version of each factory: factory c1 with product versions
        	// 1.0 and 2.0 and factory c2 with 3.0 give 3.0, 2.0, 1.0, and choosing 3.0 maps back
        	// to c2.
        	for(int i = 0; i < type.m_factory.size(); ++i)
        	{
        		IPluginFactory factory = (IPluginFactory) type.m_factory.get(i);
        		String[] productVersions = factory.getAttributes().getProductVersions();
        		String configVersionId = factory.getAttributes().getConfigVersion();
        		for(int j = 0; j < productVersions.length; ++j)
        		{
        			FactoryVersionInfo pVer = new FactoryVersionInfo(configVersionId, productVersions[j]);
        			l.add(pVer);
        		}
        	}
        	// sort using a comparator
        	Collections.sort(l, new Comparator()
                    {
                      public int compare(Object left, Object right)
                      {
                        FactoryVersionInfo l = (FactoryVersionInfo) left;
                        FactoryVersionInfo r = (FactoryVersionInfo) right;

                        // Reversing the arguments sorts in descending order by string comparison,
                        // so 2.1 comes before 2.0; Collections.sort is stable, so equal product
                        // versions keep their factory order.
                        return r.m_pVersion.compareTo(l.m_pVersion);
                      }
                      public boolean equals(Object left)
                      {
                        return left == this;
                      }
                    });

        	// create new model
            m_versionCombo.setModel(new DefaultComboBoxModel(new Vector(l)));
        }
        else
        {
            // The placeholder keeps a visible value in the disabled combo.
            m_versionCombo.removeAllItems();
            m_versionCombo.addItem("None");
        }
    }

    // update the OK button state
    // according to the selection from tree
    protected void enableTemplateTabButtons()
    {
        // An empty selection on the template tree disables OK.
        if (m_tree.isSelectionEmpty())
        {
            getDefaultOKAction().setEnabled(false);
        }
        else
        {
            // check the selection and define if we should enable or disable
            // it depending on the selected item (enable for components)
            DefaultMutableTreeNode selectedNode =
                (DefaultMutableTreeNode) m_tree.getLastSelectedPathComponent();

            // Nodes of this tree carry a data map; OK is enabled only when that map contains the
            // TYPE key.
            HashMap hm = (HashMap) selectedNode.getUserObject();

            boolean isTemplate = hm.containsKey("TYPE");

            getDefaultOKAction().setEnabled(isTemplate);
        }
    }

    //
    // Inner class for filtering out all objects from tree except configuration types
    //
    class TemplateFilter implements IPluginFilter
    {
        public TemplateFilter()
        {
        }

        /**
         * Decides visibility of each entry of the template tree, in order: plain folders are
         * shown, names starting with an underscore are hidden, then the entry must map to a
         * creatable factory and be a prototype template.
         */
        public boolean isPluginVisible(Object category, Object plugin)
        {
            boolean rc = false;

            try
            {
                // check Management property to find out if we should display this object
                HashMap objData = (HashMap)plugin;

                String configType = (String) objData.get("TYPE");
                String entityVersion = (String) objData.get("CONFIG_VERSION");
                String productVersion = (String) objData.get("PRODUCT_VERSION");
                String folderName = (String) objData.get("_FOLDER_NAME");

                // A folder with neither TYPE nor CONFIG_VERSION is always shown, so the templates
                // inside it can be reached.
                if (folderName != null && (configType == null && entityVersion == null) )
                {
                  return true;
                }
            
                // Entries without a folder name take their name from the element identity.
                if (folderName == null)
                {
                    IElementIdentity entityId = (IElementIdentity)objData.get("_ELEMENT_IDENTITY");
                    folderName = entityId.getName();
                }

                // Keeps only the text after the last slash: "/a/b/_x" becomes "_x" and is hidden;
                // a name without a slash gives -1 plus 1, so the whole name is kept.
                int lastSlash = folderName.lastIndexOf('/');
                folderName = folderName.substring(lastSlash+1);

                if (folderName.startsWith("_"))
                {
                  return false;
                }

                // Looks up the factory by type, config version and product version; an entry with
                // no factory is hidden.
                IConfigPluginFactory pluginFactory = m_plugin.getPluginContext().getConfigContext().getPluginFactory(configType, entityVersion, productVersion);

                if (pluginFactory == null)
                {
                    return false;
                }

                // the item should be one of creatable types and it should
                // be a prototype template.
                PluginAttributes pluginAttributes = pluginFactory.getAttributes();
                if (!pluginAttributes.isCreatable())
                {
                    return false;
                }
                // Only entries whose TEMPLATE_TYPE equals prototype, ignoring case, are shown.
                String templateType = (String) objData.get("TEMPLATE_TYPE");
                if (templateType == null ||
                    !templateType.equalsIgnoreCase("prototype"))
                {
                    return false;
                }

                rc = true;
            }
            catch (Exception e)
            {
                // Any exception, including a failed cast or a missing element identity, is
                // reported and the entry is hidden, so the exception does not leave this method.
                MgmtConsole.displayMessage(4, "Error filtering components", e, false);
                rc = false;
            }

            return rc;
        }
    }

    /**
     * Renders configuration-type nodes with the icon of their type, and marks the root-level copy
     * of a primary configuration as a shortcut; product nodes keep the default look.
     */
    static class NewConfigTreeCellRenderer extends DefaultTreeCellRenderer
    {
        private final NewConfigurationDialog dialog;

        NewConfigTreeCellRenderer(NewConfigurationDialog dialog)
        {
            this.dialog = dialog;
        }

        public Component getTreeCellRendererComponent(JTree tree,
                                                      Object value,
                                                      boolean sel,
                                                      boolean expanded,
                                                      boolean leaf,
                                                      int row,
                                                      boolean hasFocus)
        {
          super.getTreeCellRendererComponent(
                  tree, value, sel,
                  expanded, leaf, row,
                  hasFocus);

          DefaultMutableTreeNode node = (DefaultMutableTreeNode)value;

          ConfigTypeInfo configInfo = (ConfigTypeInfo)node.getUserObject();
          if ((configInfo != null) && !configInfo.isProduct())
          {
            // The first factory stands for the whole entry because every factory in m_factory has
            // the same type.
            IConfigPluginFactory factory = (IConfigPluginFactory)configInfo.m_factory.get(0);

            String configType = factory.getAttributes().getType();

            Icon icon = ResourceManager.getTypeIcon(factory.getClass(), configType);

            if (configInfo.isPrimaryConfiguration())
            {
              // check if the parent is the root config menu
              ConfigTypeInfo parentInfo = getParentInfo(node);

              // A null parent user object means the parent is the root, so this is the root-level
              // copy of a primary configuration: its icon gets the shortcut overlay and its text
              // the prefix, while the copy under its product renders plainly.
              if (parentInfo == null)
              {
                icon = new ExtendedImageIcon(icon,
                                             ResourceManager.getTypeIcon(getClass(), "Shortcut"));

                setText("Shortcut to " + getText());
              }
            }

            setIcon(icon);
          }

          return this;
        }

        /**
         * Returns the parent node's user object, which is null for children of the root.
         */
        private ConfigTypeInfo getParentInfo(DefaultMutableTreeNode value)
        {
          DefaultMutableTreeNode dummyNode = ((DefaultMutableTreeNode)value.getParent());

          return (ConfigTypeInfo)dummyNode.getUserObject();
        }
    }
}
