/*
 * Shows an aggregated-metrics tree in a monitor panel, with a toolbar and popup menu that share a
 * watch action and a refresh action. The tree model comes from the monitor plugin passed to
 * changeModel. The panel moves its listener registration from the old model to the new one and
 * expands every parent row. Selection changes and model events both recompute which actions are
 * enabled. Watching opens a per-component watch window and adds the metric identities of the
 * selected leaf, or of every leaf under a selected parent. maInitialize and maCleanup register and
 * unregister the tree with the shared tool tip manager.
 */
package com.bradetec.ma.gui.runtime.metrics;

import com.bradetec.ma.gui.MgmtConsole;
import com.bradetec.ma.gui.WorkspaceWindow;
import com.bradetec.ma.gui.runtime.JAbstractMonitorPanel;
import com.bradetec.ma.gui.runtime.JMonitorDialog;
import com.bradetec.ma.gui.runtime.metrics.model.AggregateMetricsModel;
import com.bradetec.ma.gui.runtime.metrics.model.IMetricWatcher;
import com.bradetec.ma.gui.runtime.util.AbstractNode;
import com.bradetec.ma.gui.runtime.util.AbstractParentNode;
import com.bradetec.ma.gui.util.BasicAction;
import com.bradetec.ma.gui.util.BasicGuiAction;
import com.bradetec.ma.gui.util.ExtendedJScrollPane;
import com.bradetec.ma.gui.util.JBasicMenuItem;
import com.bradetec.ma.gui.util.JMAInternalFrame;
import modelobjects.util.swing.PopupMenuShower;
import com.bradetec.ma.gui.util.ResourceManager;
import com.bradetec.ma.plugin.IMonitorPlugin;
import com.bradetec.mf.common.metrics.IMetricIdentity;
import com.bradetec.mf.common.metrics.IMetricInfo;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Enumeration;

import javax.swing.Icon;
import javax.swing.JInternalFrame;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * Listens to its own tree model so that node changes, insertions, removals and restructuring
 * re-evaluate the enabled state of the actions.
 */
public final class JAggregateMetricPanel extends JAbstractMonitorPanel implements TreeModelListener
{

    /**
     * Used both as the key for fetching this panel's model from the plugin and as the monitor id
     * this panel reports.
     */
    public static final String MONITOR_ID_AGGREGATE_METRICS = "_AggregateMetrics";

    private JTree               m_tree; 
    /**
     * The same action objects back the toolbar buttons and the popup menu item, so one setEnabled
     * call updates both places.
     */
    private BasicAction         m_watchAction = new WatchAction();
    private BasicAction         m_refreshAction = new RefreshAction();
        
    /** 
     * ctor.
     */
    public JAggregateMetricPanel()
    {
        // let the tool tip display the description of the node under the cursor
        m_tree = new JTree((TreeModel)null)
        {
            // Takes effect only after maInitialize registers the tree with the ToolTipManager;
            // returning null over an empty area suppresses the tip.
            public String getToolTipText(MouseEvent evt) 
            {
                TreePath path = this.getPathForLocation(evt.getX(), evt.getY());

                // on empty area?
                if (path == null) 
                {
                    return null;
                }
    
                // Assumes every node the model supplies is an AbstractNode.
                AbstractNode node = (AbstractNode)path.getLastPathComponent();
                
                return node.getDescription();
            }
        };

        // Hiding the root while showing root handles lets the top-level nodes be expanded and
        // collapsed directly.
        m_tree.setRootVisible(false);
        m_tree.setShowsRootHandles(true);    
        m_tree.setCellRenderer(new AggrMetricsTreeCellRenderer());
        m_tree.setVisibleRowCount(10);                  
        // Single selection guarantees enableButtons and getCurrentNode deal with one path at most.
        m_tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        m_tree.addMouseListener(new PopupMenuShower(m_tree, this.buildPopupMenu()));

        ExtendedJScrollPane treeScroll = new ExtendedJScrollPane(m_tree);                        
        JToolBar toolBar = new JToolBar(JToolBar.HORIZONTAL);
        
        toolBar.setFloatable(false);
        toolBar.setRollover(true);
        toolBar.add(m_watchAction);
        toolBar.add(m_refreshAction);

        this.add(toolBar, BorderLayout.NORTH);
        this.add(treeScroll, BorderLayout.CENTER);

        // With no model and no selection yet, this leaves watch disabled and refresh enabled.
        this.enableButtons();
        
        // add listener only after enableButtons()...
        m_tree.addTreeSelectionListener(new TreeSelectionListener()         
        {
            public void valueChanged(TreeSelectionEvent e)
            {
                JAggregateMetricPanel.this.enableButtons();
            }
        });
    }

    public Icon getIcon()
    {
        return ResourceManager.getIcon(this.getClass(), "Metric");
    }

    public void maInitialize()
    {
        // add to tool tip manager
        ToolTipManager.sharedInstance().registerComponent(m_tree);
    }

    public void maCleanup()
    {
        // The model is still null if changeModel was never called.
        AggregateMetricsModel model = (AggregateMetricsModel)m_tree.getModel();
        if (model != null)
        {
            model.removeTreeModelListener(this);
        }
        
        // remove from tool tip manager
        ToolTipManager.sharedInstance().unregisterComponent(m_tree);
    }
    
	/**
	 * @see com.bradetec.ma.gui.runtime.JAbstractMonitorPanel#getTabTitle()
	 */
    public String getTabTitle()
    {
        return "Aggregated Metrics";
    }
    
    public String getMonitorId()
    {
        return MONITOR_ID_AGGREGATE_METRICS;
    }
    
    public void changeModel(IMonitorPlugin plugin)
    {
        // The plugin may return null, in which case the tree is left empty and no listener is
        // added.
        AggregateMetricsModel model = (AggregateMetricsModel)plugin.getMonitorModel(MONITOR_ID_AGGREGATE_METRICS);

        // Detaching from the old model first stops events from a replaced model from reaching this
        // panel.
        AggregateMetricsModel oldModel = (AggregateMetricsModel)m_tree.getModel();
        if (oldModel != null)
        {
            oldModel.removeTreeModelListener(this);
        }

        m_tree.setModel(model);
        
        if (model != null)
        {
            model.addTreeModelListener(this);
        }
        
        // Expansion runs after setModel because the rows only exist once the new model is
        // installed.
        this.expandTree();
    }
    
    private void expandTree()
    {
        // The row count is re-read each pass, and expanding row i inserts its children directly
        // after it. For example, parent A at row 0 containing parent B expands A, which puts B at
        // row 1, and B is then expanded too, so nested parents open in one sweep.
        for (int i = 0; i < m_tree.getRowCount(); i++)
        {
            TreePath rowPath = m_tree.getPathForRow(i);

            if (rowPath.getLastPathComponent() instanceof AbstractParentNode)
            {
                m_tree.expandRow(i);
            } 
        } 
    }


    private JPopupMenu buildPopupMenu() 
    {
        JPopupMenu menu = new JPopupMenu();

        menu.add(new JBasicMenuItem(m_watchAction));

        return menu;
    }

    private void enableButtons() 
    {
        TreePath path = m_tree.getSelectionPath();
        boolean selected = (path != null);
        AbstractNode node = selected ? (AbstractNode)path.getLastPathComponent() : null;
        // Watch is enabled only for a selected leaf whose isEnabled is true; selecting a parent,
        // or nothing, disables it.
        boolean parentSelected = (selected && path.getLastPathComponent() instanceof AbstractParentNode);
        boolean enabled = (node != null && node.isEnabled());
        
        m_watchAction.setEnabled(!parentSelected && enabled);
        m_refreshAction.setEnabled(true); // can always refresh the model
    }
    
    private AbstractNode getCurrentNode()
    {
        TreePath path = m_tree.getSelectionPath();
        // Relies on a selection being present; the only caller, WatchAction, is enabled only while
        // a leaf is selected.
        return (AbstractNode)path.getLastPathComponent();
    }



    // 
    // TreeModelListener interface
    //

    public void treeNodesChanged(TreeModelEvent e)
    {
        // A node's enabled flag or the selection may have changed, so the action state is
        // recomputed for each kind of model event.
        this.enableButtons();
    }

    public void treeNodesInserted(TreeModelEvent e)
    {
        this.enableButtons();
    }

    public void treeNodesRemoved(TreeModelEvent e)
    {
        this.enableButtons();
    }

    public void treeStructureChanged(TreeModelEvent e)
    {
        this.enableButtons();
    }

    
    private void refresh()
    {
        AggregateMetricsModel model = (AggregateMetricsModel)m_tree.getModel();

        try
        {
            // Rows are re-expanded only when refreshTree succeeds; an exception is reported
            // through the console at level 3 and the tree is left as it was.
            model.refreshTree();
            this.expandTree();
        }
        catch(Exception e)
        {
            MgmtConsole.getMgmtConsole().notifyMessage(3, "Failed to refresh", e, true);
        }
    }


    private class RefreshAction extends BasicGuiAction
    {
        public RefreshAction()
        {
            super("AggregateMetricsSheet.refresh");            
        }

        public void actionPerformed(ActionEvent event)
        {
            // This outer catch also covers Throwables that are not Exceptions, which refresh
            // itself does not catch.
            try
            {
                JAggregateMetricPanel.this.refresh();
            }
            catch(Throwable e)
            {
                MgmtConsole mc = MgmtConsole.getMgmtConsole();
                mc.notifyMessage(3, "Failed to refresh", e, true);
            }
        }
    }


    private class WatchAction extends BasicGuiAction
    {
        public WatchAction()
        {
            super("AggregateMetricsSheet.watch");            
        }

        public void actionPerformed(ActionEvent event)
        {
            // One watch window is looked up per component name of the current model; the casts
            // below assume the watcher is also a JInternalFrame and a JMAInternalFrame.
            IMetricWatcher dlg = AggregateMetricsWatchWindow.getWatchWindow(((AggregateMetricsModel)m_tree.getModel()).getComponentName());
            
            if (!((JInternalFrame)dlg).isVisible())
            {
				// The window is attached and shown only when this panel sits in a JMonitorDialog
				// that has a workspace window; otherwise the watches are still added to the hidden
				// window.
				JMonitorDialog monitorDialog = (JMonitorDialog)SwingUtilities.getAncestorOfClass(JMonitorDialog.class, JAggregateMetricPanel.this);
            	WorkspaceWindow workspaceWindow = monitorDialog.getWorkspaceWindow();
				if (workspaceWindow != null)
				{
					workspaceWindow.addDependantFrame((JMAInternalFrame)dlg);
					MgmtConsole.getMgmtConsole().showInternalFrame((JInternalFrame)dlg, true);
				}
            }
            
            // get the node(s) from which to extract metric info for watch window
            AbstractNode node = JAggregateMetricPanel.this.getCurrentNode();
            ArrayList nodeList = new ArrayList();
            
            // A depth-first walk keeps only non-parent nodes, so nested parents and the selected
            // parent itself are skipped and only their leaves are watched.
            if (node instanceof AbstractParentNode)
            {
                // select all leaf nodes under this parent
                Enumeration children = node.depthFirstEnumeration();
                while (children.hasMoreElements()) 
                {
                    AbstractNode child = (AbstractNode)children.nextElement();
                    if (!(child instanceof AbstractParentNode))
                    {
                        nodeList.add(child);
                    }
                }
            }
            else
            {
                nodeList.add(node);
            }

            // hand over the leaf node to the add watch routine
            AggregateMetricsModel model = (AggregateMetricsModel)m_tree.getModel();
            for (int i=0; i < nodeList.size(); i++)
            {
                AbstractNode childNode = (AbstractNode)nodeList.get(i);
                Object userObj = childNode.getUserObject();
                // A leaf's user object is either the metric identity itself or an IMetricInfo from
                // which the identity is taken; each watch is registered together with the current
                // model.
                dlg.addWatch(userObj instanceof IMetricIdentity ? (IMetricIdentity)userObj : ((IMetricInfo)userObj).getMetricIdentity(), model);
            }
        }
    }

}
