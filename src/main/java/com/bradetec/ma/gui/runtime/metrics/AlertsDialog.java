package com.bradetec.ma.gui.runtime.metrics;

import com.bradetec.ma.gui.MgmtConsole;
import com.bradetec.ma.gui.runtime.metrics.model.AlertsModel;
import com.bradetec.ma.gui.runtime.metrics.model.IAlertsProvider;
import com.bradetec.ma.gui.runtime.metrics.model.MetricsModel;
import com.bradetec.ma.gui.runtime.util.AbstractNode;
import com.bradetec.ma.gui.table.IModelTableModel;
import com.bradetec.ma.gui.table.RowTableColumn;
import com.bradetec.ma.gui.util.BasicAction;
import com.bradetec.ma.gui.util.BasicGuiAction;
import com.bradetec.ma.gui.util.ExtendedJScrollPane;
import com.bradetec.ma.gui.util.JButtonPanel;
import com.bradetec.ma.gui.util.JMADialog;
import com.bradetec.ma.gui.util.JPartitionPanel;
import com.bradetec.ma.gui.util.JRowTable;
import com.bradetec.mf.common.metrics.IMetricInfo;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Alerts sheet: lists the high and low threshold alerts of a metric node and applies the added
 * and removed thresholds to the model on OK.
 */
final class AlertsDialog extends JMADialog {

	private MetricsModel m_model;
	private AbstractNode m_node;
	/**
	 * Stays null when the metric does not support that threshold kind; every use checks for null.
	 */
	private ThresholdPanel m_highPanel = null;
	private ThresholdPanel m_lowPanel = null;

	/**
	 * Constructor
	 * @param parent parent dialog
	 * @param model metrics model
	 * @param node a node that provides alerts (metric, instance parent or instance)
	 */
	public AlertsDialog(JMADialog parent, MetricsModel model, AbstractNode node) {
		super(parent, "metrics.alerts");

		m_model = model;
		m_node = node;
	}

	/**
	 * Initialize
	 */
	public void maInitialize() {
		// An instance takes the threshold kinds of its metric, which its parent holds.
		Object userObject = m_node.getUserObject() instanceof IMetricInfo ? m_node.getUserObject()
				: ((AbstractNode) m_node.getParent()).getUserObject();
		// This cast fails if neither the node nor its parent holds an IMetricInfo.
		IMetricInfo info = (IMetricInfo) userObject;
		// The node must implement IAlertsProvider; nothing checks this before the cast.
		AlertsModel alerts = ((IAlertsProvider) m_node).getAlertsModel();

		JPanel panel = new JPartitionPanel(false, "r,r", null);
		panel.setBorder(((JPartitionPanel) panel).getPreferredBorder());

		// only the threshold kinds the metric supports are offered
		if (info.supportsHighThresholdAlerts())
			panel.add(m_highPanel = new ThresholdPanel("High Thresholds", alerts.getHighThresholdValues()));
		// A metric supporting neither kind shows an empty panel, and OK then applies nothing.
		if (info.supportsLowThresholdAlerts())
			panel.add(m_lowPanel = new ThresholdPanel("Low Thresholds", alerts.getLowThresholdValues()));

		JPanel outer = new JPartitionPanel(true, "p,r", null);
		outer.add(new JLabel("Alerts of \"" + m_node.getDescription() + "\":"));
		outer.add(panel);
		getContentPane().add(outer);
	}

	/**
	 * Cleanup
	 */
	public void maCleanup() {
		// Only the panels that were actually built are cleaned up.
		if (m_highPanel != null)
			m_highPanel.m_table.cleanup();
		if (m_lowPanel != null)
			m_lowPanel.m_table.cleanup();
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
	 * Apply the added and removed thresholds
	 */
	private void applyAlertChanges() {
		// A missing panel counts as no change, so the length checks below skip it.
		Long[] noValues = new Long[0];
		Long[] addedHigh = (m_highPanel == null) ? noValues : m_highPanel.getAdded();
		Long[] addedLow = (m_lowPanel == null) ? noValues : m_lowPanel.getAdded();
		Long[] removedHigh = (m_highPanel == null) ? noValues : m_highPanel.getRemoved();
		Long[] removedLow = (m_lowPanel == null) ? noValues : m_lowPanel.getRemoved();

		try {
			// As with instance patterns, a failed enable skips the disable and is only reported.
			if (addedHigh.length + addedLow.length > 0)
				m_model.enableAlerts(m_node, addedHigh, addedLow);

			// Nothing is sent to the model when no thresholds were removed.
			if (removedHigh.length + removedLow.length > 0)
				m_model.disableAlerts(m_node, removedHigh, removedLow);
		}
		catch (Throwable t) {
			// The error is only reported; OKAction still goes on to close the dialog afterwards.
			MgmtConsole.getMgmtConsole().notifyMessage(
					3,
					"Failed to enable/disable alert(s)",
					t, true);
		}
	}

	/**
	 * Table of the thresholds of one kind, with add and remove buttons
	 */
	private class ThresholdPanel extends JPartitionPanel {

		private List m_original;
		private JRowTable m_table;
		/**
		 * Created before the constructor body runs, so the selection listener below can use it.
		 */
		private BasicAction m_removeAction = new RemoveAction(this);

		ThresholdPanel(String title, List thresholds) {
			super(true, "r,p", null);
			// The list is kept, not copied. getAdded and getRemoved compare the table against it,
			// so it must not change while the dialog is open.
			m_original = thresholds;

			m_table = new JRowTable(new RowTableColumn[] {
					new RowTableColumn(0, title, 100)
			}, AlertsDialog.class.getName() + "." + title);

			// The rows hold the same objects as m_original, so the equals-based differences start
			// out empty.
			for (int i = 0; i < thresholds.size(); ++i)
				((IModelTableModel) m_table.getModel()).addRow(thresholds.get(i));

			m_table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
				public void valueChanged(ListSelectionEvent e) {
					m_removeAction.setEnabled(m_table.getSelectedRowCount() > 0);
				}
			});
			// Starts disabled because no row is selected yet.
			m_removeAction.setEnabled(false);

			JButtonPanel buttons = new JButtonPanel(false, 5, 0, 0);
			buttons.addButton(new AddAction(this));
			buttons.addButton(m_removeAction);

			add(new ExtendedJScrollPane(m_table));
			add(buttons);
		}

		/**
		 * Asks for a threshold and adds it unless it is listed already
		 */
		void addThreshold() {
			String text = JOptionPane.showInputDialog(AlertsDialog.this, "Threshold value:");
			// Cancel returns null; blank input is ignored without a message.
			if (text == null || text.trim().length() == 0)
				return;

			Long value;
			try {
				// A sign is accepted, e.g. "-5"; a value outside the long range also throws
				// NumberFormatException.
				value = Long.valueOf(text.trim());
			}
			catch (NumberFormatException e) {
				JOptionPane.showMessageDialog(AlertsDialog.this, "\"" + text.trim() + "\" is not a whole number.",
						getTitle(), JOptionPane.ERROR_MESSAGE);
				return;
			}

			IModelTableModel model = (IModelTableModel) m_table.getModel();
			// Duplicates are dropped. Long.equals compares values, so "007" and "7" count as the
			// same threshold.
			if (!model.getContents().contains(value))
				model.addRow(value);
		}

		/**
		 * Rows are deleted from the highest index down, so earlier deletions do not shift the rest
		 */
		void removeThresholds() {
			int[] rows = m_table.getSelectedRows();
			for (int i = rows.length - 1; i >= 0; --i)
				((IModelTableModel) m_table.getModel()).deleteRow(rows[i]);
		}

		Long[] getAdded() {
			// A value that was removed and then added again appears in neither difference.
			return difference(((IModelTableModel) m_table.getModel()).getContents(), m_original);
		}

		Long[] getRemoved() {
			return difference(m_original, ((IModelTableModel) m_table.getModel()).getContents());
		}

		private Long[] difference(List from, List minus) {
			// Keeps the order of 'from'; a value repeated in 'from' is copied each time.
			ArrayList result = new ArrayList();
			for (int i = 0; i < from.size(); ++i)
				if (!minus.contains(from.get(i)))
					result.add(from.get(i));
			// toArray throws ArrayStoreException if either list holds anything other than Long.
			return (Long[]) result.toArray(new Long[result.size()]);
		}
	}

	/**
	 * Add threshold action
	 */
	private static class AddAction extends BasicGuiAction {
		private final ThresholdPanel m_panel;

		public AddAction(ThresholdPanel panel) {
			super("AlertsDialog.add");
			m_panel = panel;
		}

		public void actionPerformed(ActionEvent e) {
			m_panel.addThreshold();
		}
	}

	/**
	 * Remove threshold action
	 */
	private static class RemoveAction extends BasicGuiAction {
		private final ThresholdPanel m_panel;

		public RemoveAction(ThresholdPanel panel) {
			super("AlertsDialog.remove");
			m_panel = panel;
		}

		public void actionPerformed(ActionEvent e) {
			m_panel.removeThresholds();
		}
	}

	/**
	 * OK action
	 */
	class OKAction extends BasicGuiAction {

		public OKAction() {
			// Changes are applied before the default OK behaviour, which runs in
			// super.actionPerformed.
			super("dialog.ok", getDefaultOKAction());
		}

		public void actionPerformed(ActionEvent e) {
			applyAlertChanges();

			// Runs even when applying failed, because applyAlertChanges reports errors and
			// swallows them.
			super.actionPerformed(e);
		}
	}
}
