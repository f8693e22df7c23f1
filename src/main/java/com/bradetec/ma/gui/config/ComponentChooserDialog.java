/*
 * Lets the user pick one configuration, or several when multiSelect is set, from a tree of the
 * configuration server rooted at "/" and limited by the plugin filter. initUI builds the tree
 * panel first and then runs updateState. updateState enables OK only for a valid selection and
 * runs again on every selection change. Pressing OK, or double-clicking a leaf, runs AddAction.
 * AddAction records each selected node's name and type in the dialog's HashMap model before the
 * wrapped OK behaviour runs.
 */
package com.bradetec.ma.gui.config;

import com.bradetec.ma.gui.MgmtConsole;
import com.bradetec.ma.gui.propsheets.JPropSheetDialog;
import com.bradetec.ma.gui.util.BasicGuiAction;
import com.bradetec.ma.gui.util.ExtendedJScrollPane;
import com.bradetec.ma.gui.util.JButtonPanel;
import com.bradetec.ma.gui.util.JMAFrame;
import com.bradetec.ma.gui.util.JPartitionPanel;
import com.bradetec.ma.gui.util.ResourceManager;
import com.bradetec.ma.plugin.IPluginContext;
import com.bradetec.ma.plugin.IPluginFilter;
import com.bradetec.mx.config.IConfigServer;

import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.Action;
import javax.swing.JPanel;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * ComponentChooserDialog is used by a controllable component
 * plugin for choosing other configurations in the configuration tree
 * that the configuration relates to.
 */
public class ComponentChooserDialog extends JPropSheetDialog
{
	private JLightConfigTree       m_tree;
	private IPluginFilter		   m_filter;
	private boolean				   m_multiSelect;
	private IConfigServer          m_server;
	private IPluginContext         m_context;
	private JPanel                 m_generalPanel;
	
	public ComponentChooserDialog(
		JPropSheetDialog parent, String title, IPluginContext context, IConfigServer server, IPluginFilter filter, boolean multiSelect)
	{
		// HashMap.class sets the model type; AddAction depends on it when it casts getModel() to
		// HashMap.
		super(parent, title, HashMap.class);
		m_context = context;
		m_server = server;
		m_filter = filter;
		m_multiSelect = multiSelect;
	}

	public ComponentChooserDialog(
		JMAFrame parent, String title, IPluginContext context, IConfigServer server, IPluginFilter filter, boolean multiSelect)
	{
		super(parent, title, HashMap.class);
		m_context = context;
		m_server = server;
		m_filter = filter;
		m_multiSelect = multiSelect;
	}

	public void maCleanup()
	{
		super.maCleanup();
		
		// After cleanup m_tree is null, so updateTree and updateState must not be called again.
		m_context = null;
		m_tree = null;
		m_filter = null;
		m_server = null;
	}

	public void initUI() throws Exception
	{
		m_generalPanel = makeGeneralPanel();
		getContentPane().add(m_generalPanel);

		// This must follow makeGeneralPanel because it reads m_tree; with nothing selected yet, it
		// leaves OK disabled.
		updateState();
	}

	public void initForm() throws Exception
	{
	}
	
	public JPanel getGeneralPanel()
	{
		return m_generalPanel;
	}
	
	public IPluginFilter getFilter()
	{
		return m_filter;
	}
	
	protected void updateTree() 
	{ 
		// The tree is rebuilt with the same server and filter the dialog was given.
		m_tree.rebuildTree(m_server, m_filter);
	}
	
	private JPanel makeGeneralPanel()
	{
		// get instance of sort of a chooser
		m_tree = new JLightConfigTree(m_context, m_server, "/", m_filter);
		m_tree.setRootLabel("Domain");
		m_tree.setRootIcon(
			ResourceManager.getTypeIcon("ConfigDomain"));
		// Row 0 is the root, so expanding it shows the first level of configurations.
		m_tree.expandRow(0);
		// The tree's own selection mode already blocks multiple paths when multiSelect is false.
		m_tree.getSelectionModel().setSelectionMode(m_multiSelect ? 
			TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION :
			TreeSelectionModel.SINGLE_TREE_SELECTION);
		m_tree.addTreeSelectionListener(new TreeSelectionListener()
		{
			public void valueChanged(TreeSelectionEvent event)
			{
				updateState();
			}
		});

		// report selection ONLY when a double-click occurs on a terminating node
		m_tree.addMouseListener(new MouseAdapter()
		{
			public void mouseClicked(MouseEvent event)
			{
				// look for double-click
				if (event.getClickCount() == 2)
				{
					// if the click point is within the tree
					TreePath path = m_tree.getPathForLocation(event.getX(), event.getY());
			
					// A double-click outside any row yields a null path and is ignored.
					if (path != null)
					{
						// ... and over a non-leaf node, quit here
						if (!((TreeNode) path.getLastPathComponent()).isLeaf())
						{
							// Double-clicking a folder never confirms the dialog.
							return;
						}
						
						// report the select on a double-click
						try 
						{
							JButtonPanel buttonPanel = (JButtonPanel) getButtonPanel();
							Action defaultAction = getDefaultOKAction();
							// The click goes through the real OK button, so if updateState
							// disabled it, the double-click has no effect.
							buttonPanel.getButton(
								(String) defaultAction.getValue(Action.ACTION_COMMAND_KEY)).doClick();
						}
						catch (Exception ex)
						{
							MgmtConsole.displayMessage(4, 
								"Error making the general panel.", ex, true);
						}
					}
				}
			}
		});

		JPartitionPanel generalPanel = new JPartitionPanel(true, "r,p", null);
		generalPanel.add(new ExtendedJScrollPane(m_tree));

		return generalPanel;
	}
	
	private void updateState()
	{
		// getSelectionPaths returns null when nothing is selected, which the first branch treats
		// as invalid.
		TreePath paths[] = m_tree.getSelectionPaths();
		Action action = getDefaultOKAction();
		String actionCommand = (String) action.getValue(Action.ACTION_COMMAND_KEY);
		Action buttonAction = ((JButtonPanel) getButtonPanel()).getButton(actionCommand).getAction();
		boolean enabled = true;
		
		if (paths == null || paths.length == 0)
		{
			enabled = false;
		}
		else if (paths.length > 1 && !m_multiSelect)
		{
			// This second guard rejects more than one path when single selection is required.
			enabled = false;
		}
		else
		{
			for (int i=0; i<paths.length; i++)
			{
				// only typed nodes are valid selections
				DefaultMutableTreeNode pluginNode = (DefaultMutableTreeNode) paths[i].getLastPathComponent();
				// A single untyped node anywhere in the selection disables OK, even if every other
				// node is typed.
				if (m_tree.isNodeTyped(pluginNode) == false)
				{
					enabled = false;
					break;					
				}
			}
		}

		buttonAction.setEnabled(enabled);
	}
	
	public Action[] getButtonActions() 
	{
		ArrayList list = new ArrayList();
		// The OK action is wrapped in AddAction so the model is filled first; the buttons come in
		// the order OK, then Cancel.
		list.add(new AddAction(getDefaultOKAction()));
		list.add(getDefaultCancelAction());
		return (Action[]) list.toArray(new Action[list.size()]);
	}
	
	//-----------------------------------------------------------
	// AddAction class 
	//-----------------------------------------------------------
	class AddAction extends BasicGuiAction
	{
		public AddAction(Action action)
		{
			super(null, action);
			setCheckTargetValue(true);
		}

		private String convertTreeToViewPath(TreePath path)
		{
			StringBuffer strBuffer = new StringBuffer();
			
			// Index 0, the root, is skipped; for example root > A > B becomes "/A/B".
			for (int i = 1; i < path.getPathCount(); i++)
			{
				strBuffer.append('/')
					.append(path.getPathComponent(i).toString());
			}
			
			return strBuffer.toString();
		}

		public void actionPerformed(ActionEvent e) 
		{
			TreePath paths[] = m_tree.getSelectionPaths();

			if (paths != null)
			{
				HashMap map = (HashMap) ComponentChooserDialog.this.getModel();
				for (int i=0; i<paths.length; i++)
				{
					DefaultMutableTreeNode pluginNode = (DefaultMutableTreeNode) paths[i].getLastPathComponent();

					// Each selected node's user object must be a HashMap holding a "TYPE" entry,
					// or the cast throws.
					HashMap nodeObj = (HashMap) pluginNode.getUserObject();				
					String pluginType = (String) nodeObj.get("TYPE");
					String value = pluginNode.toString();
					// Keys are node display names; a name already in the model keeps its first
					// type and is not overwritten.
					if (map.containsKey(value) == false)
						map.put(value, pluginType);
				}
			}
			
			// The wrapped OK behaviour runs only after the model holds every selected entry.
			super.actionPerformed(e);
		}
	}
}
