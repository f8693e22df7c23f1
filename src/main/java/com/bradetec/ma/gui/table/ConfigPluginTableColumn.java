/*
 * A table column whose rows are IConfigPlugin objects. It reads from each plugin's
 * ConfigBeanModel: the NAME path gives the view name, and any other path gives that attribute of
 * the model's data. The column class is String unless one is passed in.
 */
package com.bradetec.ma.gui.table;

import com.bradetec.ma.plugin.ConfigBeanModel;
import com.bradetec.ma.plugin.IConfigPlugin;
import com.bradetec.mx.config.IConfigPath;

public class ConfigPluginTableColumn extends RowTableColumn
{
	protected IConfigPath m_configPath; 
	
	public ConfigPluginTableColumn( int index, int width, String label )
	{
		this( index, width, label, ConfigBeanModel.NAME );
	}
	
	public ConfigPluginTableColumn( int index, int width, String label, IConfigPath configPath )
	{
		this( index, width, label, configPath, java.lang.String.class );
	}

	public ConfigPluginTableColumn( int index, int width, String label, IConfigPath configPath, Class valClass )
	{
		super( index, label, width );
		setColumnClass( valClass );
		m_configPath = configPath;
	}

	public Object getColumnValue( Object row )
	{
		Object theValue = null;
		ConfigBeanModel model =  (ConfigBeanModel)((IConfigPlugin)row).getModel();
		if( model != null )
		{
		    if( m_configPath.equals(ConfigBeanModel.NAME) )
				theValue = model.getViewName();		
			else
			if( model.getData() != null)
				theValue = model.getData().getAttribute( m_configPath );
			
			// In a String column, a missing value shows as "-"; other column classes get null.
			// When the plugin has no model, the result is null even for a String column.
			if( theValue == null &&
				getColumnClass() == java.lang.String.class  )
				return "-";
		}
		return theValue;
	}	
}
