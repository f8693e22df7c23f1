package com.bradetec.ma.gui.propsheets;

import com.bradetec.ma.gui.config.propsheets.JConfigDialog;
import com.bradetec.ma.plugin.ConfigBeanModel;
import com.bradetec.mf.common.config.Reference;
import com.bradetec.mx.config.IConfigBean;
import com.bradetec.mx.config.IConfigPath;

import modelobjects.framework.ViewValueConversionException;
import modelobjects.framework.ViewValueConverter;

/**
 * Converter for a text field whose displayed value is read from another configuration attribute
 * (m_path) rather than from the model value it is given.
 */
public class StringToStringFromAnotherFieldConverter
	implements ViewValueConverter
{

	private IConfigPath m_path = null;
	private JConfigDialog m_sheet = null;
	
  public StringToStringFromAnotherFieldConverter()
  {
  }
  
  public StringToStringFromAnotherFieldConverter(JConfigDialog sheet, IConfigPath path)
  {
  	m_path = path;
  	m_sheet = sheet;
  }

	/**
	 * The view is modeling this as a String, so just pass it through.
	 * An empty string or null will be converted to null.
	 */
	public Object viewValueToModel(Object viewValue) throws ViewValueConversionException
	{
		// An empty string maps to null so that clearing the field removes the value instead of
		// storing "".
		if (viewValue == null || viewValue.equals(""))
			return null;

		else if (viewValue instanceof String)
		{
			return viewValue;
		}
	    else
	    {
	      throw new ViewValueConversionException("expected a string");
	    }
	}

	/**
	 * The modelValue argument is ignored; the attribute at m_path is read from the sheet's bean
	 * instead, so the two-argument constructor must have been used or m_sheet is null here.
	 */
	public Object modelValueToView(Object modelValue) throws ViewValueConversionException
	{
		// This field holds a reference to the configuration object
		// (referred to by the other field).  However, we want to show
		// its name in the GUI.
		IConfigBean model = (IConfigBean)((ConfigBeanModel)m_sheet.getModel()).getData();
		Object value = model.getAttribute(m_path);
		
		if (value != null)
		{
			// A Reference shows its element name; any other non-null value shows its toString(),
			// and a missing attribute shows as null.
			if (value instanceof Reference)
				return ((Reference)value).getElementName();
			else
				return value.toString();
		}
		else
			return null;
	}

	public String[] getViewStringValues()
	{
		// No field completion
		return null;
	}

	public boolean isViewValueToModelSupported()
	{
		return true;
	}

	public Class getModelClass()
	{
		// Model and view types are both String, so the value passes through unchanged.
		return String.class;
	}

	public Class getViewClass()
	{
		return String.class;
	}
}
