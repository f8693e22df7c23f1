package com.bradetec.ma.gui.util;

import com.bradetec.ma.gui.PreferenceManager;
import com.bradetec.ma.gui.table.IModelTableModel;
import com.bradetec.ma.gui.table.ModelListTableModel;
import com.bradetec.ma.gui.table.PluginNameTableCellRenderer;
import com.bradetec.ma.gui.table.RowTableColumn;
import com.bradetec.ma.plugin.AbstractGUIPlugin;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.event.TableColumnModelListener;
import javax.swing.event.TableModelEvent;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

import modelobjects.util.swing.PopupMenuShower;

/**
 * A table class that displays row objects. This class takes a model that extends IModelTableModel, assigns
 * renderers to columns based on the value class returned from the model class and customizes the table header
 * for column sorting and for hiding/showing columns.
 */
public class JRowTable extends ExtendedJTable {

    /**
     * Flag set to true if the focus lost is temporary and there is an opposite component.
     */
    private boolean m_focusLossTemporary = false;

    private FocusListener m_focusListener = null;

    /** The preference key used to load and save preferences relating to this table */
    private String m_strPreferenceKey = null;
    
    private boolean m_bRealized = false;
    
    /**
     * Constructor - Constructs a JRowTable from the specified TableColumns.  The model associated with
     * this table will be a ModelListTableModel.
     * @param columns - column definitions
     * @param strPreferenceKey
     * @see ModelListTableModel
     */
    public JRowTable(final TableColumn[] columns, final String strPreferenceKey) {
	this (new ModelListTableModel(columns, new ArrayList()), strPreferenceKey);
    }

    /**
     * Constructor - Constructs a JRowTable that displays row model data based on the
     * specified result model.
     *
     * @param  model    the TableModel for the JTable.
     * @param strPreferenceKey - preference key for persisting table attributes
     */
    public JRowTable(final IModelTableModel model, final String strPreferenceKey) {
        this (model, null, null, strPreferenceKey);
    }


    /**
     * Constructor - Constructs a JRowTable that displays row model data based on the
     * specified result model.
     *
     * @param  model    the TableModel for the JTable.
     * @param  colModel the TableColumnModel for the JTable.
     * @param  selModel the ListSelectionModel for the JTable.
     * @param strPreferenceKey - preference key for persisting table attributes
     */
    public JRowTable(final IModelTableModel model, final TableColumnModel colModel,
		     final ListSelectionModel selModel, final String strPreferenceKey) {
	super(model, colModel, selModel);
        
        this.m_strPreferenceKey = strPreferenceKey;
        
        // Columns are not rebuilt from the model on structure changes, so hidden-column state
        // survives model events.
        setAutoCreateColumnsFromModel(false);
        
	//
	// Customize the table header
	//
	getTableHeader().addMouseListener(new TableSorter(this));
	getTableHeader().addMouseListener(new PopupMenuShower(this, createHeaderPopupMenu()));
    // The model must also implement TableColumnModelListener; any other model fails this cast at
    // construction.
    getColumnModel().addColumnModelListener((TableColumnModelListener)getModel());
    
    // customize grid renderings
    this.setShowHorizontalLines(false);
    this.setShowVerticalLines(false);
    
	//
	// Set default cell renderers
	//
	ExtendedJTable.ExtendedTableCellRenderer textRight =
	    new ExtendedJTable.ExtendedTableCellRenderer(SwingConstants.RIGHT);
	ExtendedJTable.ExtendedTableCellRenderer textLeft =
	    new ExtendedJTable.ExtendedTableCellRenderer(SwingConstants.LEFT);
	setDefaultRenderer(Object.class, textLeft);
	setDefaultRenderer(String.class, textLeft);
	setDefaultRenderer(Boolean.class, textLeft);
	setDefaultRenderer(Number.class, textRight);
	setDefaultRenderer(Double.class, textRight);
	setDefaultRenderer(Long.class, textRight);
	setDefaultRenderer(Integer.class, textRight);
	setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

	//
	// Listen for when the table is being setup on the screen so that the proper column
	// preferences for this table may be set.
	//

	addAncestorListener(new AncestorListener() {
			public void	ancestorAdded(final AncestorEvent event) {
                // only on the first time the table is added to an ancestor
                if( !m_bRealized )
                {    
                    // load the column preferences once pending setup work has been processed
                    Helper.invoke(new Runnable()
                    {
                        public void run()
                        {
                            loadColumnPrefs();
                        }
                    });
                    
                    // repaint selected rows when focus changes
                    if( m_focusListener == null )
                    {
                        m_focusListener = new FocusHandler();
                    }
                    // The focus listener is added only while m_bRealized is false, which is set
                    // just below, so it is attached once.
                    addFocusListener(m_focusListener);

                    m_bRealized = true;
                }
			}

			public void	ancestorMoved(final AncestorEvent event) {}
			public void	ancestorRemoved(final AncestorEvent event) {}
		    });
    }
    
    /**
     * Returns true if the table is sortable.
     * @return true if the table is sortable.
     */
    public boolean getSortable() {
        return((IModelTableModel)getModel()).isSortActivated();
    }
    
    /**
     * Sets whether or not the table headers should be sortable.
     * @param sortable true if the table should be sortable, false otherwise.
     */
    public void setSortable(final boolean sortable) {
        ((IModelTableModel)getModel()).activateSort(sortable);
    }
    
    /**
     * Handler method that overrides default tooltip and supports plugin
     * row objects that extend the AbstractGUIPlugin class.  If the user
     * mouses over a cell that is rendered by a PluginNameTableCellRenderer
     * and the row object is an AbstractGUIPlugin, then show the tooltip
     * for that object.
     */
    public String getToolTipText(final MouseEvent event) {
        final Point p = event.getPoint();
        
        // identify the plugin row
        int iRow = this.rowAtPoint( p );
        
        // is cell renderer for plugin name?
        int iCol = this.columnAtPoint(p);
        // The view column index is used directly; a point outside all columns gives -1 and has
        // no renderer.
        TableCellRenderer renderer = (iCol >= 0) ? this.getColumnModel().getColumn( iCol ).getCellRenderer() : null;
        if( renderer instanceof PluginNameTableCellRenderer )
        {
            // The row model is read through ModelListTableModel, so any other IModelTableModel
            // fails this cast.
            Object objGUIPlugin = ((ModelListTableModel)getModel()).getRowModel(iRow);
            if( objGUIPlugin instanceof AbstractGUIPlugin )
            {
                return( ((AbstractGUIPlugin)objGUIPlugin).getToolTipText() );
            }
        }
        
        return (super.getToolTipText(event));
    }
    
    
    /**
     * Saves the column preferences of this table.
     */
    public void cleanup() {
        // save column attributes
        this.saveColumnPrefs();
    }

    // Override
    protected TableColumnModel createDefaultColumnModel() {
	return  new ExtendedTableColumnModel();
    }
    
    // Override
    public void createDefaultColumnsFromModel() {
	final IModelTableModel model = (IModelTableModel)getModel();

	if (model != null) {
	    // Remove any current columns
	    ((ExtendedTableColumnModel)getColumnModel()).dropAllColumns();

	    for (int ii=0; ii<model.getColumnCount(); ii++) {
		final TableColumn column = model.getColumn(ii);
		column.setHeaderRenderer(new HeaderCellRenderer(model, column));
		addColumn(column);
	    }
	}
    }
    
    // Override
    public void setModel(final TableModel model) {
    
        // Null passes the check so JTable may set an empty model.
        if( (model != null) && (!(model instanceof IModelTableModel)) )
        {
            throw new IllegalArgumentException("TableModel must extend IModelTableModel");
        }
	super.setModel(model);
    }
    
    /**
     * Load the sort settings, column widths and column visibility from preferences.
     */
    public void loadColumnPrefs() {
	int           firstSize;
	int           width;
	boolean       wasSaved = false;
	final ExtendedTableColumnModel columnModel  = (ExtendedTableColumnModel) getColumnModel();
	final IModelTableModel           model = (IModelTableModel) getModel();

	// Use the preference-key set by the programmer. 
	if ((m_strPreferenceKey != null) && (model != null) && (columnModel != null)) {
	    firstSize = columnModel.getWrappedColumnCount();

	    // With no stored sort column, column 0 is used, and the stored direction defaults to the
	    // model's current one.
	    model.setSortedByColumn(PreferenceManager.getInstance().getInt("table", m_strPreferenceKey + ".sortColumn", 0),
									 PreferenceManager.getInstance().getBoolean("table", m_strPreferenceKey + 
													   ".sortAscending", 
												    model.isSortedInAscendingOrder()));

	    // Only wrapped columns are read, so this must run after columns exist; it is deferred from
	    // ancestorAdded for that reason.
	    for (int index = 0; index < firstSize; index++) {
		width = PreferenceManager.getInstance().getInt("table",
									m_strPreferenceKey + "." +
									columnModel.getWrappedColumnName(index) + 
									".width", -1);

		// -1 marks a width that was never saved. A saved width is applied by model column index,
		// which assumes the wrapped order still matches the model order.
		if (width != -1) {
		    model.getColumn(index).setPreferredWidth(width);
		    wasSaved = true;
		}
		
		// Retrieve the visibility state. A RowTableColumn can provide the visibility default
                WrappedColumn wColumn = columnModel.getWrappedColumn( index );
                TableColumn column = wColumn.getTableColumn();
                boolean bDefault = true;
                if( column instanceof RowTableColumn )
                {
                    bDefault = ((RowTableColumn)column).isDefaultVisible();
                }

		boolean visible = PreferenceManager.getInstance().getBoolean("table", 
				   m_strPreferenceKey + "." + columnModel.getWrappedColumnName(index) + ".visible", 
				   bDefault);

		// Hide column if necessary
		if (!visible) {
			// Hiding and showing go through the extended column model so the wrapped entry is kept
			// either way.
			columnModel.removeColumn(column);
		}
		// Add the column if it is currently hidden.
		else {
			if( !wColumn.isVisible() )
			{
                columnModel.addColumn(column);
			}
		}
	    }
	}

	// If no column widths were saved, default the columns to a fill of the table's width.
	if (!wasSaved) {
	    final int viewPortWidth = getViewportWidth();
	    if( viewPortWidth != 0 )
	    {
		// Check if is specified percentage widths and use that or fill table width
		if( !sizeColumnsToPreferredWidths( viewPortWidth ) )
		{
		    sizeColumnsToTableWidth();
		}
	    }
	}
    }

    protected void saveColumnPrefs() {
	// Nothing is saved before the table was first shown, so default widths from a table never
	// realised do not overwrite stored preferences.
	if( !m_bRealized ) return;
	    
	final ExtendedTableColumnModel columnModel  = (ExtendedTableColumnModel) getColumnModel();

	if ((m_strPreferenceKey != null) && (columnModel != null)) {
	    final IModelTableModel model = (IModelTableModel)getModel();
	    // Each value is written without an immediate flush; the single flush below writes them
	    // together.
	    PreferenceManager.getInstance().setInt("table", m_strPreferenceKey + ".sortColumn", model.getSortColumn(), false);

	    PreferenceManager.getInstance().setBoolean("table", m_strPreferenceKey + ".sortAscending", model.isSortedInAscendingOrder(), false);

	    for (int index = 0, firstSize = columnModel.getWrappedColumnCount(); index < firstSize; index++) {
         TableColumn column = columnModel.getWrappedColumn(index).getTableColumn();
         if( column != null )
         {
             PreferenceManager.getInstance().setInt("table", m_strPreferenceKey + "." +
                 columnModel.getWrappedColumnName(index) + ".width", column.getWidth(), false);
                
             // Save the visibility state (hidden vs. shown)
             boolean bVisible = ((ExtendedTableColumnModel)getColumnModel()).isColumnVisible(column);
             PreferenceManager.getInstance().setBoolean("table", m_strPreferenceKey + "." +
				    columnModel.getWrappedColumnName(index) + ".visible", 
				    bVisible, 
				    false);
           }
	       }
        
        PreferenceManager.getInstance().flush("table");
        }
    }
    
    /**
     * Sizes the visible table columns so that they share the viewport width equally.
     * Any rounding remainder goes to the last column.
     */
    public void sizeColumnsToTableWidth() {
	final int viewPortWidth = getViewportWidth();
	int remaining = viewPortWidth;

	if (viewPortWidth != 0) {
	    final ExtendedTableColumnModel ctm = (ExtendedTableColumnModel)getColumnModel();
        
	    for (int ii=0, length=ctm.getWrappedColumnCount(); ii < length; ii++) {
            final WrappedColumn wColumn = ctm.getWrappedColumn(ii);
            if( wColumn.isVisible() )
            {
                // Integer division happens before Math.round, so the rounding does nothing and the
                // share is truncated. The divisor is the visible count: 3 visible columns in 400
                // pixels give 133 each.
                final int width = Math.round(viewPortWidth / ctm.getColumnCount());

                remaining -= width;
                int allocation = width;
                // The remainder goes to the last wrapped column only when that column is visible;
                // if it is hidden, the leftover pixels stay unused.
                if (ii == (ctm.getWrappedColumnCount() - 1)) {
                    allocation += remaining;
                }
                wColumn.getTableColumn().setPreferredWidth(allocation);
            }
        }
	}
    }
    
    /**
     * Iterates through the columns and specifies table column widths according to
     * percentage values. Columns with -1 (default preferredWidth) skipped.
     * @param iViewPortSize size to base percentage off
     * @return true if column widths were set with percentage values. false would mean
     * no column widths were modified.
     */
    public boolean sizeColumnsToPreferredWidths( int iViewPortSize )
    {
        boolean bReturn = false;
        if( iViewPortSize > 0 )
        {
            ExtendedTableColumnModel ctm = (ExtendedTableColumnModel)getColumnModel();
        
            for (int ii=0, length=ctm.getWrappedColumnCount(); ii < length; ii++) 
            {
                TableColumn column = ctm.getWrappedColumn(ii).getTableColumn();
                // Only columns whose preferred width is -1 are skipped; any other value is treated
                // as a percentage.
                if( column.getPreferredWidth() != -1 )
                {
                    // Preferred widths here are taken as percentages of the viewport: 25 in a 600
                    // pixel viewport gives round(600 * 0.25) = 150. The setting overwrites the
                    // percentage, so a second call rescales pixel widths.
                    column.setPreferredWidth((int)Math.round((double)iViewPortSize * ((double)column.getPreferredWidth()*0.01)));
                    bReturn = true;
                }
            }
        }
        
        return( bReturn );
    }

    /**
     * Creates and returns the popup menu associated with the table header.  This contains
     * an option to reset the table, a check item per column to toggle its visibility
     * and an option to fill the table width with the columns.
     */
    protected JPopupMenu createHeaderPopupMenu() {
	final JPopupMenu pm = new JPopupMenu("header-popupmenu");

	ColumnResetAction reset = new ColumnResetAction();
	pm.add(reset);
	pm.addSeparator();

	// Update the enabled and selected state of the menu items from their actions
	pm.addPopupMenuListener(new PopupMenuListener() {

		public void popupMenuCanceled(final PopupMenuEvent event) {}
		public void popupMenuWillBecomeInvisible(final PopupMenuEvent event) {}
		public void popupMenuWillBecomeVisible(final PopupMenuEvent event) {

		    for (int i = 0; i < pm.getComponentCount(); i++) {
			Component co = pm.getComponent(i);

			if (co instanceof AbstractButton) {
			    AbstractButton ab = (AbstractButton) co;
			    // Every button in this menu is assumed to carry a TableAction; any other action
			    // fails this cast.
			    TableAction action = (TableAction) ab.getAction();

			    if (action != null) {
				co.setEnabled(action.isEnabled());

				if (co instanceof JCheckBoxMenuItem) {
				    JCheckBoxMenuItem cbi = (JCheckBoxMenuItem) co;
				    cbi.setSelected(action.isSelected());
				}
			    }
			}
		    }
		}
	    });

	final ExtendedTableColumnModel columnModel = (ExtendedTableColumnModel)getColumnModel();
	for( int i=0; i<columnModel.getWrappedColumnCount(); i++ )
	{
	    final WrappedColumn wrappedColumn = columnModel.getWrappedColumn( i );
	    final ColumnKeeperAction action = new ColumnKeeperAction( wrappedColumn.getTableColumn().getIdentifier(),
                wrappedColumn.getTableColumn().getHeaderValue());
	    JCheckBoxMenuItem item = new JCheckBoxMenuItem( action );
	    item.setSelected( wrappedColumn.isVisible() );
	    pm.add( item );
	}	
	pm.addSeparator();
	
	//
	// Column fill
	// 
	final ColumnFillAction action = new ColumnFillAction();
	final JMenuItem fillItem = new JMenuItem(action );
	pm.add(fillItem);
	
	return(pm);
    }

    /**
     * If the supplied value is outside of min/max, then provide that value.
     * @param value actual value specified by programmer
     * @param min lowest allowable value
     * @param max highest allowable value
     * @return the value that keeps the parameter within the specified min and max
     */
    private int limit(int value, int min, int max) {
	return(Math.min(max, Math.max(value,min)));
    }
    
    /**
     * Returns whether the last focus loss was temporary and had an opposite component.
     * @return true if focus loss event occurred because of a temporary reason
     */
    public boolean isFocusLossTemporary() {
        return( m_focusLossTemporary );
    }

    
    /**
     * Sorts the model by the column whose header was clicked, keeping the
     * selected row objects selected.
     */
    class TableSorter extends MouseAdapter {
	    private ExtendedJTable table;
	    private boolean popupTrigger;

	    public TableSorter(final ExtendedJTable table) {
		this.table = table;
	    }
	    
	    public void mousePressed(final MouseEvent event) {
		popupTrigger = event.isPopupTrigger();
	    }
	    
	    public void mouseReleased(final MouseEvent event) {
		popupTrigger = popupTrigger || event.isPopupTrigger();
	    }
	    
	    public void mouseClicked(final MouseEvent event) {

		// Clicks that follow a popup trigger are ignored, since press and release record the flag
		// that the click checks.
		if (!popupTrigger && event.getClickCount()==1) {
		    final IModelTableModel model = (IModelTableModel)table.getModel();
		    final int col   = table.getColumnModel().getColumnIndexAtX(event.getX());
		    final int index = table.convertColumnIndexToModel(col);

		    if ( index != -1 ) {
			// Remember object selection on sort
			final Object[] selected = getSelectedObjects(model);
			try {
			    table.getSelectionModel().setValueIsAdjusting(true);
			    table.clearSelection();
			    
			    model.sortByColumn( index );
			    restoreObjectSelection(selected, model);
			}
			finally {
			    table.getSelectionModel().setValueIsAdjusting(false);
			}
			// The header is repainted so the sort arrow moves to the newly sorted column.
			table.getTableHeader().repaint();
		    }
		}
	    }

	    /**
	     * Return a current list of selected row model objects.  The row model objects will
	     * be in the order in which they are currently presented.
	     */
	    protected Object[] getSelectedObjects(final IModelTableModel model) {
		final int [] rows = table.getSelectedRows();
		final int   count = rows.length;
		final Object[]  rc = new Object[count];
		
		for (int ii=0; ii<count; ii++) {
		    rc[ii] = model.getRowModel(rows[ii]);
		}
		return(rc);
	    }

	    /**
	     * Given a current array of row model objects, locate these models via the supplied model
	     * interface and set the row as selected in the table.
	     */
	    protected void restoreObjectSelection(final Object[] selected, final IModelTableModel model) {
		for (int ii=0; ii<selected.length; ii++) {

		    // Get the index of the next object and set it as selected
		    final int index = (selected[ii] == null ? -1 : model.getIndexOf(selected[ii]));

		    // Objects no longer in the model, or null, yield -1 and are skipped.
		    if (index  >= 0) {
			table.getSelectionModel().setValueIsAdjusting(true);
			table.addRowSelectionInterval(index, index);
		    }
		}
	    }
    }
    

    /**
     * This class defines the column header renderer used to display sorting values.
     */
    private class HeaderCellRenderer extends ExtendedJTable.ExtendedTableHeaderRenderer {
        
        private Icon m_iconAscend;
        private Icon m_iconDescend;
        private IModelTableModel m_tableModel;
        private TableColumn m_tableColumn;
        private boolean m_bColumnSortable = false;
    
	    HeaderCellRenderer(final IModelTableModel model, final TableColumn column) {
		super();
		m_tableModel     = model;
		m_tableColumn  = column;
		m_iconAscend  = new TableArrowIcon(true);
		m_iconDescend = new TableArrowIcon(false);
        
        // cast to check
        m_bColumnSortable = ((m_tableColumn instanceof RowTableColumn) && ((RowTableColumn)column).isSortable());
        
		setHorizontalAlignment(CENTER);
		setHorizontalTextPosition(LEADING);
	    }

	    public Component getTableCellRendererComponent(final JTable table,          final Object value,
							   final boolean isSelected,    final boolean hasFocus, 
							   final int rowIndex, final int colIndex) {
		final Component co = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, rowIndex, colIndex);
        
        if( table != null ) 
        {
            JTableHeader header = table.getTableHeader();
            if (header != null)
            {
                setForeground(header.getForeground());
                setBackground(header.getBackground());
                setFont(header.getFont());
            }
        }        
        
		setText((value == null) ? "" : value.toString());
		setBorder(UIManager.getBorder("TableHeader.cellBorder"));

		return(co);
	    }

	    @Override
		public void paint(final Graphics g) {
		super.paint(g);

		g.setColor(getForeground());

		// The arrow is drawn only on a column marked sortable while sorting is active and this
		// column is the sorted one; the icon is placed 4 pixels from the right and centred
		// vertically.
		if (m_bColumnSortable && m_tableModel.isSortActivated()) {
		     final int index = m_tableModel.getSortColumn();

		     if (index >= 0 && m_tableModel.getColumn(index) == m_tableColumn) {
			     final Dimension size = getSize();

			     // paint arrow (small triangle)
			     final Icon icon = (m_tableModel.isSortedInAscendingOrder() ? m_iconAscend : m_iconDescend);
			     icon.paintIcon(this, g, size.width  - icon.getIconWidth()  - 4,
					                       (size.height - icon.getIconHeight() - 2) / 2);
			     return;
		     }
		     setIcon( null );
		}
	    }
	};

	/**
	 * Inner class that realizes the icon contract.  The icon contract consists on
	 * providing size constraints and how the icon is painted.
	 */
    private class TableArrowIcon implements Icon {

	    private boolean m_isAscending;

	    TableArrowIcon(final boolean isAscending) {
		m_isAscending = isAscending;
	    }

	    public int getIconHeight() {
		return(5);
	    }

	    public int getIconWidth() {
		return(9);
	    }

	    public void paintIcon(final Component component, final Graphics ga, final int xx, final int yy) {

		if (m_isAscending) {
		    paintIconAscending(ga, xx, yy);
		}
		else {
		    paintIconDescending(ga, xx, yy);
		}
	    }
	    
	    private void paintIconAscending(final Graphics ga, final int xx, final int yy) {
		
		// paint fill triangle and outer edges
		ga.setColor((Color)UIManager.getDefaults().get("infoText"));
		ga.drawLine(xx,          yy + 3, xx + 3,  yy);
		ga.drawLine(xx + 4, yy,     xx + 4, yy);

		// paint upper-right edges (3 lines)
		ga.setColor((Color)UIManager.getDefaults().get("controlDkShadow"));
		ga.drawLine(xx + 3, yy + 1, xx + 5, yy + 1);
		ga.drawLine(xx + 2, yy + 2, xx + 6, yy + 2);
		ga.drawLine(xx + 1, yy + 3, xx + 7, yy + 3);

		ga.setColor((Color)UIManager.getDefaults().get("controlLtHighlight"));
		ga.drawLine(xx + 1, yy + 4,  xx + 8, yy + 4);
	    }

	    private void paintIconDescending(final Graphics ga, final int xx, final int yy) {

		// paint fill triangle and outer edges
		ga.setColor((Color)UIManager.getDefaults().get("infoText"));
		ga.drawLine(xx,               yy, xx + 7, yy);

		// paint edges (3 lines)
		ga.setColor((Color)UIManager.getDefaults().get("controlDkShadow"));
		ga.drawLine(xx + 1, yy + 1, xx + 6, yy + 1);
		ga.drawLine(xx + 2, yy + 2, xx + 5, yy + 2);
		ga.drawLine(xx + 3, yy + 3, xx + 4, yy + 3);

		ga.setColor((Color)UIManager.getDefaults().get("controlLtHighlight"));
		ga.drawLine(xx + 7, yy + 1, xx + 4, yy + 4);
	    }
	};

    /**
     * Inner class that provides extended abilities for the default TableColumnModel in order
     * to keep track of hidden columns as well as visible ones.
     */
    class ExtendedTableColumnModel extends DefaultTableColumnModel {

	    /** Vector of WrappedColumns */
	    private Vector m_all = new Vector();

	    public ExtendedTableColumnModel() {
		super();
	    }
	    
	    /**
	     * Returns the number of wrapped columns, which includes both visible and
	     * hidden columns.
	     * @return number of wrapped columns
	     */
	    public int getWrappedColumnCount() {
		return(m_all.size());
	    }

	    /**
	     * Returns a WrappedColumn implementation by position.
	     * @param spot position to fetch the wrapped object.
	     * @return WrappedColumn at specified index (null = out of bounds)
	     */
	    public WrappedColumn getWrappedColumn( int spot ) {
		WrappedColumn column = null;

		// A negative spot is not checked here and makes Vector.get throw.
		if( spot < m_all.size() ) {
		    column = (WrappedColumn)m_all.get(spot);
		}
		return(column);
	    }

        /**
         * Return the name of the specified wrapped column.
         * @param spot position to fetch the wrapped column name
         * @return name of the specified wrapped column.
         */
        public String getWrappedColumnName( final int spot ) {
    	    String strName = null;
    
    	    if( spot < m_all.size() ) {
    	        final WrappedColumn column = (WrappedColumn)m_all.get(spot);
    	        strName = (String)column.getTableColumn().getHeaderValue();
    	    }
    	    return(strName);
        }
    
        /**
         * Removes all columns from the table model.
         */
        public void dropAllColumns() {
    	    // Remove any current columns
    	    while (getColumnCount() > 0) {
    	        removeColumn(getColumn(0));
            }
            // m_all is cleared after the loop because removeColumn only marks entries hidden and
            // would otherwise leave every old column tracked.
            m_all.clear();
        }
        
        /**
         * Add the specified column to this table model.  If this model is not already being
         * tracking, then track it in the list of WrappedColumns and default to enabled.
         * If this model already exists, then change its setting to active.
         * @param column table column to add
         */
        public void addColumn( final TableColumn column ) {
        
            // scan existing columns for matching
            boolean bAdd = false;
            int idx = findWrappedColumn( column );
            WrappedColumn wrapped = (idx >= 0) ? (WrappedColumn)m_all.get( idx ) : null;
            
            if( wrapped == null )
            {
                wrapped = new WrappedColumn( column );
                m_all.add( wrapped );
                // The initial position is recorded only once, because setInitialPosition ignores
                // later calls; it is the column's index in m_all when first added and is what
                // resetToDefaults and isDefaulted compare against.
                wrapped.setInitialPosition( m_all.indexOf( wrapped ) );
                bAdd = true;
            }
            else if( !wrapped.isVisible() ) 
            {
                bAdd = true;
                wrapped.setVisible( true );
            }
            
            if( bAdd )
            {
                // view position is the number of visible columns in front of it
                int viewIdx = 0;
                // The view index is the number of visible wrapped columns that precede this one in
                // m_all; the column's own entry ends the count. With A visible, B hidden and C
                // being re-shown, viewIdx is 1.
                for( int i = 0; i < m_all.size(); i++ )
                {
                    WrappedColumn curColumn = (WrappedColumn)m_all.get( i );
                    if( curColumn.getTableColumn() == column )
                    {
                        break;
                    }
                    if( curColumn.isVisible() )
                    {
                        viewIdx++;
                    }
                }
                
                // add the new column at the next position and move it into position
                super.addColumn( column );
                // Append at the end of the view and then move to the slot counted above, so a
                // re-shown column returns among its visible neighbours in its tracked order rather
                // than at the far right.
                super.moveColumn( getColumnCount() - 1, viewIdx );
            }
        }

        
        /**
         * Find a column that matches the specified column and mark it as invisible. This method
         * will not remove it from the internal list. Removal of a non-visible and non-located 
         * column will generate no change in the model.
         * @param column column to find and remove from table view.
         */
        public void removeColumn(final TableColumn column) {
    	    final int idx = findWrappedColumn( column );
    	    WrappedColumn wrapped = (idx >= 0) ? (WrappedColumn)m_all.get( idx ) : null;
    	    
    	    // Hiding only flips the flag and removes the column from the view; the wrapped entry
    	    // stays in m_all so the column can be shown again and its preferences still saved.
    	    if ((wrapped != null) && (wrapped.isVisible())) {
        		    wrapped.setVisible( false );
    	        super.removeColumn(column);
                return;
    	    }
    	}
        
        /**
         * Moves a column and keeps the internal list of wrapped columns in sync.
         * @param columnIndex index of column to relocate
         * @param newIndex index of column's new position
         */
        public void moveColumn(final int columnIndex,final int newIndex) {
            
            // update the internal list of columns for state sync
            if( columnIndex != newIndex )
            {
                // View indices are mapped to m_all positions through the columns themselves, so
                // hidden columns in m_all do not shift the moved entry.
                int allFrom = findWrappedColumn( getColumn( columnIndex ) );
                int allTo = findWrappedColumn( getColumn( newIndex ) );
                WrappedColumn wrapped = (WrappedColumn)m_all.remove( allFrom );
                if( wrapped != null )
                {
                    m_all.add( allTo, wrapped );
                }
            }
            
            super.moveColumn(columnIndex,newIndex);
        }
    
    
        /**
         * Shows all columns and moves them back to their initially configured order.
         */
       public void resetToDefaults() {
    
          // Every column is shown first, so the moves below work on a view that holds all of them;
          // addColumn is a no-op for columns already visible.
          for (int i=0; i<m_all.size(); i++) {
             addColumn( ((WrappedColumn)m_all.get(i)).getTableColumn());
          }
           
          // only move columns that are not already in their initial position
          WrappedColumn[] columns = (WrappedColumn[])m_all.toArray(new WrappedColumn[m_all.size()]);
          for( int i=0; i<columns.length; i++ ) {
            WrappedColumn wc = columns[i];
            final int iIdx = wc.getInitialPosition();
            // Columns are found by identifier, so two columns sharing an identifier would resolve
            // to the same view index here.
            final int iCurIdx = getColumnIndex( wc.getTableColumn().getIdentifier() );
            if( iCurIdx != iIdx )
            {
                moveColumn( iCurIdx, iIdx );
            }
          }
       }
        
       private int findWrappedColumn(TableColumn column) {
            int idx = -1;
            for (int i=0; i<m_all.size(); i++) {
                if (((WrappedColumn)m_all.get(i)).getTableColumn() == column) {
                idx = i;
                break;
                }
            }
            return(idx);
        }
    
    
        public boolean isColumnVisible( TableColumn column )
        {
            int idx = findWrappedColumn( column );
            WrappedColumn wrapped = (idx >= 0) ? (WrappedColumn)m_all.get( idx ) : null;
            return ((wrapped != null) && (wrapped.isVisible()));
        }
     
	    public TableColumn getTableColumnExt(Object id) {

		for (int ii=0; ii<m_all.size(); ii++) {
		    WrappedColumn curWrapped = (WrappedColumn)m_all.get(ii);
            TableColumn curCol = curWrapped.getTableColumn();
		    // Identifiers are compared by reference, so the id passed in must be the very object
		    // the column was created with, as ColumnKeeperAction does.
		    if (curCol.getIdentifier() == id) {
			return(curCol);
		    }
		}
		return(null);
	    }
        
        
        /**
         * Returns true if all columns are visible and in their initial positions.
         * @return true if the current column configuration is the default
         */
        public boolean isDefaulted()  {
        
            // make sure the current visible positions match the initial positions
            for( int i=0; i<m_all.size(); i++ )
            {
                WrappedColumn wColumn = (WrappedColumn)m_all.get( i );
                if( wColumn.isVisible() )
                {
                    // The configuration counts as default only when every column is visible and
                    // its index in m_all equals the index it had when first added; a single hidden
                    // column is enough to enable the reset item.
                    if( wColumn.getInitialPosition() != i )
                    {
                        return( false );
                    }
                }
                else
                {
                    return( false );
                }
            }
            return( true );
        }

        /**
         * Provide debug output of internal table model.
         */
        private String debug() {
            StringBuffer strReturn = new StringBuffer();
        
            for( int i=0; i<m_all.size(); i++ )
            {
                WrappedColumn wColumn = (WrappedColumn)m_all.get( i );    
            
                if( i > 0 )
                {
                    strReturn.append( ", " );
                }    

                if( !wColumn.isVisible() )
                {
                    strReturn.append( "*" );
                }
                strReturn.append( wColumn.getTableColumn().getHeaderValue() );
                strReturn.append( "(" ).append( wColumn.getInitialPosition() ).append( ")" );        
            }
        
            return( strReturn.toString() );
        }
    }
    
    /**
	 * Wraps a table column together with its visibility and its initial position.
	 */
	class WrappedColumn {

	    private TableColumn m_column;
	    private boolean m_visible;
	    private int m_initialPosition;
	    
	    public WrappedColumn(final TableColumn column) {
            this(column, true);
	    }
	    
	    public WrappedColumn(final TableColumn column,final boolean visible) {
            m_initialPosition=-1;
            m_column = column;
            m_visible = visible;
	    }

	    public TableColumn getTableColumn() {
            return(m_column);
	    }
	    
	    
	    public void setVisible(final boolean visible) {
            m_visible = visible;
	    }

	    public boolean isVisible() {
            return(m_visible);
	    }
        
	    public int getInitialPosition()  {
            return( m_initialPosition );
        }
    
	    public void setInitialPosition( int iPos ) {
            // -1 means unset, so only the first assigned position is kept.
            if( m_initialPosition == -1 )
            {
                m_initialPosition = iPos;
            }
        }
    }
    
    class TableAction extends AbstractAction
    {
    	public TableAction( final String strName )
    	{
    	    super( strName );
    	}
    	public void actionPerformed( final ActionEvent ev )
    	{
    	}
    	public boolean isSelected()
    	{
    	    return( false );
    	}
    }

    
    class ColumnResetAction extends TableAction
    {
    	public ColumnResetAction()
    	{
    	    super("View All Columns" );
    	}
    	
    	/**
    	 * When user clicks on the column-reset button. Execute the action and reset 
    	 * columns back to their initial position. Note that this action is disabled
    	 * when the columns are already in their default state.
    	 */
    	public void actionPerformed(final ActionEvent ev)
    	{    
    	    ((ExtendedTableColumnModel)getColumnModel()).resetToDefaults();
    	}
    	
    	public boolean isEnabled()
    	{
    	    return( !((ExtendedTableColumnModel)getColumnModel()).isDefaulted());
    	}
    };
    
    
    /**
     * Inner class that handles hiding/displaying columns via the TableHeader context
     * popup menu.
     */
    class ColumnKeeperAction extends TableAction {
    
    	protected Object m_identifier;
    
    	/**
    	 * Constructor
    	 */
    	public ColumnKeeperAction( final Object id, final Object text ) {
    	    super( text.toString());
    	    m_identifier = id;
    	 }
    	
    	 public void actionPerformed( final ActionEvent ev )
         {
    	    TableColumn column = null;
    	    final JCheckBoxMenuItem b = (JCheckBoxMenuItem)ev.getSource();
    	    
    	    final ExtendedTableColumnModel columnModel = (ExtendedTableColumnModel)getColumnModel();
    	    column = columnModel.getTableColumnExt( m_identifier );
    	    
    	    if( b.isSelected() ) {
        		columnModel.addColumn(column);
    	    }
    	    else {
        	    columnModel.removeColumn(column);
    	    }
    	    // A header-row event makes the table revalidate its columns after the view changes.
    	    tableChanged(new TableModelEvent(getModel(), TableModelEvent.HEADER_ROW));
    	    repaint();
    	 }
    	 // selected when the column is currently visible
    	 public boolean isSelected() {
    	    final ExtendedTableColumnModel columnModel = (ExtendedTableColumnModel)getColumnModel();
    	    return(columnModel.isColumnVisible(columnModel.getTableColumnExt(m_identifier)) );
    	}
    	// if only one column is being shown, disable hiding that column
            public boolean isEnabled() {
    	    final ExtendedTableColumnModel columnModel = (ExtendedTableColumnModel)getColumnModel();
    	    TableColumn column = columnModel.getTableColumnExt( m_identifier );
    	    // A column may be hidden only while more than one column is visible; an already hidden
    	    // column can always be shown again.
    	    return( !(columnModel.getColumnCount() == 1) || !columnModel.isColumnVisible(column) );
            }
    }
    
    
    class ColumnFillAction extends TableAction
    {
    	/**
    	* Constructor
    	*/
    	public ColumnFillAction()
    	{
    	    super( "Fill" );
    	 }
    	
    	public void actionPerformed(final ActionEvent ev)
    	{    
    	    sizeColumnsToTableWidth();
    	}
    	public boolean isEnabled()
    	{
    	    return( true );
    	}
    }

    
    /**
     * Repaints the selected rows when the table gains or loses focus.
     */
    private class FocusHandler implements FocusListener {
        private void updateForFocus() {
            JRowTable table = JRowTable.this;
            
            int[] aiSelectedRows = table.getSelectedRows();
            if( (aiSelectedRows != null) && (aiSelectedRows.length > 0) )
            {
                for( int i=0; i<aiSelectedRows.length; i++ )
                {
                    // determine extent of row and localized repaint
                    Rectangle rRow = table.getCellRect( aiSelectedRows[i], -1, true );
                    
                    // set the width to the entire width
                    rRow.width = table.getWidth();
                    table.repaint( rRow ); 
                }
            }
        }
        public void focusLost( final FocusEvent ev )
        {
            // A loss counts as temporary only when there is an opposite component, as with a popup
            // taking focus.
            m_focusLossTemporary = ev.isTemporary() && (ev.getOppositeComponent() != null);
        
            updateForFocus();
        }
        public void focusGained( final FocusEvent ev )
        {            
            updateForFocus();
        }
    }
}
