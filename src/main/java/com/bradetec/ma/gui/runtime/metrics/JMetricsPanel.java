/*
 * Shows a monitor plugin's metrics model as a single-selection tree, with a toolbar and a
 * right-click menu that share the same action objects. changeModel swaps the tree's model, moves
 * this panel's model listener to the new model, then refreshes and expands it. After that, each
 * selection change and model event runs enableButtons, which sets every action's state from the
 * selected node's type and enablement. The actions read the selected node through getCurrentNode
 * and call MetricsModel to enable or disable metrics, open the instance, alert or disable dialogs,
 * or add watches to a MetricsWatchWindow on a background thread. maInitialize and maCleanup
 * register and release the tooltip hook and the model listener.
 */
package com.bradetec.ma.gui.runtime.metrics;

import com.bradetec.ma.gui.MgmtConsole;
import com.bradetec.ma.gui.WorkspaceWindow;
import com.bradetec.ma.gui.runtime.JAbstractMonitorPanel;
import com.bradetec.ma.gui.runtime.JMonitorDialog;
import com.bradetec.ma.gui.runtime.metrics.model.InstanceNode;
import com.bradetec.ma.gui.runtime.metrics.model.InstanceParentNode;
import com.bradetec.ma.gui.runtime.metrics.model.MetricsModel;
import com.bradetec.ma.gui.runtime.metrics.model.ParentNode;
import com.bradetec.ma.gui.runtime.util.AbstractNode;
import com.bradetec.ma.gui.runtime.util.AbstractParentNode;
import com.bradetec.ma.gui.util.BasicAction;
import com.bradetec.ma.gui.util.BasicGuiAction;
import com.bradetec.ma.gui.util.ExtendedJScrollPane;
import com.bradetec.ma.gui.util.Helper;
import com.bradetec.ma.gui.util.JBasicMenu;
import com.bradetec.ma.gui.util.JBasicMenuItem;
import com.bradetec.ma.gui.util.JMAInternalFrame;
import com.bradetec.ma.gui.util.JMADialog;
import com.bradetec.ma.gui.util.JPartitionPanel;
import com.bradetec.ma.gui.util.JWaitCursor;
import modelobjects.util.swing.PopupMenuShower;
import com.bradetec.ma.gui.util.ResourceManager;
import com.bradetec.ma.plugin.IMonitorPlugin;
import com.bradetec.mf.common.metrics.IMetricIdentity;
import com.bradetec.mf.common.metrics.IMetricInfo;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Enumeration;

import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * Main panel for metric monitoring. This is the view of the metrics model.
 */
public final class JMetricsPanel extends JAbstractMonitorPanel implements TreeModelListener
{
	/**
	 * Package-visible tree whose model is the current MetricsModel or null; the inner actions read
	 * both the model and the selection from it.
	 */
	JTree m_tree;
	// Actions
	private BasicAction m_enableAction = new EnableAction();
	private BasicAction m_disableAction = new DisableAction();
	private BasicAction m_enableInstancesAction = new InstancesAction();
	private BasicAction m_alertsAction = new AlertsAction();
	/**
	 * Drives the toolbar watch button and the popup's watch submenu.
	 */
	private BasicAction m_watchAction = new WatchButtonAction();

	/**
	 * Constructor.
	 */
	public JMetricsPanel()
	{
		// The tree starts with no model until changeModel supplies one. CustomJTree provides
		// per-node tooltips, which only appear after maInitialize registers the tree with the
		// tooltip manager.
		m_tree = new CustomJTree((TreeModel)null);
		m_tree.setRootVisible(false);
		m_tree.setShowsRootHandles(true);
		m_tree.setCellRenderer(new MetricsTreeCellRenderer());
		m_tree.setVisibleRowCount(10);
		// Single selection lets every action work on the one node returned by getCurrentNode.
		m_tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		// PopupMenuShower opens the menu built once here on the tree's mouse events; its items
		// share action objects with the toolbar.
		m_tree.addMouseListener(new PopupMenuShower(m_tree, buildPopupMenu()));

		ExtendedJScrollPane treeScrollPane = new ExtendedJScrollPane(m_tree);

		JToolBar toolBar = new JToolBar(JToolBar.HORIZONTAL);
		toolBar.setFloatable(false);
		toolBar.setRollover(true);
		toolBar.add(m_enableAction);
		toolBar.add(m_disableAction);
		toolBar.addSeparator();
		toolBar.add(m_enableInstancesAction);
		toolBar.add(m_alertsAction);
		toolBar.addSeparator();
		toolBar.add(new JWatchButton(m_watchAction));

		add(toolBar, "North");
		add(treeScrollPane, "Center");

		// With no model and no selection yet, this leaves every action disabled.
		enableButtons();

		// sets the actions enablement based on the selection
		m_tree.addTreeSelectionListener(
			new TreeSelectionListener()
			{

				public void valueChanged(TreeSelectionEvent ev)
				{
					enableButtons();
				}
			}
		);
	}

	/**
	 * The panel "<code>Metric</code>" icon.
	 */
	public Icon getIcon()
	{
		return ResourceManager.getIcon(this.getClass(), "Metric");
	}

	/**
	 * Register the tree with the global tool tip manager.
	 */
	public void maInitialize()
	{
		ToolTipManager.sharedInstance().registerComponent(m_tree);
	}

	/**
	 * Detaches from the model before clearing it, so the old model no longer calls back into this
	 * panel; the tooltip registration made in maInitialize is undone last.
	 */
	public void maCleanup()
	{
		// remove any listener
		MetricsModel model = (MetricsModel)m_tree.getModel();
		if(model != null)
		{
			model.removeTreeModelListener(this);
		}
		m_tree.setModel(null);
		ToolTipManager.sharedInstance().unregisterComponent(m_tree);
	}

	/**
	 * The metrics panel tab title.
	 */
	public String getTabTitle()
	{
		return "Metrics";
	}

	/**
	 * Returns the metrics monitor Id.
	 */
	public String getMonitorId()
	{
		return "_Metrics";
	}
	
	/**
	 * Switches the view to the plugin's metrics model. The listener is removed from the previous
	 * model first, so events from that model stop updating the buttons. If refreshing the new
	 * model throws, the failure is reported and the tree is still shown and expanded with whatever
	 * the model holds. A null model leaves an empty tree.
	 */
	public void changeModel(IMonitorPlugin plugin)
	{
		// remove any listener from the old model
		MetricsModel model = (MetricsModel)m_tree.getModel();
		if(model != null)
		{
			model.removeTreeModelListener(this);
		}
		// get the new model
		model = (MetricsModel)plugin.getMonitorModel("_Metrics");
		m_tree.setModel(model);
		if(model != null)
		{
			model.addTreeModelListener(this);
			try
			{
				model.refreshTree();
			}
			catch(Exception x)
			{
				MgmtConsole.getMgmtConsole().notifyMessage(
					4,
					"Failed to refresh metrics model",
					x,
					false );
			}
		}
		expandTree();
	}
	
	/**
	 * Expand all the parent nodes on the tree.
	 */
	private void expandTree()
	{
		// getRowCount is read again on each pass, so rows revealed by expanding a ParentNode are
		// visited later in the same loop and nested ParentNodes open too. Example: a parent at row
		// 0 with two child parents grows the count from 1 to 3, and rows 1 and 2 are then expanded
		// as well.
		for(int row = 0; row < m_tree.getRowCount(); row++)
		{
			TreePath path = m_tree.getPathForRow(row);
			Object node = path.getLastPathComponent();
			if(node instanceof ParentNode)
			{
				m_tree.expandRow(row);
			}
		}
	}

	/**
	 * Build the popup menu.
	 */
	private JPopupMenu buildPopupMenu()
	{
		JPopupMenu popMenu = new JPopupMenu();
		// The submenu shares m_watchAction, so it follows the watch button's enabled state. Scopes
		// 2, 1 and 0 pair with the component, container and domain resource keys, matching the
		// button's own popup.
		JBasicMenu jWatchMenu = new JBasicMenu(m_watchAction);
		jWatchMenu.add(new JBasicMenuItem(new WatchAction("MetricsSheet.watch.component", (short)2)));
		jWatchMenu.add(new JBasicMenuItem(new WatchAction("MetricsSheet.watch.container", (short)1)));
		jWatchMenu.add(new JBasicMenuItem(new WatchAction("MetricsSheet.watch.domain", (short)0)));

		popMenu.add(new JBasicMenuItem(m_enableAction));
		popMenu.add(new JBasicMenuItem(m_disableAction));
		popMenu.addSeparator();
		popMenu.add(new JBasicMenuItem(m_enableInstancesAction));
		popMenu.add(new JBasicMenuItem(m_alertsAction));
		popMenu.addSeparator();
		popMenu.add(jWatchMenu);
		return popMenu;
	}

    /**
     * Sets every action's enabled state from the selected node. Parent nodes allow enable and
     * disable but not watch. Other nodes allow enable only when disabled and disable only when
     * enabled, and never for an InstanceNode. Example: an enabled leaf metric turns disable and
     * watch on and enable off; an enabled InstanceNode turns watch on but both enable and disable
     * off; no selection turns everything off.
     */
    private void enableButtons()
	{
		TreePath path = m_tree.getSelectionPath();
		boolean sel = (path != null);
		AbstractNode node = null;
		if(sel)
		{
			node = (AbstractNode)path.getLastPathComponent();
		}
		boolean parent = (sel && (path.getLastPathComponent() instanceof AbstractParentNode));
		boolean enabled = ((node != null) && node.isEnabled());
		m_enableAction.setEnabled(parent
			|| ((node != null) 
			&& (!node.isEnabled())
			&& !(node instanceof InstanceNode)));
		m_disableAction.setEnabled(parent
			|| ((node != null)
				&& node.isEnabled()
				&& !(node instanceof InstanceNode)));
		// instanceof is already false for null, so this is on exactly when an InstanceParentNode
		// is selected.
		m_enableInstancesAction.setEnabled((node != null) && (node instanceof InstanceParentNode));
		boolean alertsEnabled = false;
		if(node != null)
		{
			alertsEnabled = isAlertsEnabled(node);
		}
		m_alertsAction.setEnabled(alertsEnabled);
		// Watch needs a selected node that is enabled and is not an AbstractParentNode.
		m_watchAction.setEnabled(!parent && enabled);
	}

	/**
	 * Precondition: a node must be selected, since the selection path is used without a null
	 * check.
	 */
	final AbstractNode getCurrentNode()
	{
		return (AbstractNode)m_tree.getSelectionPath().getLastPathComponent();
	}

	/* check to see if alerts are enabled */
	private boolean isAlertsEnabled(AbstractNode node)
	{
		// Takes the metric info from the node itself or, for an InstanceNode, from its
		// InstanceParentNode. Returns true when that metric supports high or low threshold alerts.
		// A node with neither source gives false.
		boolean isEnabled = false;
		IMetricInfo metricInfo = null;
		
		if(node.getUserObject() instanceof IMetricInfo)
		{
			metricInfo = (IMetricInfo)node.getUserObject();
		}
		else if(node instanceof InstanceNode)
		{
			// Retreive the instance parent of the instance 
			InstanceNode instanceNode = (InstanceNode)node;
			InstanceParentNode parent = (InstanceParentNode)instanceNode.getParent();
			if(parent != null)
			{
				metricInfo = (IMetricInfo)parent.getUserObject();
			}
		}
		if(metricInfo != null)
		{
			// need to check for higher or lower threshhold alerts
			isEnabled = metricInfo.supportsHighThresholdAlerts() ? true : metricInfo.supportsLowThresholdAlerts();
		}
		return isEnabled;
	}

	/**
	 * @see javax.swing.event.TreeModelListener#treeNodesChanged(javax.swing.event.TreeModelEvent)
	 */
	public void treeNodesChanged(TreeModelEvent e)
	{
		// Any model change may alter node enablement or remove the selected node, so each event
		// re-evaluates the actions.
		enableButtons();
	}

	/**
	 * @see javax.swing.event.TreeModelListener#treeNodesInserted(javax.swing.event.TreeModelEvent)
	 */
	public void treeNodesInserted(TreeModelEvent e)
	{
		enableButtons();
	}

	/**
	 * @see javax.swing.event.TreeModelListener#treeNodesRemoved(javax.swing.event.TreeModelEvent)
	 */
	public void treeNodesRemoved(TreeModelEvent e)
	{
		enableButtons();
	}

	/**
	 * @see javax.swing.event.TreeModelListener#treeStructureChanged(javax.swing.event.TreeModelEvent)
	 */
	public void treeStructureChanged(TreeModelEvent e)
	{
		enableButtons();
	}

	/**
	 * Asks the model to enable the selected metric; failures are reported at level 3 with the flag
	 * set to true, unlike the level 4 report used for a failed refresh.
	 */
	private class EnableAction extends BasicGuiAction
	{

		public EnableAction()
		{
			super("MetricsSheet.enable");
		}

        /**
         * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
         */
        public void actionPerformed(ActionEvent ev)
        {
            try
            {
                ((MetricsModel)m_tree.getModel()).enableMetric(getCurrentNode());
            }
			catch(Throwable x)
			{
				MgmtConsole.getMgmtConsole().notifyMessage(
					3,
					"Failed to enable metric",
					x,
					true );
			}
		}

	}

	private class DisableAction extends BasicGuiAction
	{

		public DisableAction()
		{
			super("MetricsSheet.disable");
		}

		/* Determine if the current node we are trying to disable has 
		 * any instance metrics attached to it. 
		 */
		private boolean hasInstanceMetric(AbstractNode currentNode)
		{
			// The breadth-first walk includes the start node, so a selected InstanceNode counts;
			// the walk stops at the first InstanceNode found.
			boolean hasInstance = false;
            //iterate through all nodes of the sub tree
            Enumeration e = currentNode.breadthFirstEnumeration();
            while(e.hasMoreElements())
            {
                AbstractNode node = (AbstractNode)e.nextElement();
                
                if( node instanceof InstanceNode )
                {
                	hasInstance = true;
                	break;
                }
            }
            return hasInstance;
		}
		
		/**
		 * Determine if the instance enablement is simple e.g has only 1 
		 * base instance or some different combination of base instances,
		 * enabled base instances, and disabled base instances.
		 */
		private boolean isInstanceEnablementSimple(AbstractNode currentNode)
		{
			// Walks the subtree and reports not simple as soon as any InstanceParentNode has
			// patterns other than none or the lone "*". Examples: [] and ["*"] stay simple, while
			// ["foo"] or ["*", "foo"] make it not simple.
			boolean isSimple = true;
			MetricsModel model = (MetricsModel)m_tree.getModel();
            //iterate through all nodes of the sub tree
            Enumeration e = currentNode.breadthFirstEnumeration();
            while(e.hasMoreElements())
            {
                AbstractNode node = (AbstractNode)e.nextElement();
                
                if( node instanceof InstanceParentNode )
                {
                	InstanceParentNode instanceParent = (InstanceParentNode)node;
                	try
					{
	                	String[] patterns = model.getEnabledMetricsPatterns(instanceParent);
	                	// is this a non simple case ?  
	                	if( patterns.length != 0 && ( patterns.length > 1 || !patterns[0].equals("*") ) )
	                	{
	                		isSimple = false;
	                		break;
	                	}
					}
					catch (Exception ex)
					{
						// We don't care about exceptions in this case.
						// Continue with the isSimple value as true.
					}
                }
            }
            return isSimple;
		}
        
		/**
		 * Disable the metric.
		 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
		 */
		public void actionPerformed(ActionEvent ev)
		{
			// With no instance nodes below the selection, the plain disableMetric is used. With
			// them, the simple case removes all instance patterns without asking, and otherwise
			// DisableDialog lets the user choose all, only the wildcard, or none.
			try
			{
				if( hasInstanceMetric(getCurrentNode()))
				{
					// assume all or no instances are to be removed in the simple case
					int disableOption = MetricsModel.DISABLE_INSTANCE_NONE;
					
					if( isInstanceEnablementSimple(getCurrentNode()))
					{
						disableOption = MetricsModel.DISABLE_INSTANCE_ALL;
					}
					else
					{
						// The owner is the enclosing JMADialog, or null when the panel is not
						// inside one.
						JMADialog mfDialog = (JMADialog)SwingUtilities.getAncestorOfClass(JMADialog.class, JMetricsPanel.this);
						DisableDialog dialog = new DisableDialog(mfDialog);
						dialog.setVisible(true);
						// Only close command 0 takes the user's choice. Any other way of closing
						// the dialog leaves the metric as it is and disableMetric is not called.
						if(dialog.getCloseCommand() == JMADialog.CLOSE_OK)
						{
							disableOption = dialog.getDisableOption();
						}
						else
						{
							return;
						}
					}
					
					((MetricsModel)m_tree.getModel()).disableMetric(getCurrentNode(), disableOption);
				}
				else
				{
					((MetricsModel)m_tree.getModel()).disableMetric(getCurrentNode());
				}
			}
			catch(Throwable x)
			{
				MgmtConsole.getMgmtConsole().notifyMessage(
					3,
					"Failed to disable metric",
					x,
					true );
			}
		}
	}

	private class InstancesAction extends BasicGuiAction
	{

		public InstancesAction()
		{
			super("MetricsSheet.instances");
		}

        /**
         * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
         */
        public void actionPerformed(ActionEvent ev)
        {
            try
            {
                // The cast assumes an InstanceParentNode is selected, which is the only case in
                // which enableButtons enables this action.
                MetricsModel model = (MetricsModel)m_tree.getModel();
                InstanceParentNode node = (InstanceParentNode)getCurrentNode();
                //Have these patterns already attached to this instance node
                String[]enabledInstances = model.getEnabledMetricsPatterns(node);
                // Create the instance enablement dialog. 
            	JMADialog owner = (JMADialog)SwingUtilities.getAncestorOfClass(JMADialog.class, JMetricsPanel.this);
            	// The sheet receives the patterns already enabled on the node along with the model
            	// it changes.
            	InstanceEnablementSheet sheet = new InstanceEnablementSheet(owner, model, node, enabledInstances);
            	sheet.setVisible(true);
            }
            catch(Throwable x)
            {
            	MgmtConsole.getMgmtConsole().notifyMessage(
					3,
					"Failed to enable/disable metric instances",
					x,
					true );
            }
		}
	}

	private class AlertsAction extends BasicGuiAction
	{

		public AlertsAction()
		{
			super("MetricsSheet.alerts");
		}

        /**
         * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
         */
		public void actionPerformed(ActionEvent ev)
		{
			// Opens the alerts dialog for the selected node against the current model;
			// enableButtons enables this action only when isAlertsEnabled finds threshold alert
			// support.
			AbstractNode node = getCurrentNode();
			JMADialog owner = (JMADialog)SwingUtilities.getAncestorOfClass(JMADialog.class, JMetricsPanel.this);
            new AlertsDialog(owner, (MetricsModel)m_tree.getModel(), node).setVisible(true);
		}
	}

	private class WatchButtonAction extends BaseWatchAction
	{
		public WatchButtonAction()
		{
			super();
		}

		/**
		 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
		 */
		public void actionPerformed(ActionEvent ev)
		{
			// A new popup with the three scope choices is built on each click and shown at the
			// origin Helper computes for the clicked button.
			super.actionPerformed(ev);

			JPopupMenu popMenu = new JPopupMenu("-");
			popMenu.add(new JBasicMenuItem(new WatchAction("MetricsSheet.watch.component", (short)2)));
			popMenu.add(new JBasicMenuItem(new WatchAction("MetricsSheet.watch.container", (short)1)));
			popMenu.add(new JBasicMenuItem(new WatchAction("MetricsSheet.watch.domain", (short)0)));

			popMenu.addPopupMenuListener(
				new PopupMenuListener() {

					/* (non-Javadoc)
					 * @see javax.swing.event.PopupMenuListener#popupMenuCanceled(javax.swing.event.PopupMenuEvent)
					 */
					public void popupMenuCanceled(PopupMenuEvent ev)
					{
					}

					/* (non-Javadoc)
					 * @see javax.swing.event.PopupMenuListener#popupMenuWillBecomeInvisible(javax.swing.event.PopupMenuEvent)
					 */
					public void popupMenuWillBecomeInvisible(PopupMenuEvent ev)
					{
						// Clears the watch action's selected state whenever the popup closes,
						// whether or not a scope was chosen.
						m_watchAction.setSelected(false);
					}

					/* (non-Javadoc)
					 * @see javax.swing.event.PopupMenuListener#popupMenuWillBecomeVisible(javax.swing.event.PopupMenuEvent)
					 */
					public void popupMenuWillBecomeVisible(PopupMenuEvent ev)
					{
					}
				}
			);
			if(popMenu.getComponentCount() > 0)
			{
				// get the event source					
				JButton opener = (JButton)ev.getSource();
				// define popup location
				Point p = Helper.getPopupMenuOrigin(opener, popMenu);
				// show the popup
				popMenu.show(opener, p.x, p.y);
			}
		}

	}

	private class BaseWatchAction extends BasicGuiAction
	{

		public BaseWatchAction()
		{
			super("MetricsSheet.watch");
		}

		/**
		 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
		 */
		public void actionPerformed(ActionEvent ev)
		{
		}
	}

	class JWatchButton extends JButton
	{

		/**
		 * @param action
		 */
		public JWatchButton(Action action)
		{
			super(action);
		}

		/**
		 * @param a
		 */
		protected void configurePropertiesFromAction(Action a)
		{
			// Only the small icon, both descriptions and the enabled flag are taken from the
			// action, so the button tracks the action's enablement through Helper.
			Helper.configurePropertiesFromAction(this, a, new String[]{"SmallIcon", "ShortDescription", "LongDescription", "enabled"});
		}
	}

	class WatchAction extends BasicGuiAction
	{
		/**
		 * Scope passed to MetricsWatchWindow.getWatchWindow: 2, 1 or 0 in the menus built here.
		 */
		short m_scope;
		public WatchAction(String resourceKey, short scope)
		{
			super(resourceKey);
			m_scope = scope;
		}
		public void actionPerformed(ActionEvent ev)
		{
			// The watch work runs on a new thread under a wait cursor over the enclosing dialog;
			// the finally block releases the cursor even if a lookup or cast fails.
			Thread t = new Thread(
				new Runnable()
				{
					public void run()
					{
						JWaitCursor waitCurs = new JWaitCursor(Helper.getJDialog(JMetricsPanel.this));
						try
						{
							MetricsWatchWindow watchWindow = MetricsWatchWindow.getWatchWindow(m_scope, ((MetricsModel)m_tree.getModel()).getComponentName());
							// A watch window found for this scope and component is attached to the
							// workspace and shown only when it is not already visible. Without a
							// workspace window it stays hidden, but the watches are still added.
							if(!watchWindow.isVisible())
							{
								JMonitorDialog dialog = (JMonitorDialog)SwingUtilities.getAncestorOfClass(JMonitorDialog.class, JMetricsPanel.this);
								WorkspaceWindow workspaceParent = dialog.getWorkspaceWindow();
								if(workspaceParent != null)
								{
									workspaceParent.addDependantFrame((JMAInternalFrame)watchWindow);
									watchWindow.setDomainParent(workspaceParent);
									MgmtConsole.getMgmtConsole().showInternalFrame(watchWindow, true);
								}
							}
							AbstractNode node = getCurrentNode();
							ArrayList watchNodes = new ArrayList();
							// For a parent node, every non-parent descendant in depth-first order
							// is watched; a non-parent node is watched alone. Example: a parent
							// holding two leaf metrics and one nested parent with one leaf yields
							// three watches.
							if(node instanceof AbstractParentNode)
							{
								Enumeration e = node.depthFirstEnumeration();
								while(e.hasMoreElements())
								{
									AbstractNode n = (AbstractNode)e.nextElement();
									if(!(n instanceof AbstractParentNode))
									{
										watchNodes.add(n);
									}
								}
							}
							else
							{
								watchNodes.add(node);
							}
							final MetricsModel model = (MetricsModel)m_tree.getModel();
							for(int i=0; i<watchNodes.size(); i++)
							{
								AbstractNode pNode = (AbstractNode)watchNodes.get(i);
								Object uObject = pNode.getUserObject();
								// Each leaf holds either an IMetricIdentity directly or an
								// IMetricInfo from which the identity is taken.
								final IMetricIdentity identity = (uObject instanceof IMetricIdentity) ? (IMetricIdentity)uObject : ((IMetricInfo)uObject).getMetricIdentity();
								// Each addWatch is handed to Helper.invoke rather than run on this
								// background thread; identity and model are final so the anonymous
								// Runnable can capture them.
								Helper.invoke(
									new Runnable()
									{
										public void run()
										{
											watchWindow.addWatch(identity, model);
										}
									},
									true
								);
							}
						}
						finally
						{
							waitCurs.release();
						}
					}
				});
			t.start();
		}
	}

	private static class CustomJTree extends JTree
	{
		public CustomJTree(TreeModel model)
		{
			super(model);
		}
		
		/**
		 * @see javax.swing.JComponent#getToolTipText(java.awt.event.MouseEvent)
		 */
		public String getToolTipText(MouseEvent ev)
		{
			// Returning null when the pointer is not over a row suppresses the tooltip; otherwise
			// the node's description is shown.
			TreePath path = getPathForLocation(ev.getX(), ev.getY());
			if(path == null)
				return null;
			Object node = path.getLastPathComponent();
			return ((AbstractNode)node).getDescription();
		}
	}

	/**
	 * Dialog for disabling an instance metric. 
	 */
    class DisableDialog extends JMADialog
	{
    	/**
    	 * Holds the choice made with the radio buttons; DisableAction reads it through
    	 * getDisableOption after an OK close.
    	 */
    	int m_option;
        
        public DisableDialog(JMADialog owner)
        {
        	super(owner, "manage-tools.metric.disable-instance");
        	setResizable(false);
        }
        
    	public void maInitialize()
		{
			JRadioButton removeAll = new JRadioButton("Remove all instance patterns");
			JRadioButton removeStar = new JRadioButton("Remove only the '*' pattern");
			JRadioButton removeNone = new JRadioButton("Don't remove any patterns");
			removeAll.addActionListener(new java.awt.event.ActionListener() 
			{ 
				public void actionPerformed(java.awt.event.ActionEvent e)
				{
					m_option = MetricsModel.DISABLE_INSTANCE_ALL;
				}
			});
			removeStar.addActionListener(new java.awt.event.ActionListener() 
			{ 
				public void actionPerformed(java.awt.event.ActionEvent e)
				{
					m_option = MetricsModel.DISABLE_INSTANCE_WILDCARD;
				}
			});
			removeNone.addActionListener(new java.awt.event.ActionListener() 
			{ 
				public void actionPerformed(java.awt.event.ActionEvent e)
				{
					m_option = MetricsModel.DISABLE_INSTANCE_NONE;
				}
			});

			// Clicking before grouping makes the wildcard choice the default, both selected and
			// stored in m_option, so closing with OK without touching the buttons disables with
			// DISABLE_INSTANCE_WILDCARD.
			removeStar.doClick();
			ButtonGroup group = new ButtonGroup();
			group.add(removeAll);
			group.add(removeStar);
			group.add(removeNone);

			JPanel buttonPanel = new JPartitionPanel(true, "p,p,p", null, 0, 5, 5);
			buttonPanel.add(removeAll);			
			buttonPanel.add(removeStar);			
			buttonPanel.add(removeNone);			
			
			JPanel messagePanel = new JPartitionPanel(true, "p,p,r", null);
			JLabel m_label1 = new JLabel("You have choosen to disable the selected instance metric(s).");
			JLabel m_label2 = new JLabel("Do you want to:");
			messagePanel.add(m_label1);
			messagePanel.add(m_label2);
			messagePanel.add(buttonPanel);
			
			JPanel dialogPanel = new JPartitionPanel(false, "p,r", null , 5, 10, 10);
			JPanel iconPanel = JPartitionPanel.merge("p", true, new Component[] {new JLabel(UIManager.getIcon("OptionPane.questionIcon"))});
			dialogPanel.add(iconPanel);
			dialogPanel.add(messagePanel);
			getContentPane().add(dialogPanel);
		}
		
		public void maCleanup()
		{
		}
	
		public int getDisableOption( )
		{
			return m_option;
		}
	}
	

}
