/*
 * A table column that reads a value from each ConfigBeanModel row, given as a config path. The
 * value is the whole model, its view name, or one attribute. The column class is String unless one
 * is passed in.
 */
package com.bradetec.ma.gui.table;

import com.bradetec.ma.plugin.ConfigBeanModel;
import com.bradetec.mx.config.IAttributeMap;
import com.bradetec.mx.config.IConfigBean;
import com.bradetec.mx.config.IConfigPath;
import com.bradetec.mx.config.IdentityOnlyConfigBean;

public class ConfigBeanTableColumn extends RowTableColumn
{
	protected IConfigPath m_configPath; 
	
	
	public ConfigBeanTableColumn( int index, String label, int width )
	{
		this( index, ConfigBeanModel.NAME, label, width );
	}
	
	public ConfigBeanTableColumn( int index, IConfigPath configPath, String label, int width )
	{
		this( index, configPath, label, java.lang.String.class, width );
	}

	public ConfigBeanTableColumn( int index, IConfigPath configPath, String label, Class valClass, int width)
	{
		super( index, label, width );
		setColumnClass( valClass );
		m_configPath = configPath;
	}

	/**
	 * A null row gives null. With a null path, an IConfigBean column whose data is a bean gets the
	 * bean itself; otherwise it gets the model. The NAME path gives the view name. Any other path
	 * reads that attribute, which stays null when the data is null or is an identity-only bean.
	 */
	public Object getColumnValue( Object row )
	{
		Object theValue = null;
		ConfigBeanModel model =  (ConfigBeanModel)row;
		if( model != null )
		{
		    if( m_configPath == null )
		    {   
			    IAttributeMap data = model.getData();
				if( getColumnClass() == com.bradetec.mx.config.IConfigBean.class &&
					(data instanceof IConfigBean ))
					{
						theValue = (IConfigBean)data;					
					}
					else
					{
						theValue = model; 
					}
			}
			else
			if( m_configPath.equals(ConfigBeanModel.NAME) )
				theValue = model.getViewName();		
			else
			{
				IAttributeMap data = model.getData();
				// this can happen when the model contains IdentityConfigBeans
				if( data != null && !( data instanceof IdentityOnlyConfigBean ))
					theValue = data.getAttribute( m_configPath );
			}
		}
		return theValue;
	}	
}
