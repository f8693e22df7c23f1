/*
 * Shows configuration server folders as a lazily loaded Swing tree. Each real node carries a
 * HashMap of attributes from the server listing; folders have a _FOLDER_NAME entry, typed elements
 * a TYPE entry. An unloaded folder holds one placeholder child (a node wrapping Boolean.TRUE) so
 * Swing draws an expand handle; expanding a node replaces its children with a fresh listing, and
 * collapsing any node but the root drops them and restores the placeholder, so each expansion
 * re-reads the server. Children are kept in collator order by name, an optional filter hides
 * entries, and the renderer picks icons, fonts and labels from the attributes.
 */
package com.bradetec.ma.gui.config;

import com.bradetec.ma.gui.util.ResourceManager;
import com.bradetec.ma.plugin.IConfigPluginFactory;
import com.bradetec.ma.plugin.IPluginContext;
import com.bradetec.ma.plugin.IPluginFilter;
import com.bradetec.mf.common.config.IElementIdentity;
import com.bradetec.mx.config.IConfigServer;

import java.awt.Component;
import java.awt.Font;
import java.text.Collator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

/**
 * A lightweight view of a configuration tree.
 */
public class JLightConfigTree extends JTree
{
    /**
     * Supplies the config server for listings on expansion and the plugin factories the renderer
     * uses for icons.
     */
    private IPluginContext      m_context       = null;
    /**
     * Null means every listed entry is shown; replaced by rebuildTree.
     */
    private IPluginFilter       m_filter        = null;
    /**
     * Optional overrides for the root's text and icon; null keeps the folder name and the default
     * icon.
     */
    private String              m_rootLabel     = null;
    private Icon                m_rootIcon      = null;

    public JLightConfigTree(IPluginContext context, IConfigServer cs, String rootFolder)
    {
        this(context, cs, rootFolder, null);
    }

    public JLightConfigTree(IPluginContext context, IConfigServer cs, String rootFolder, IPluginFilter filter)
    {
        // The root node's attribute map holds only the given folder name.
        super(new LightConfigTreeNode(rootFolder));
        m_context = context;
        m_filter = filter;
        setCellRenderer(new LightConfigTreeCellRenderer());
        LightConfigTreeNode rootNode = (LightConfigTreeNode)getModel().getRoot();
        // The root starts with a placeholder only; its contents are loaded when it is first
        // expanded or when rebuildTree runs.
        rootNode.add(new DefaultMutableTreeNode(Boolean.TRUE));
        addTreeExpansionListener(new TreeExpansionListener()
            {
                public void treeExpanded(TreeExpansionEvent evt)
                {
                    LightConfigTreeNode node = (LightConfigTreeNode)evt.getPath().getLastPathComponent();
                    // Placeholder or stale children are dropped before the folder is listed again;
                    // the listing uses the context's current config server.
                    node.removeAllChildren();
                    build(m_context.getConfigContext().getConfigServer(), m_filter, node);
                    ((DefaultTreeModel)getModel()).nodeStructureChanged(node);
                }

                public void treeCollapsed(TreeExpansionEvent evt)
                {
                    LightConfigTreeNode node = (LightConfigTreeNode)evt.getPath().getLastPathComponent();
                    // The root keeps its children when collapsed; other nodes lose them and get
                    // the placeholder back, so the next expansion reloads them.
                    if (node != getModel().getRoot())
                    {
                        node.removeAllChildren();
                        node.add(new DefaultMutableTreeNode(Boolean.TRUE));
                        ((DefaultTreeModel)getModel()).nodeStructureChanged(node);
                    }
                }
            });
    }

    /**
     * Lists the parent's folder and inserts each visible entry as a sorted child; returns the
     * parent that was passed in.
     */
    private DefaultMutableTreeNode build(IConfigServer cs, IPluginFilter filter, LightConfigTreeNode parent)
    {
        try
        {
            // The parent's _FOLDER_NAME is the path handed to the server; each listed item is
            // itself an attribute map.
            Set items = cs.list((String)(((HashMap)(parent.getUserObject())).get("_FOLDER_NAME")));
            Iterator i = items.iterator();
            while (i.hasNext())
            {
                HashMap attrs = (HashMap)i.next();
                // With no filter every entry is added; otherwise the filter decides per attribute
                // map.
                if (filter == null || (filter != null && filter.isPluginVisible(this, attrs)))
                {
                    LightConfigTreeNode node = new LightConfigTreeNode(attrs);
                    parent.insert(node, parent.getInsertIndex(node));
                    // Only untyped folders get a placeholder and so become expandable; typed
                    // elements, even with a folder name, are shown as leaves.
                    if (attrs.containsKey("_FOLDER_NAME") && !attrs.containsKey("TYPE"))
                        node.add(new DefaultMutableTreeNode(Boolean.TRUE));
                }
            }
        }
        catch (Exception e)
        {
            // NO-OP
        }
        // If listing throws, the parent keeps only the children inserted before the failure,
        // possibly none.
        return parent;
    }

    /**
     * Replaces the filter, reloads the root's children from the given server and makes the model
     * reload the whole subtree under the root.
     */
    protected void rebuildTree(IConfigServer cs, IPluginFilter filter)
    {
        m_filter = filter;
        LightConfigTreeNode node = (LightConfigTreeNode)getModel().getRoot();
        node.removeAllChildren();
        build(cs, filter, node);
        ((DefaultTreeModel)getModel()).reload(node);
    }

    /**
     * Both checks read the node's user object as an attribute map; a placeholder node wraps a
     * Boolean instead.
     */
    public boolean isNodeFolder(DefaultMutableTreeNode node)
    {
        return ((HashMap)(node.getUserObject())).containsKey("_FOLDER_NAME");
    }

    public boolean isNodeTyped(DefaultMutableTreeNode node)
    {
        return ((HashMap)(node.getUserObject())).containsKey("TYPE");
    }

    public void setRootLabel(String label)
    {
        // nodeChanged makes the model repaint the root with the new label; setRootIcon does the
        // same for the icon.
        m_rootLabel = label;
        ((DefaultTreeModel)getModel()).nodeChanged((TreeNode)getModel().getRoot());
    }

    public void setRootIcon(Icon icon)
    {
        m_rootIcon = icon;
        ((DefaultTreeModel)getModel()).nodeChanged((TreeNode)getModel().getRoot());
    }

    static class LightConfigTreeNode extends DefaultMutableTreeNode
    {
        public LightConfigTreeNode(String rootFolder)
        {
            HashMap attrs = new HashMap();
            attrs.put("_FOLDER_NAME", rootFolder);
            setUserObject(attrs);
        }

        public LightConfigTreeNode(HashMap attrs)
        {
            super(attrs);
        }

        /**
         * Returns the index of the first child whose name collates at or after the new name, or
         * the child count if none does; e.g. children "alpha","gamma" and new "beta": beta follows
         * alpha and precedes gamma, so it goes at index 1. A name equal to an existing one is
         * placed before it.
         */
        public int getInsertIndex(LightConfigTreeNode node)
        {
            String nodeName = node.toString();
            for (int i = 0; i < super.getChildCount(); i++)
            {
                TreeNode child = getChildAt(i);
                String childName = child.toString();
                // Collator follows the default locale's rules, so order can differ from
                // String.compareTo's character order.
                int ret = Collator.getInstance().compare(nodeName, childName);
                if (ret <= 0)
                    return i;
            }
            return super.getChildCount();
        }

        public String toString()
        {
            // Folders are named by their _FOLDER_NAME; other entries are named by their
            // _ELEMENT_IDENTITY.
            HashMap attrs = (HashMap)getUserObject();
            if (attrs.containsKey("_FOLDER_NAME"))
                return (String)(attrs.get("_FOLDER_NAME"));
            else
            {
                IElementIdentity eletId = (IElementIdentity) attrs.get("_ELEMENT_IDENTITY");
                return eletId.getName();
            }
        }
    }

    class LightConfigTreeCellRenderer extends javax.swing.tree.DefaultTreeCellRenderer
    {
        /**
         * Derived from the tree font on first use and then reused for every prototype node.
         */
        private Font    highlightFont  = null;


        public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus)
        {
            JLabel displayedLabel = (JLabel)super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
            Icon displayedIcon;
            DefaultMutableTreeNode node = (DefaultMutableTreeNode)value;
            // Placeholder nodes wrap a Boolean, so they are rendered with an empty attribute map.
            HashMap attrs = node.getUserObject() instanceof HashMap ? (HashMap)(node.getUserObject()) : new HashMap();
            String type = (String)attrs.get("TYPE");
            String mxVersion = (String)attrs.get("CONFIG_VERSION");
            String productVersion = (String)attrs.get("PRODUCT_VERSION");
            // Icons are loaded relative to a class: the renderer's own by default, or the plugin
            // factory's when one exists for this TYPE and its config and product versions.
            Class resourceOwner = getClass();
            if (type != null)
            {
                IConfigPluginFactory factory = m_context.getConfigContext().getPluginFactory(type, mxVersion, productVersion);
                if (factory != null)
                {
                  resourceOwner = factory.getClass();
                }
            }

            // Untyped entries get the look-and-feel folder icon, open when selected and closed
            // otherwise.
            displayedIcon = type != null ? ResourceManager.getTypeIcon(resourceOwner, type) : UIManager.getIcon(sel ? "Tree.openIcon" : "Tree.closedIcon");
            String templateType = (String)(attrs.get("TEMPLATE_TYPE"));
            String displayedText = node.toString();
            Font displayFont = tree.getFont();
            // Entries whose TEMPLATE_TYPE is "prototype", in any letter case, are drawn bold
            // italic.
            if (templateType != null && (templateType.equalsIgnoreCase("prototype")))
            {
                if (highlightFont == null)
                    highlightFont = tree.getFont().deriveFont(Font.BOLD|Font.ITALIC);
                displayFont = highlightFont;
            }

            // Root overrides are applied after the type and template logic, so they take
            // precedence over both.
            if (node.isRoot())
            {
                if (m_rootLabel != null)
                    displayedText = m_rootLabel;
                if (m_rootIcon != null)
                    displayedIcon = m_rootIcon;
            }

            displayedLabel.setFont(displayFont);
            displayedLabel.setIcon(displayedIcon);

            // Only the text after the last '/' is shown: "/Sites/East" shows as "East"; text
            // without a slash gives lastIndexOf -1 and is shown whole.
            Object o = displayedText.substring(displayedText.lastIndexOf('/') + 1);
            displayedLabel.setText(o.toString());

            return displayedLabel;
        }
    }
}
