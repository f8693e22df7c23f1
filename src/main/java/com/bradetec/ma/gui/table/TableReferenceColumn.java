package com.bradetec.ma.gui.table;

import com.bradetec.ma.plugin.ConfigBeanModel;
import com.bradetec.mx.config.IAttributeMap;
import com.bradetec.mx.config.IConfigPath;
import com.bradetec.mx.config.IConfigServer;

/**
 * Column showing a ConfigBeanModel's view name or one attribute; the server is stored but not read
 * here.
 */
public class TableReferenceColumn extends RowTableColumn 
{
	protected IConfigPath 	m_configPath;
	protected IConfigServer m_server;

	/**
	 * Creates a new table reference column.
	 * 
	 * @param pColumn (required) 	the table column
	 * @param pServer (required)  	the IConfigServer role
	 * @param pHeader (required)	the column header text
	 * @param pWidth (required) 	the column width
	 */
	public TableReferenceColumn( int pColumn, IConfigServer pServer, String pHeader, int pWidth )
	{
		this( pColumn, pServer, ConfigBeanModel.NAME, pHeader, pWidth );
	}

	/**
	 * Creates a new table reference column.
	 * 
	 * @param pColumn (required)		the table column
	 * @param pServer (required)		the IConfigServer role
	 * @param pConfigPath (required)  	the config path that this column represents
	 * @param pHeader (required)		the column header text
	 * @param pWidth (required)			the column width
	 */
	public TableReferenceColumn( int pColumn, IConfigServer pServer, IConfigPath pConfigPath, String pHeader, int pWidth )
	{
		super( pColumn, pHeader, pWidth );
		m_configPath = pConfigPath;
		m_server = pServer;
	}

	/**
	 * Gets the column value
	 * 
	 * @param	pRow	config bean model
	 * 
	 * @return	value of this column
	 * 
	 */
	public Object getColumnValue( Object pRow )
	{
		Object columnVal = null;
		// The path must not be null and the row must be a non-null ConfigBeanModel, or this
		// throws.
		ConfigBeanModel cbm = (ConfigBeanModel) pRow;

		if ( m_configPath.equals( ConfigBeanModel.NAME ) )
			columnVal = cbm.getViewName();
		else
		{
			if ( cbm.getData() != null )
			{
				IAttributeMap atts = cbm.getData();
				columnVal = atts.getAttribute(m_configPath);
			}
		}

		// if there is no value assigned to the particular column,
		// set the value to "-".
		if ( columnVal == null && getColumnClass() == String.class )
			columnVal = "-";

		return columnVal;
	}
}
