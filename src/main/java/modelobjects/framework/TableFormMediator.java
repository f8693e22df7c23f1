/*
 * Keeps a JTable's row selection and an EditFormManager's form in step. A single selected row
 * makes the manager edit that row's model object, while edit, create and delete events from the
 * manager refresh the table and are passed on to this mediator's own listeners. Property changes
 * from the manager record whether unapplied edits exist, which decides whether deleting is
 * enabled. The shared field rowModelInForm holds the row model the form is showing, and
 * revertTableSelection uses it to restore the selection when a switch is refused. The table's
 * model must be a ModelListTableModel, because the constructor casts it.
 */
package modelobjects.framework;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyVetoException;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.FocusManager;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import modelobjects.framework.model.ModelObjectAdapter;
import modelobjects.util.swing.ModelListTableModel;
import modelobjects.util.swing.RelayAction;

/**
 * Mediates between a JTable and an EditFormManager.
 * Responsible for causing changes in the manager to be visible in the table
 * and vice versa - ie. causing a form associated with the manager (if any) to
 * edit the model object corresponding to the selected row in the table.
 */
public class TableFormMediator
	implements ModelEditListener, ListSelectionListener, PropertyChangeListener
{
	private JTable table;
	private ModelListTableModel tableModel;
	private EditFormManager formManager;
	private Object rowModelInForm;
	private Action deleteRowAction;
	private RelayAction newInstanceAction;
	private boolean hasPendingEdits;

	private ModelEditEventSupport modelEditEventSupport;
	private ModelEditFailureSupport modelEditFailureSupport;

	public TableFormMediator(JTable table, EditFormManager formManager)
	{
		this.table = table;
		// Throws ClassCastException when the table was built with any other kind of model.
		this.tableModel = (ModelListTableModel) table.getModel();
		this.formManager = formManager;
		this.modelEditEventSupport = new ModelEditEventSupport(this);
		this.modelEditFailureSupport = new ModelEditFailureSupport(this);
		formManager.addModelEditListener(this);
		table.getSelectionModel().addListSelectionListener(this);
		formManager.addPropertyChangeListener(this);

		// Clearing the selection first triggers valueChanged, which resets rowModelInForm and
		// blanks the form before the manager's own new-instance action runs; focus is moved later
		// so that it happens after the form has been set up.
		newInstanceAction = new RelayAction(formManager.getNewInstanceAction()) {
			public void actionPerformed(ActionEvent e) {
				table.clearSelection();
				super.actionPerformed(e);
				SwingUtilities.invokeLater(new FocusOnForm());
			}
		};
		deleteRowAction = new DeleteRowAction();
		// Must run after deleteRowAction is assigned, because enableActions uses it.
		enableActions();
	}

	public void addModelEditListener(ModelEditListener listener)
	{
		modelEditEventSupport.addModelEditListener(listener);
	}

	public void removeModelEditListener(ModelEditListener listener)
	{
		modelEditEventSupport.removeModelEditListener(listener);
	}

	public void addModelEditFailureListener(ModelEditFailureListener listener)
	{
		modelEditFailureSupport.addModelEditFailureListener(listener);
	}

	public void removeModelEditFailureListener(ModelEditFailureListener listener)
	{
		modelEditFailureSupport.removeModelEditFailureListener(listener);
	}
	
	public Action getDeleteRowAction()
	{
		return deleteRowAction;
	}

	public Action getNewInstanceAction()
	{
		return newInstanceAction;
	}

	/**
	 * Returns false here, so any row switch with unapplied changes is refused and the selection is
	 * reverted; an override that returns true lets the switch go ahead.
	 */
	protected boolean handleUnappliedChanges()
	{
		System.out.println("Apply or reset changes first!");
		return false;
	}

	/**
	 * Puts the selection back on the row whose model the form is editing, or clears it when the
	 * form holds none.
	 */
	protected void revertTableSelection()
	{
		if (rowModelInForm != null) {
			int index = tableModel.getIndexOf(rowModelInForm);
			table.setRowSelectionInterval(index, index);
		} else {
			table.clearSelection();
		}
	}

	/**
	 * Approves every deletion; an override can ask the user first.
	 */
	public boolean confirmDelete(Object modelObject)
	{
		return true;
	}

	public void valueChanged(ListSelectionEvent e)
	{
		// Ignores the intermediate events of a drag, so the form switches only once the selection
		// settles.
		if (e.getValueIsAdjusting() || table.getSelectionModel().getValueIsAdjusting()) {
			return;
		}
		try {
			// With zero or several rows selected, the form is told to edit null under its current
			// edit type.
			if (table.getSelectedRowCount() != 1) {
				rowModelInForm = null;
				EditForm form = formManager.getActiveEditForm();
				if (form != null) {
					formManager.editModelObject(null, form.getEditTypeKey());
				}
			} else {
				int row = table.getSelectedRow();
				if ((row >= 0) && (row < tableModel.getRowCount())) {
					Object rowModel = tableModel.getRowModel(row);
					// Reselecting the row the form already shows, for example after
					// revertTableSelection, does nothing; this return also skips enableActions at
					// the end.
					if (rowModel == rowModelInForm) {
						return;
					} else if (formManager.hasUnappliedChanges() && (handleUnappliedChanges() == false)) {
						revertTableSelection();
					} else {
						Object editTypeKey = formManager.getEditTypeKey(rowModel);
						formManager.editModelObject(rowModel, editTypeKey);
						// Set only once the form shows the row, so a refused switch reverts to the old one.
						rowModelInForm = rowModel;
					}
				}
			}
		} catch (PropertyVetoException pve) {
			// A veto or conversion failure leaves rowModelInForm unchanged, so the previous row is
			// selected again.
			revertTableSelection();
		} catch (ViewValueConversionException vve) {
			revertTableSelection();
		}
		enableActions();
	}

	public void modelEdited(ModelEditEvent mee)
	{
		if (mee.getObjectWasNew()) {
			modelCreated(mee);
		} else {
			// Assumes the edited object is the row that is currently selected.
			int rowEdited = table.getSelectedRow();
			tableModel.rowChanged(rowEdited);
			modelEditEventSupport.fireModelEdited(mee);
		}
	}

	public void modelCreated(ModelEditEvent mee)
	{
		Object modelObject = mee.getModelObject();
		int index = tableModel.getIndexOf(modelObject);
		if (index < 0) {
			// A new object is inserted at its sorted position; an object already in the list only
			// has its row refreshed.
			tableModel.insertRowMaintainSort(modelObject);
		} else {
			tableModel.rowChanged(index);
		}
		// Looked up again because inserting the row changes its index; selecting it goes through
		// valueChanged like a user selection.
		index = tableModel.getIndexOf(modelObject);
		table.setRowSelectionInterval(index, index);
		modelEditEventSupport.fireModelCreated(mee);
	}

	public void modelDeleted(ModelEditEvent mee)
	{
		modelEditEventSupport.fireModelDeleted(mee);
	}

	public void modelEditFailed(ModelEditFailureEvent e)
	{
		modelEditFailureSupport.fireModelEditFailure(e);
	}

	public void propertyChange(PropertyChangeEvent e)
	{
		if (e.getSource() == formManager) {
			hasPendingEdits = formManager.hasUnappliedChanges();
			enableActions();
		}
	}

	void enableActions()
	{
		int selRows = table.getSelectedRowCount();
		// Delete is enabled only when exactly one row is selected and the form has no unapplied
		// edits.
		deleteRowAction.setEnabled(selRows == 1 && !hasPendingEdits);
	}

  class DeleteRowAction extends AbstractAction
  {
    public DeleteRowAction() {
	    super("Delete...");
    }

    public void actionPerformed(ActionEvent evt)
    {
      if (table.getSelectedRowCount() == 1) {
	      int row = table.getSelectedRow();
	      Object modelToDelete = tableModel.getRowModel(row);
	      if (confirmDelete(modelToDelete)) {
		      try {
			      // first delete the model, and if that succeeds, then delete the row
	      		ModelObjectAdapter adapter = formManager.getModelObjectAdapter();
	      		// Validation and propagation run only when the form is editing this same object;
	      		// otherwise only the listeners are told.
	      		if ((adapter != null) && (adapter.getModelObject() == modelToDelete)) {
	      			adapter.validateModelDeletion();
	      			adapter.propagateModelDeletion();
	      		}
	      		// call the listeners (5 is the deletion event type)
	      		modelEditEventSupport.fireModelDeleted(5,
	      			modelToDelete, false);
	          // Clearing the selection fires valueChanged, which resets rowModelInForm before the
	          // row is removed.
	          table.clearSelection();
	          tableModel.deleteRow(row);
	          int newRowCount = tableModel.getRowCount();
	          // Selects the row that moves into the deleted slot, or the new last row; deleting
	          // row 2 of 3 leaves 2 rows, so row 1 is selected, and deleting the only row leaves
	          // nothing selected.
	          if (newRowCount > row) {
	            table.setRowSelectionInterval(row, row);
	          } else if (newRowCount > 0) {
	            table.setRowSelectionInterval(row-1, row-1);
	          }
		      } catch (Exception e) {
		      	// An exception from validation or propagation is thrown before the table changes,
		      	// so the row stays and the failure goes to the failure listeners.
		      	modelEditFailureSupport.fireModelEditFailure(modelToDelete, e);
		      }
	      }
	      enableActions();
      }
   }
  }

	/**
	 * Moves focus to the component after the active form's component; it assumes an edit form is
	 * active when it runs.
	 */
	class FocusOnForm implements Runnable {
		public void run() {
			Component c = formManager.getActiveEditForm().getFormComponent();
			FocusManager.getCurrentManager().focusNextComponent(c);
		}
	}
}
