/*
 * A table column that reads one attribute, by its config path, from each row, which must be an
 * IAttributeMap. It shows the attribute as text and is 100 pixels wide unless a width is given.
 */
package com.bradetec.ma.gui.table;

import com.bradetec.ma.gui.util.ExtendedJTable;
import com.bradetec.mx.config.IAttributeMap;
import com.bradetec.mx.config.IConfigPath;

public class AttributeMapColumn extends RowTableColumn
{
	private IConfigPath m_path;

	public AttributeMapColumn( int index, String label, IConfigPath path )
	{
		this( index, label, path, 100 );
	}
	public AttributeMapColumn( int index, String label, IConfigPath path,
				   int width)
	{
		super( index, label, width );
		setCellRenderer( new ExtendedJTable.ExtendedTableCellRenderer() );
		m_path = path;
	}

	/**
	 * A missing attribute is shown as an empty string; any other value is shown through its
	 * toString.
	 */
	public Object getColumnValue( Object row )
	{
		IAttributeMap map = (IAttributeMap)row;
		Object theValue = map.getAttribute( m_path );
		return ( theValue == null ? "" : theValue.toString() );
	}	
}
