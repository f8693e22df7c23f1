/*
 * A table column over PrimitiveMapTableAspectAdapter.PrimitiveModel rows that shows either an
 * entry's key or its value. The constructor resolves both getters once by bean introspection.
 * getColumnValue then invokes the chosen getter reflectively on each row model.
 */
package com.bradetec.ma.gui.table;

import com.bradetec.ma.gui.MgmtConsole;
import com.bradetec.ma.gui.util.PrimitiveMapTableAspectAdapter;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;

public class PrimitiveMapTableColumn extends RowTableColumn
{
	protected boolean m_showKey;
	protected Method m_keyMethod;
	protected Method m_valMethod;

	/**
	 * Constructor for the PrimitiveMapTableColumn object
	 * 
	 * @param bKey         true to show the key instead of the value
	 */
	public PrimitiveMapTableColumn(int iModelIndex, boolean bKey, String nColumnName, int iWidth)
	{
		super(iModelIndex, nColumnName, iWidth);
		m_showKey = false;
		m_keyMethod = null;
		m_valMethod = null;

		try
		{
			// Set before introspection runs, so the choice between key and value still holds if
			// building a descriptor fails.
			m_showKey = bKey;
			PropertyDescriptor keyDescriptor =
					new PropertyDescriptor("Key",
							PrimitiveMapTableAspectAdapter.PrimitiveModel.class,
							"getKey", null);
			 m_keyMethod = keyDescriptor.getReadMethod();
			PropertyDescriptor valDescriptor =
					new PropertyDescriptor("Value",
							PrimitiveMapTableAspectAdapter.PrimitiveModel.class,
							"getValue", null);
			 m_valMethod = valDescriptor.getReadMethod();

		}
		catch (IntrospectionException e)
		{
			// On failure a getter stays null, so getColumnValue later throws on invoke, shows the
			// message and returns null.
			MgmtConsole.displayMessage(4, e.toString(), true);
		}
	}

	/**
	 * Gets the columnValue attribute of the PrimitiveMapTableColumn object
	 * 
	 * @param rpv  the row model
	 * @return     The columnValue value
	 */
	public Object getColumnValue(Object rpv)
	{
		Object oRet = null;

		try
		{
			if(m_showKey)
			{
				oRet = m_keyMethod.invoke(rpv, new Object[]
						{ });

			}
			else
			{
				oRet = m_valMethod.invoke(rpv, new Object[]
						{ });
			}

			// Numbers and Booleans keep their type, and every other non-null result is turned into
			// its toString form.
			if (oRet == null || oRet instanceof Number || oRet instanceof Boolean)
			{
				return(oRet);
			}

			return(oRet.toString());
		}
		catch (Exception e)
		{
			oRet = null;
			MgmtConsole.displayMessage(4, e.toString(), true);
		}

		return (oRet);
	}

}
