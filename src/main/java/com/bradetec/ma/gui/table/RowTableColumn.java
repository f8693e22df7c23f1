package com.bradetec.ma.gui.table;

import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * TableColumn that also knows how to pull its cell value from a row model object, plus sort, edit
 * and visibility flags.
 */
public class RowTableColumn extends TableColumn 
{	
	private boolean 	m_sortable;
	private boolean		m_editable;
	private Class		m_columnClass;
	private	boolean		m_defaultVisible	=	true;

	/**
	 * Create a new row table column.
	 */
	public RowTableColumn( int pModelIndex, String pHeader )
	{
		// A width of -1 means default width; a null renderer and editor leave the table defaults
		// in place.
		this( pModelIndex, pHeader, -1, null );
	}

	/**
	 * Create a new row table column.
	 */
	public RowTableColumn( int pModelIndex, String pHeader, int pWidth )
	{
		this( pModelIndex, pHeader, pWidth, null );
	}

	/**
	 * Create a new row table column.
	 */
	public RowTableColumn(int pModelIndex, String pHeader, int pWidth, TableCellRenderer pRenderer)
	{
		this( pModelIndex, pHeader, pWidth, pRenderer, null );
	}

	/**
	 * Create a new row table column.
	 */
	public RowTableColumn(int pModelIndex, String pHeader, int pWidth, TableCellRenderer pRenderer, TableCellEditor pEditor)
	{
		super( pModelIndex, pWidth, pRenderer, pEditor );
		
		setHeaderValue( pHeader );
		// Columns are sortable by default and not editable until setEditable is called.
		setSortable( true );
		
		// Default to object and let the subclass override
		this.setColumnClass( Object.class );
	}

	/**
	 * Returns the column class.
	 * @return Class
	 */
	public Class getColumnClass() 
	{
		return m_columnClass;
	}

	/**
	 * Sets the column class.
	 * @param columnClass The column class to set
	 */
	public void setColumnClass(Class columnClass) 
	{
		m_columnClass = columnClass;
	}

	/**
	 * Gets the column value for a particular
	 * row.  The model for the selected row
	 * is passed to this method.  The return
	 * value will be the value displayed in
	 * that cell for this column.  Subclasses
	 * may override this method.
	 * 
	 * @param pRow  the row model for the row requested
	 * @return the data for the cell of this column for the passed row
	 */
	public Object getColumnValue( Object pRow )
	{
		// By default the cell shows the row object itself.
		return pRow;
	}

	/**
	 * Returns the column's sortable property.
	 * 
	 * @return	boolean	sortable property
	 */
	public boolean isSortable()
	{
		return m_sortable;
	}

	/**
	 * Sets the column sortable property.
	 * 
	 * @param	pSortable	sortable property
	 */
	public void setSortable( boolean pSortable )
	{
		m_sortable = pSortable;
	}

	/**
	 * Sets the column value for a particular
	 * row. Subclasses may override this method.
	 * 
	 * @param pRow  the row model for the row requested
	 * @param value the column data
	 */
	public void setColumnValue(Object pRow, Object value)
	{
	}

	/**
	 * Returns the column editable property.
	 * 
	 * @return	boolean	editable property
	 */
	public boolean isEditable()
	{
		return m_editable;
	}

	/**
	 * Sets the column editable property.
	 * 
	 * @param	pEditable	editable property
	 */
	public void setEditable( boolean pEditable )
	{
		m_editable = pEditable;
	}

	/**
	 * Returns the default visibility of the column
	 *
	 * @return	boolean
	 */
	public boolean isDefaultVisible()
	{
		return m_defaultVisible;
	}

	/**
	 * Sets the default visibility of the column
	 *
	 * @param	pDefaultVisible	true for default visible, otherwise false
	 */
	public RowTableColumn setDefaultVisible( boolean pDefaultVisible )
	{
		// Returns this so the call can be chained onto the constructor.
		m_defaultVisible	=	pDefaultVisible;
		return this;
	}
}
