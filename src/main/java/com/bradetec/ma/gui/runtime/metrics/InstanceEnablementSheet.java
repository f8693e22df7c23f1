package com.bradetec.ma.gui.runtime.metrics;

import com.bradetec.ma.gui.MgmtConsole;
import com.bradetec.ma.gui.runtime.metrics.model.InstanceParentNode;
import com.bradetec.ma.gui.runtime.metrics.model.MetricsModel;
import com.bradetec.ma.gui.table.IModelTableModel;
import com.bradetec.ma.gui.table.RowTableColumn;
import com.bradetec.ma.gui.util.BasicAction;
import com.bradetec.ma.gui.util.BasicGuiAction;
import com.bradetec.ma.gui.util.ExtendedJScrollPane;
import com.bradetec.ma.gui.util.JButtonPanel;
import com.bradetec.ma.gui.util.JMADialog;
import com.bradetec.ma.gui.util.JPartitionPanel;
import com.bradetec.ma.gui.util.JRowTable;
import com.bradetec.ma.gui.util.ResourceManager;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

/**
 * Instance enablement sheet
 */
final class InstanceEnablementSheet extends JMADialog {

	/**
	 * Display label for the "*" pattern. It is swapped in when rows are added and swapped back to
	 * "*" before changes are applied, so the model only ever receives "*".
	 */
	private static final String INSTANCE_ALL = "* (All Instances)";

	private static final String BANNER = 
		"<html>The table below lists the currently enabled instance metrics:</html>";

	private MetricsModel m_model;
	private InstanceParentNode m_parentNode;
	private String[] m_enabledPatterns;
	private BasicAction m_removeAction = new RemoveAction();
	private BasicAction m_enableAction = new AllInstancesAction();
	private JRowTable m_table;
	
	/**
	 * Constructor
	 * @param parent parent dialog
	 * @param model metrics model
	 * @param parentNode parent node for the instance metric
	 * @param enabledPatterns enabled patterns for the node
	 * @throws Exception when unable to initialize the dialog
	 */
	public InstanceEnablementSheet(JMADialog parent, MetricsModel model, InstanceParentNode parentNode, String[] enabledPatterns) throws Exception {
		super(parent, "metrics.instance.enablement");

		m_model = model;
		m_parentNode = parentNode;
		// The array is kept as the baseline for the diff in applyPatternChanges. Entries are
		// compared by equals, so "*" here matches the "*" restored there.
		m_enabledPatterns = enabledPatterns;
	}

	/**
	 * Initialize
	 */
	public void maInitialize() {

		// add main panel
		getContentPane().add(makeMainPanel());
		
		// disable OK button by default
		getOKButton().setEnabled(false);

		// initialize table model
		for (int i = 0; i < m_enabledPatterns.length; ++i) {
			// Entries are not trimmed or checked for duplicates here, unlike addPattern. A null
			// entry throws a NullPointerException on the equals call.
			String pattern = m_enabledPatterns[i];

			// check pattern
			if (pattern.equals("*"))
				pattern = INSTANCE_ALL;

			// add this into the table
			((IModelTableModel) m_table.getModel()).addRow(pattern);
		}

		// enable buttons
		enableButtons();

		// initiate listeners
		initListeners();
	}

	/**
	 * Cleanup
	 */
	public void maCleanup() {
		// cleanup
		if (m_table != null)
			m_table.cleanup();
	}
	
	/**
	 * Get button actions
	 * @return button actions
	 */
	public Action[] getButtonActions() {
		return new Action[] {
				new OKAction(),
				getDefaultCancelAction()
		};
	}
	
	/**
	 * Get OK button
	 * @return OK button
	 */
	private JButton getOKButton() {
		return ((JButtonPanel) getButtonPanel()).getButton("dialog.ok");
	}
	
	/**
	 * Get available instance identities
	 * @return available instances
	 */
	public String[] getInstances() {
		String[] instances = null;
		
		try {
			// Any failure, including a runtime one, is reported and turned into an empty array, so
			// callers never get null.
			List list = m_model.getInstances(m_parentNode);
			
			instances = (String[]) list.toArray(new String[list.size()]);
		}
		catch (Throwable t) {
			MgmtConsole.getMgmtConsole().notifyMessage(
					3,
					"Failed to get available instance identities",
					t, true);
			
			instances = new String[0];
		}

		return instances;
	}

	/**
	 * Init listeners
	 */
	private void initListeners() {
		// add selection listener to table
		m_table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				enableButtons();
			}
		});
		
		// add table model listener
		((IModelTableModel) m_table.getModel()).addTableModelListener(new TableModelListener() {
			public void tableChanged(TableModelEvent e) {
				// Any row change, including the ones made before this listener was added, counts
				// as an edit. Because of that ordering, OK stays disabled until the user changes
				// something.
				getOKButton().setEnabled(true);
			}
		});
	}
	
	/**
	 * Make banner panel
	 * @return banner panel
	 */
	private JPanel makeBannerPanel() {
		// initialize
		JPanel inner = new JPartitionPanel(false, "p,r", null, 5, 0, 0);

		// add components
		JLabel body = new JLabel(BANNER);
		body.setVerticalAlignment(JLabel.CENTER);
		body.setHorizontalAlignment(JLabel.LEFT);
	
		inner.add(new JLabel(ResourceManager.getIcon(getClass(), "InstanceLarge")));
		inner.add(body);
				
		// return inner panel
		return inner;
	}
	
	/**
	 * Make main panel
	 * @return main panel
	 */
	private JPanel makeMainPanel() {
		// initialize
		JPanel outer, inner;
		outer = new JPartitionPanel(false, "r,p", null);
		
		// initiate table
		m_table = new JRowTable(new RowTableColumn[] {
				new RowTableColumn(0, "Enabled Instance/Patterns", 100)
		}, getClass().getName());
		
		// initiate button panel
		JButtonPanel buttons = new JButtonPanel(true, 5, 0, 0);

		buttons.addButton(new PickInstancesAction());
		buttons.addButton(m_removeAction);
		buttons.addSeparator();
		buttons.addButton(m_enableAction);

		// add table+buttons to outer panel
		outer.add(new ExtendedJScrollPane(m_table));
		outer.add(buttons);
		
		// return outer panel with banner
		inner = new JPartitionPanel(true, "p,r", null);
		inner.setBorder(((JPartitionPanel) inner).getPreferredBorder());
		inner.add(makeBannerPanel());
		inner.add(outer);
		
		return inner;
	}
	
	/**
	 * Enable buttons
	 */
	private void enableButtons() {
		// "all instances" can only be added when not already listed
		boolean enabled = (((IModelTableModel) m_table.getModel()).getIndexOf(INSTANCE_ALL) < 0);
		
		// Remove needs a selection. Add-all is enabled only while the "*" row is absent.
		m_removeAction.setEnabled(m_table.getSelectedRowCount() > 0);
		m_enableAction.setEnabled(enabled);
	}

	/**
	 * Add a single pattern into the table
	 * @param pattern pattern to be added
	 */
	public void addPattern(String pattern) {
		addPattern(new String[] { pattern });
	}
	
	/**
	 * Add patterns into the table
	 * @param patterns patterns to be added
	 */
	public void addPattern(String[] patterns) {
		IModelTableModel model = (IModelTableModel) m_table.getModel();
		
		if (patterns != null) {
			for (int i = 0; i < patterns.length; ++i) {
				if (patterns[i] != null) {
					// Input is trimmed before the duplicate check. For example, " * " becomes
					// INSTANCE_ALL and is not added a second time.
					String pattern = patterns[i].trim();
					
					// check symbol
					if (pattern.equals("*"))
						pattern = INSTANCE_ALL;
					
					// add this pattern if it does not already exist
					if (model.findCell(0, 0, pattern) < 0)
						model.addRow(pattern);
				}
			}
		}
	}
	
	/**
	 * Remove patterns
	 */
	private void removePatterns() {
		// The selected row indices are view indices, but they are passed straight to the model.
		// This assumes the table is neither sorted nor filtered.
		int[] rows = m_table.getSelectedRows();
		
		// get anchor
		int anchor = -1;
		
		if (rows.length > 0) {
			int min = Integer.MAX_VALUE;
			
			for (int i = 0; i < rows.length; ++i)
				if (rows[i] < min)
					min = rows[i];
	
			// After deletion, the lowest selected index is kept as the new selection, capped at
			// the old last row minus one. For example, with 5 rows and rows 3 and 4 selected, the
			// anchor becomes 3, which is the new last row.
			anchor = Math.min(min, m_table.getRowCount() - 2);
		}
		
		// delete rows
		IModelTableModel model = (IModelTableModel) m_table.getModel();
		
		// Rows are deleted from the highest index down so that earlier deletions do not shift the
		// indices still waiting to be deleted.
		for (int i = rows.length - 1; i >= 0; --i)
			model.deleteRow(rows[i]);
	
		// reset anchor
		if (anchor >= 0 && anchor < m_table.getRowCount())
			m_table.setRowSelectionInterval(anchor, anchor);
	}
	
	/**
	 * Apply pattern changes
	 */
	private void applyPatternChanges() {
		// initialize
		List list = ((IModelTableModel) m_table.getModel()).getContents();
		
		// check * symbol
		if (list.size() > 0 && list.contains(INSTANCE_ALL)) {
			// The display label is turned back into "*" so it compares equal to the entries in
			// m_enabledPatterns.
			list.remove(INSTANCE_ALL);
			list.add("*");
		}
		
		// initialize patterns to be enabled and disabled
		Object[] newPatterns = list.toArray();
		HashSet patterns = new HashSet();
		
		// list existing enabled instance patterns
		for (int i = 0; i < m_enabledPatterns.length; ++i)
			patterns.add(m_enabledPatterns[i]);
		
		// find enabled
		ArrayList enabled = new ArrayList();

		// Patterns in the table but not in the original set are enabled. Patterns in the original
		// set but not in the table are disabled. Unchanged patterns are not sent at all.
		for (int i = 0; i < newPatterns.length; ++i)
			if (!patterns.contains(newPatterns[i]))
				enabled.add(newPatterns[i]);
		
		// find disabled
		ArrayList disabled = new ArrayList();
		
		patterns.clear();
		
		for (int i = 0; i < newPatterns.length; ++i)
			patterns.add(newPatterns[i]);
		
		for (int i = 0; i < m_enabledPatterns.length; ++i)
			if (!patterns.contains(m_enabledPatterns[i]))
				disabled.add(m_enabledPatterns[i]);
		
		// apply enabled and disabled
		try {
			// Enabling runs before disabling. If enabling throws, disabling is skipped, and the
			// error is reported rather than thrown, so the dialog still closes.
			if (enabled.size() > 0)
				m_model.enableInstancePatterns(m_parentNode, enabled);
			
			if (disabled.size() > 0)
				m_model.disableInstancePatterns(m_parentNode, disabled);
		}
		catch (Throwable t) {
			MgmtConsole.getMgmtConsole().notifyMessage(
					3,
					"Failed to enable/disable instance(s)",
					t, true);
		}
	}
		
	/**
	 * All instances add action
	 */
	private class AllInstancesAction extends BasicGuiAction {
		
		/**
		 * Constructor
		 */
		public AllInstancesAction() {
			super("InstanceEnablementSheet.add-all");
		}
	
		/**
		 * @see com.bradetec.ma.gui.util.BasicGuiAction#actionPerformed(java.awt.event.ActionEvent)
		 */
		public void actionPerformed(ActionEvent e) {
			addPattern("*");
		}
	}
	
	/**
	 * Remove action
	 */
	private class RemoveAction extends BasicGuiAction {
		
		/**
		 * Constructor
		 */
		public RemoveAction() {
			super("InstanceEnablementSheet.remove");
		}
		
		/**
		 * @see com.bradetec.ma.gui.util.BasicGuiAction#actionPerformed(java.awt.event.ActionEvent)
		 */
		public void actionPerformed(ActionEvent e) {
			removePatterns();
		}
	}

	/**
	 * Pick instances action
	 */
	private class PickInstancesAction extends BasicGuiAction {
		
		/**
		 * Constructor
		 */
		public PickInstancesAction() {
			super("InstanceEnablementSheet.add");
		}
		
		/**
		 * @see com.bradetec.ma.gui.util.BasicGuiAction#actionPerformed(java.awt.event.ActionEvent)
		 */
		public void actionPerformed(ActionEvent e) {
			try {
				InstancePickSheet sheet = new InstancePickSheet(InstanceEnablementSheet.this);
				sheet.setVisible(true);
			}
			catch (Throwable ex) {
				MgmtConsole.getMgmtConsole().notifyMessage(
						3,
						"Failed to get/pick instance",
						ex, true);
			}
		}
	}
	
	/**
	 * OK action
	 */
	class OKAction extends BasicGuiAction {
		
		/**
		 * Constructor
		 */
		public OKAction() {
			super("dialog.ok", getDefaultOKAction());
		}
		
		/**
		 * @see com.bradetec.ma.gui.util.BasicGuiAction#actionPerformed(java.awt.event.ActionEvent)
		 */
		public void actionPerformed(ActionEvent e) {
			applyPatternChanges();
			
			// Changes are applied before the default OK handling runs.
			super.actionPerformed(e);
		}
	}
}
