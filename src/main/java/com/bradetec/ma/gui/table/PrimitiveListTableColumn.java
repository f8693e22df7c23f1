package com.bradetec.ma.gui.table;

import com.bradetec.ma.gui.MgmtConsole;
import com.bradetec.ma.gui.util.PrimitiveListTableAspectAdapter;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;

public class PrimitiveListTableColumn extends RowTableColumn
{
	protected Method m_valMethod;

	/**
	 * Constructor for the PrimitiveListTableColumn object
	 */
	public PrimitiveListTableColumn(int iModelIndex, String nColumnName, int iWidth)
	{
		super(iModelIndex, nColumnName, iWidth);
		// If introspection fails the method stays null, and every later getColumnValue call
		// reports an error and returns null.
		m_valMethod = null;

		try
		{
			PropertyDescriptor valDescriptor =
					new PropertyDescriptor("Value",
							PrimitiveListTableAspectAdapter.PrimitiveModel.class,
							"getValue", null);

			m_valMethod = valDescriptor.getReadMethod();
		}
		catch (IntrospectionException e)
		{
			MgmtConsole.displayMessage(4, e.toString(), true);
		}
	}

	/**
	 * Gets the columnValue attribute of the PrimitiveListTableColumn object
	 * 
	 * @param rpv  the row model
	 * @return     The columnValue value
	 */
	public Object getColumnValue(Object rpv)
	{
		// just return the value, not the key
		try
		{
			// Only the value is read; a null, Number or Boolean is returned as is so it can be
			// sorted and rendered by type, and anything else becomes its string.
			Object oRet = m_valMethod.invoke(rpv, new Object[]
					{ });
	
			// if the value is a simple datatype, then return it
			if (oRet == null || oRet instanceof Number || oRet instanceof Boolean)
			{
				return(oRet);
			}
	
			return(oRet.toString());
		}
		catch (Exception e)
		{
			// Any failure is reported to the console and shows as an empty cell.
			MgmtConsole.displayMessage(4, e.toString(), true);
			return (null);
		}

	}

}
