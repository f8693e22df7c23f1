package modelobjects.util.swing;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTable;

/**
 * A MouseListener that sorts table rows by the clicked column when the
 * headings are clicked.
 */
public class TableSorter extends MouseAdapter {
	private JTable table;
	private boolean popupTrigger;

	/**
	 * Constructs a TableSorter for the specified table.
	 */
	public TableSorter(final JTable table) {
		// The table must use an IModelTableModel by the time a header click arrives.
		this.table = table;
	}

	/**
	 * Records whether this event is considered to be a popup trigger.
	 */
	@Override
    public void mousePressed(final MouseEvent e) {
		// Stored so mouseClicked can skip the sort for clicks that began as popup triggers.
		// Platforms differ on whether press or release reports the trigger.
		popupTrigger = e.isPopupTrigger();
	}

	/**
	 * Records whether this event is considered to be a popup trigger.
	 */
	@Override
    public void mouseReleased(final MouseEvent e) {
		popupTrigger = e.isPopupTrigger();
	}

	/**
	 * Sorts the table's model whenever a single click occurs on a
	 * column heading.  Other mouse events have no effect on the
	 * table rows.  In addition, popup triggers do not cause the
	 * sort to occur.
	 * <p>
	 * The selected row objects are recorded before sorting and
	 * selected again after sorting.
	 *
	 * @throws ClassCastException if the table model is not
	 * a kind of IModelTableModel.
	 */
	@Override
    public void mouseClicked(final MouseEvent e) {
		// A double click or a popup trigger never sorts the rows.
		if (popupTrigger || e.getClickCount() != 1) {
			return;
		}
		//one single click on a column heading:  sort the model
		final IModelTableModel tableModel = (IModelTableModel)table.getModel();
		// The result is a view index, which can differ from the model index once columns have been
		// moved.
		final int col = table.getColumnModel().getColumnIndexAtX(e.getX());
		final int colModelIdx = table.convertColumnIndexToModel(col);
		if (colModelIdx != -1) {
			// Row objects are saved before sorting because row indices change when the model is
			// sorted.
			final Object[] selection = getSelectedObjects(tableModel);
			try {
				// Marks the selection as adjusting so listeners see one change instead of one per
				// restored row. The finally block always clears the flag.
				table.getSelectionModel().setValueIsAdjusting(true);
				table.clearSelection();
				tableModel.sortByColumn(colModelIdx);
				restoreObjectSelection(selection, tableModel);
			} finally {
				table.getSelectionModel().setValueIsAdjusting(false);
			}
			table.getTableHeader().repaint();
		}
	}
	/**
	 * Gets the row objects for the table's selected rows.
	 */
	protected Object[] getSelectedObjects(final IModelTableModel tableModel) {
		final int[] selectedRows = table.getSelectedRows();
		final int numRows = selectedRows.length;
		final Object[] selectedObjects = new Object[numRows];
		for (int i = 0; i < numRows; i++) {
			selectedObjects[i] = tableModel.getRowModel(selectedRows[i]);
		}
		return selectedObjects;
	}
	/**
	 * Restores the selected model objects after they've been sorted.
	 */
	protected void restoreObjectSelection(final Object[] selectedObjects, final IModelTableModel tableModel) {
		for (final Object item : selectedObjects) {
			// Rows whose objects are no longer in the model are skipped.
			final int restoredRowIdx = item == null ? -1 : tableModel.getIndexOf(item);
			if (restoredRowIdx >= 0) {
				table.getSelectionModel().setValueIsAdjusting(true);
				table.addRowSelectionInterval(restoredRowIdx, restoredRowIdx);
			}
		}
	}
}
