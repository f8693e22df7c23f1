/*
 * Dialog opened from InstanceEnablementSheet that lets the user add instance patterns in one of
 * three modes: every instance ("*"), a typed pattern, or rows picked from a table of the instances
 * that currently exist. The table is filled from the parent sheet's getInstances(), with names
 * starting with SYSTEM_INSTANCE hidden unless the checkbox is ticked. Radio changes, focus, typing
 * and table selection all call enableButtons, so OK is enabled only when the chosen mode has
 * input. On OK the chosen patterns go to the parent's addPattern, and then the default OK
 * behaviour runs.
 */
package com.bradetec.ma.gui.runtime.metrics;

import com.bradetec.ma.gui.table.IModelTableModel;
import com.bradetec.ma.gui.table.RowTableColumn;
import com.bradetec.ma.gui.util.BasicGuiAction;
import com.bradetec.ma.gui.util.ExtendedJScrollPane;
import com.bradetec.ma.gui.util.JButtonPanel;
import com.bradetec.ma.gui.util.JMADialog;
import com.bradetec.ma.gui.util.JPartitionPanel;
import com.bradetec.ma.gui.util.JRowTable;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Enable instance sheet
 */
final class InstancePickSheet extends JMADialog {
	
	/**
	 * Lowercase prefix compared against each instance name after toLowerCase, so "SonicMQ.x" and
	 * "sonicmq.x" are both treated as system instances.
	 */
	private static final String SYSTEM_INSTANCE = "sonicmq.";

	private JRowTable m_table;
	private JTextField m_tfPattern = new JTextField();	
	JRadioButton m_btnPattern = new JRadioButton("<html>By defining a pattern that matches one or more instances</html>");
	private JRadioButton m_btnAll = new JRadioButton("<html>Enable all instance metrics of this type</html>");
	JRadioButton m_btnInstance = new JRadioButton("<html>Pick instance(s) that currently exist on the component...</html>");
	private JCheckBox m_showSystem = new JCheckBox("<html>Show System Instance Metrics<html>");
	
	/**
	 * Constructor
	 * @param parent parent dialog
	 */
	public InstancePickSheet(JMADialog parent) {
		super(parent, "metrics.instance.pick");
	}
	
	/**
	 * Get parent dialog
	 * @return parent dialog
	 */
	private InstanceEnablementSheet getEnablementSheet() {
		// The cast holds only when the dialog was built with an InstanceEnablementSheet as its
		// parent; both the instance list and the place where picked patterns are added are reached
		// through this.
		return (InstanceEnablementSheet) getParent();
	}
	
	/**
	 * Initialize
	 */
	public void maInitialize() {
		// add main panel
		getContentPane().add(makePanel());
		
		// refresh instances
		refreshInstances();
	}
	
	
	/**
	 * Cleanup
	 */
	public void maCleanup() {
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
	 * Refresh instances
	 */
	private void refreshInstances() {
		// get parent dialog
		InstanceEnablementSheet sheet = getEnablementSheet();
		
		// get available instances
		String[] instances = sheet.getInstances();
		// The table is cleared and reloaded on every refresh, so any earlier row selection is lost
		// and OK may become disabled in instance mode.
		IModelTableModel model = (IModelTableModel) m_table.getModel();
		
		// list this into the table
		model.clear();
		
		// With the checkbox off, instances ["sonicmq.conn", "Queue1"] list only "Queue1"; with it
		// on, both rows appear.
		for (int i = 0; i < instances.length; ++i) {
			String instance = instances[i];
			boolean show = true;
			
			// skip system instances
			if (!m_showSystem.isSelected() && instance.toLowerCase().startsWith(SYSTEM_INSTANCE))
				show = false;
			
			// list it
			if (show)
				model.addRow(instance);
		}
	}
	
	/**
	 * Make panel
	 * @return panel
	 */
	private JPanel makePanel() {
		// initialize
		JPanel panel;
		
		// create button group
		ButtonGroup group = new ButtonGroup();
		
		// The group makes the three modes mutually exclusive, which enableButtons and OKAction
		// rely on by testing them one after another.
		group.add(m_btnAll);
		group.add(m_btnPattern);
		group.add(m_btnInstance);
		
		// align radio button text to the top
		m_btnAll.setVerticalTextPosition(SwingConstants.TOP);
		m_btnPattern.setVerticalTextPosition(SwingConstants.TOP);
		m_btnInstance.setVerticalTextPosition(SwingConstants.TOP);
		
		// initialize table
		m_table = new JRowTable(new RowTableColumn[] {
				new RowTableColumn(0, "Instance Name", 100)
		}, getClass().getName());
		
		// build upper panel
		panel = new JPartitionPanel(true, "p,p,p,r", null, 5, 5, 5);
		
		panel.setBorder(((JPartitionPanel) panel).getPreferredBorder());
		panel.add(new JLabel("Add an instance:"));
		panel.add(makeAllPanel());
		panel.add(makePatternPanel());
		panel.add(makeInstancePanel());
		
		// add listeners
		m_tfPattern.addFocusListener(new FocusAdapter() {
			// Focusing the text field switches to pattern mode, so the field's contents decide at
			// once whether OK is enabled.
			public void focusGained(FocusEvent e) {
				m_btnPattern.setSelected(true);
				enableButtons();
			}
		});

		// Clicking into the table likewise switches to instance mode, so OK then depends on
		// whether a row is selected.
		m_table.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent e) {
				m_btnInstance.setSelected(true);
				enableButtons();
			}
		});

		ChangeListener listener = new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				enableButtons();
			}
		};
		
		m_btnPattern.addChangeListener(listener);
		m_btnAll.addChangeListener(listener);
		// The all mode is the default; its listener is already attached, so this change also runs
		// enableButtons.
		m_btnAll.setSelected(true);
		m_btnInstance.addChangeListener(listener);
		
		m_tfPattern.getDocument().addDocumentListener(new DocumentListener() {
			public void changedUpdate(DocumentEvent e) {
				enableButtons();
			}
			public void insertUpdate(DocumentEvent e) {
				enableButtons();
			}
			public void removeUpdate(DocumentEvent e) {
				enableButtons();
			}
		});
		
		// add selection listener
		m_table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				enableButtons();
			}
		});
		
		// respond to double-click on the table
		m_table.addMouseListener(new MouseAdapter() {
			// Going through the button's doClick means a double-click only adds patterns when OK
			// is enabled and a row is selected.
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2)
					getOKButton().doClick();
			}
		});

		return panel;
	}
	
	/**
	 * Make "All instances" panel
	 * @return "All instances" panel
	 */
	private JPanel makeAllPanel() {
		// initialize
		JPartitionPanel inner = new JPartitionPanel(false, "r", null, 0, 0, 0);
		
		// add radio button
		inner.add(m_btnAll);
		
		return inner;
	}

	/**
	 * Make pattern panel
	 * @return pattern panel
	 */
	private JPanel makePatternPanel() {
		// initialize
		JPartitionPanel outer = new JPartitionPanel(true, "r,r", null, 0, 0, 0);
		JPartitionPanel inner = new JPartitionPanel(false, "p,p,r", null);
		
		// add components
		inner.add(new JLabel());
		inner.add(new JLabel());
		inner.add(new JLabel("e.g. Sample*"));
		inner.add(new JPanel());
		inner.add(new JLabel("Pattern: "));
		inner.add(m_tfPattern);
		
		outer.add(m_btnPattern);
		outer.add(inner);
		
		return outer;
	}

	/**
	 * Make instance panel
	 * @return instance panel
	 */
	private JPanel makeInstancePanel() {
		// initialize
		JPanel inner;
		JPartitionPanel outer = new JPartitionPanel(true, "p,r", null);
		JPartitionPanel left = new JPartitionPanel(true, "r,p", null, 5, 0, 0);
		
		// refresh button
		JButton refresh = new JButton("Refresh");
		
		refresh.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				refreshInstances();
			}
		});
		
		// show system instances checkbox
		m_showSystem.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				// initialize
				IModelTableModel model = (IModelTableModel) m_table.getModel();
				
				// change behavior depending on whether the checkbox is checked
				if (e.getStateChange() == ItemEvent.DESELECTED) {
					// Rows are walked from the end so that deleting one does not shift the indices
					// of rows still to be checked.
					for (int i = model.getRowCount() - 1; i >= 0; --i) {
						String instance = (String) model.getRowModel(i);
						
						// remove system instance
						if (instance.toLowerCase().startsWith(SYSTEM_INSTANCE))
							model.deleteRow(i);
					}
				}
				else {
					// Ticking the box fetches the instance list again and appends any name not
					// already listed, so rows already shown stay where they are and new ones are
					// added after them.
					String[] instances = getEnablementSheet().getInstances();
					
					for (int i = 0; i < instances.length; ++i)
						if (model.getIndexOf(instances[i]) < 0)
							model.addRow(instances[i]);
				}
			}
		});

		// make inner panel
		inner = new JPartitionPanel(false, "p,p,r", null, 5, 0, 0);
		
		// add components
		inner.add(JPartitionPanel.merge("p,r", true, 0, 0, 0, new Component[] {
				refresh
		}));
		inner.add(new JPanel());
		inner.add(m_showSystem);
		
		// add components
		left.add(new ExtendedJScrollPane(m_table));
		left.add(inner);
		
		inner = new JPartitionPanel(false, "p,r", null, 5, 0, 0);
		inner.add(new JPanel());
		inner.add(left);
		
		outer.add(m_btnInstance);
		outer.add(inner);
		
		return outer;
	}

	/**
	 * Enable buttons
	 */
	void enableButtons() {
		boolean enabled = false;
		
		// Pattern mode needs non-blank text (spaces alone do not count), all mode is always valid,
		// and instance mode needs at least one selected row.
		if (m_btnPattern.isSelected())
			enabled = m_tfPattern.getText().trim().length() > 0;
		else if (m_btnAll.isSelected())
			enabled = true;
		else if (m_btnInstance.isSelected()) 
			enabled = m_table.getSelectedRow() != -1;
		
		getOKButton().setEnabled(enabled);
	}
	
	/**
	 * Get OK button
	 * @return OK button
	 */
	JButton getOKButton() {
		return ((JButtonPanel) getButtonPanel()).getButton("dialog.ok");
	}
	
	/**
	 * OK action
	 */
	private class OKAction extends BasicGuiAction {
		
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
			// initialize
			String[] patterns = null;
			
			// depending on the selection
			if (m_btnPattern.isSelected())
				patterns = new String[] { m_tfPattern.getText().trim() };
			else if (m_btnAll.isSelected())
				patterns = new String[] { "*" };
			else if (m_btnInstance.isSelected()) {
				IModelTableModel model = (IModelTableModel) m_table.getModel();
				// Every selected row becomes its own pattern, so a multi-row selection adds
				// several instances in one step.
				int[] rows = m_table.getSelectedRows();
				
				ArrayList list = new ArrayList();
				
				for (int i = 0; i < rows.length; ++i)
					list.add(model.getRowModel(rows[i]));
				
				// If no rows are selected the array is empty, and the parent's addPattern then
				// adds nothing.
				patterns = (String[]) list.toArray(new String[list.size()]);
			}
			
			// enable this selection
			if (patterns != null)
				getEnablementSheet().addPattern(patterns);
			
			// fire event
			super.actionPerformed(e);
		}
	}
}
