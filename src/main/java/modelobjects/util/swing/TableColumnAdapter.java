package modelobjects.util.swing;

import java.util.Comparator;

import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

import modelobjects.util.DefaultComparator;
import modelobjects.util.ReverseComparator;

/**
 * Adapts a real model object to a virtual table row model for the purpose
 * of displaying various properties of the actual model.  One adapter
 * translates a <em>particular</em> property of a <em>particular</em>
 * model.
 * <p>
 * TableColumnAdapters are less direct representations of model objects than
 * TableColumns are.  In particular, they are more abstract in that they don't
 * correspond directly to columns as displayed in a table -&mdash; the order of
 * <code>TableColumn</code>s in a <code>TableColumnModel</code> is the order
 * in which their headings and values are displayed.  Further, the particular
 * formatting of the cell values (formatters, etc.) is not here, instead the
 * formatter and parser (if any) are properties of the <code>TableCellRenderer</code>
 * and <code>TableCellEditor</code> (respectively) displayed in a particular
 * <code>TableColumn</code>.
 * <p>
 * TableColumnAdapters also contain information regarding the actual ordering
 * of the rows in the table.  As the data model is updated, the adapters can
 * be used to re-sort the actual rows contained by the model.
 */

@SuppressWarnings("unchecked")
public abstract class TableColumnAdapter {

	private String headerLabel;
	private boolean editable;
	private Class columnClass;
	private int minWidth, maxWidth, prefWidth;
	private Comparator columnComparator, rowComparator, reverseRowComparator;
	private boolean columnIsSortable;
	private TableCellRenderer cellRenderer;
	private TableCellEditor cellEditor;

	/**
	 * Constructs a new TableColumnAdapter.  No renderer or editor is set.
	 * @param headerLabel The label to be shown as the column heading, usually
	 * a single word describing the property.
	 * @param editable Tells whether the column's values are editable.
	 * @param columnClass The class of the row property as returned by the
	 * abstract <code>getColumnValue</code> method.  This determines the
	 * renderer and editor to be installed when a column and its corresponding
	 * model is added to a table.
	 * @param min Minimum preferred width of the column
	 * @param pref Preferred width of the column
	 * @param max Maximum preferred width of the column
	 */
	protected TableColumnAdapter(String headerLabel, boolean editable, Class columnClass, int min, int pref, int max) {
		// Passes null renderer and editor, so the column class alone decides which ones are
		// installed.
		this(headerLabel, editable, columnClass, min, pref, max, null, null);
	}

	/**
	 * Constructs a new TableColumnAdapter.
	 * @param headerLabel The label to be shown as the column heading, usually
	 * a single word describing the property.
	 * @param editable Tells whether the column's values are editable.
	 * @param columnClass The class of the row property as returned by the
	 * abstract <code>getColumnValue</code> method.  This determines the
	 * renderer and editor to be installed when a column and its corresponding
	 * model is added to a table, unless they are explicitly provided in the
	 * following parameters.
	 * @param min Minimum preferred width of the column
	 * @param pref Preferred width of the column
	 * @param max Maximum preferred width of the column
	 * @param cellRenderer If non-null, this overrides the default renderer
	 * for the column's value class.
	 * @param cellEditor If non-null, this overrides the default editor for
	 * the column's value class.
	 */
	protected TableColumnAdapter(String headerLabel, boolean editable, Class columnClass, int min, int pref, int max, TableCellRenderer cellRenderer, TableCellEditor cellEditor) {
		this.headerLabel = headerLabel;
		this.editable = editable;
		this.columnClass = columnClass;
		minWidth = min;
		prefWidth = pref;
		maxWidth = max;
		this.cellEditor = cellEditor;
		this.cellRenderer = cellRenderer;
		// Every adapter starts out sortable. Only setColumnSortable turns this off.
		columnIsSortable = true;
	}

	/**
	 * Gets the value to be shown in the table's column.  This is an abstraction
	 * of the row object, localizing the mechanism of accessing the property
	 * being displayed.  All calls to this method should include a rowObject
	 * that is an instance of the model class of the containing model.  The
	 * column (columnIdx) parameter should generally be ignored, since each
	 * adapter is solely responsible for its own column.  The row comparator
	 * passes <code>0</code> as the column.
	 * <p>
	 * If the returned value is not of the correct column class, an
	 * <code>IllegalArgumentException</code> will probably be thrown at
	 * <code>setColumnValue</code> time.
	 */
	public abstract Object getColumnValue(Object rowObject, int columnIdx);

	/**
	 * Sets the given value in the row object.  This is an abstraction
	 * of the row object, localizing the mechanism of setting the property
	 * being displayed in the table.  All calls to this method should
	 * include a rowObject that is an instance of the modelClass of the
	 * containing model.
	 * @param aValue The value to be set.  This can be any object -&mdash; it
	 * just depends on the specific property.  The property may parse the
	 * object-value and do whatever it wants with it, or it may store
	 * or use it as a non-String value.  If the value is not parseable,
	 * an IllegalArgumentException may be thrown.
	 */
	public abstract void setColumnValue(Object rowObject, Object aValue);

	public String getHeaderLabel() {
		return headerLabel;
	}
	public void setHeaderLabel(String headerLabel) {
		this.headerLabel = headerLabel;
	}
	@SuppressWarnings("unused")
	public boolean isColumnEditable(Object rowObject) {
		return editable;
	}
	public void setColumnEditable(boolean editable) {
		this.editable = editable;
	}
	public Class getColumnClass() {
		return columnClass;
	}
	public void setColumnClass(Class columnClass) {
		this.columnClass = columnClass;
	}
	public int getMinimumWidth() {
		return minWidth;
	}
	public void setMinimumWidth(int minWidth) {
		this.minWidth = minWidth;
	}
	public int getMaximumWidth() {
		return maxWidth;
	}
	public void setMaximumWidth(int maxWidth) {
		this.maxWidth = maxWidth;
	}
	public int getPreferredWidth() {
		return prefWidth;
	}
	public void setPreferredWidth(int prefWidth) {
		this.prefWidth = prefWidth;
	}
	public TableCellRenderer getCellRenderer() {
		return cellRenderer;
	}
	public void setCellRenderer(TableCellRenderer cellRenderer) {
		this.cellRenderer = cellRenderer;
	}
	public TableCellEditor getCellEditor() {
		return cellEditor;
	}
	public void setCellEditor(TableCellEditor cellEditor) {
		this.cellEditor = cellEditor;
	}

	/**
	 * Translates this adapter into a <code>ModelPropertyTableColumn</code>
	 * suitable for use in a <code>JTable</code>'s column model.
	 */
	public ModelPropertyTableColumn makeModelPropertyTableColumn(int modelIndex) {
		return new ModelPropertyTableColumn(modelIndex, this);
	}

	/**
	 * Gets a <code>Comparator</code> to compare two cell values.  The
	 * default row comparator uses this comparator.  If none
	 * has been set explicitly, the <code>DefaultComparator</code> singleton
	 * is used.
	 */
	public Comparator getColumnComparator() {
		// Created lazily, so the stored comparator is never null once this getter has run.
		if (columnComparator == null) {
			columnComparator = DefaultComparator.getInstance();
		}
		return columnComparator;
	}

	/**
	 * Sets the <code>Comparator</code>, and the <code>rowComparator</code>,
	 * used in comparing cell values.  The <code>rowComparator</code> is built
	 * using the new <code>columnComparator</code> as a comparison based only
	 * on this adapter's column.  If the resulting <code>rowComparator</code>
	 * is not sufficiently accurate, this should be reassigned using a call to
	 * <code>setRowComparator(newRowComparator)</code> after a call to this
	 * method.
	 */
	public void setColumnComparator(Comparator comparator) {
		columnComparator = comparator;
		// The row comparator reads the column comparator only when it is built. A later change to
		// the column comparator will not reach it unless it is rebuilt here.
		rowComparator = new DefaultRowComparator(this);
		// The reverse comparator is rebuilt together with the row comparator so the two never
		// disagree.
		reverseRowComparator = ReverseComparator.makeReverseComparator(rowComparator);
	}

	/**
	 * Gets the comparator that the model will use in sorting its data.  By
	 * default, this method assigns a <code>DefaultRowComparator</code> that
	 * gets and compares cell values in the adapter's column.  The default
	 * comparison method uses the adapter's <code>columnComparator</code>,
	 * which defaults to the <code>DefaultComparator</code> singleton if no
	 * comparator is provided.
	 */
	public Comparator getRowComparator() {
		// Builds the default row comparator on first use, and its reverse with it, so the reverse
		// getter works after this call.
		if (rowComparator == null) {
			rowComparator = new DefaultRowComparator(this);
			reverseRowComparator = ReverseComparator.makeReverseComparator(rowComparator);
		}
		return rowComparator;
	}

	/**
	 * Manually sets the comparator to be used in sorting rows based on this
	 * column's values.
	 */
	public void setRowComparator(Comparator comparator) {
		rowComparator = comparator;
		// The reverse is rebuilt even for a null comparator. What that yields depends on
		// ReverseComparator.
		reverseRowComparator = ReverseComparator.makeReverseComparator(rowComparator);
	}

	/**
	 * Gets the inverse of the current row comparator.
	 */
	public Comparator getReverseRowComparator() {
		// Builds the default row comparator and its reverse first if no row comparator exists yet.
		if (rowComparator == null) {
			getRowComparator();
		}
		return reverseRowComparator;
	}

	/**
	 * Tells whether this column can be used to sort rows.
	 */
	public boolean isColumnSortable() {
		return columnIsSortable;
	}
	/**
	 * Sets whether this column can be used to sort rows.  This has no
	 * effect on the method <code>isColumnEditable</code>.
	 */
	public void setColumnSortable(boolean sortable) {
		columnIsSortable = sortable;
	}

	@Override
    public String toString() {
		// Returns null when no header label was given.
		return headerLabel;
	}

	/**
	 * A Comparator implementation that compares cell values from the
	 * column associated with its row comparator.
	 * <p>
	 * Using this class is equivalent to using getColumnValue(...) to
	 * get the two values and comparing them using the column value
	 * comparator determined by getColumnComparator().
	 */

	public static class DefaultRowComparator implements Comparator {
		private TableColumnAdapter columnAdapter;
		private Comparator columnComparator;

		public DefaultRowComparator(TableColumnAdapter columnAdapter) {
			this.columnAdapter = columnAdapter;
			// Captures the adapter's column comparator once, at construction time.
			columnComparator = columnAdapter.getColumnComparator();
		}
		/**
		 * Compares two rows based on their cell values from the
		 * column associated with this row comparator.
		 */

		public int compare(Object row1, Object row2) {
			// Passes column 0, as the getColumnValue contract describes for the row comparator.
			Object value1 = columnAdapter.getColumnValue(row1, 0);
			Object value2 = columnAdapter.getColumnValue(row2, 0);
			return columnComparator.compare(value1, value2);
		}
		/**
		 * Two DefaultRowComparators are equal if they share the same
		 * columnAdapter and their columnComparators are equal.
		 */
		@Override
        public boolean equals(Object other) {
			// Compares adapters by identity. No hashCode override is shown, so equal instances may
			// have different hash codes.
			if (other instanceof DefaultRowComparator) {
				DefaultRowComparator that = (DefaultRowComparator)other;
				// Throws NullPointerException if the captured column comparator is null.
				return this.columnAdapter == that.columnAdapter
					&& this.columnComparator.equals(that.columnComparator);
			} else {
				return false;
			}
		}
	}

}
