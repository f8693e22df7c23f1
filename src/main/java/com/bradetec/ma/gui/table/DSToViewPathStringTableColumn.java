/*
 * Table column that shows a path-valued config attribute as its last segment followed by the
 * parent folder in brackets.
 */
package com.bradetec.ma.gui.table;

import com.bradetec.mx.config.IConfigPath;

public class DSToViewPathStringTableColumn extends ConfigBeanTableColumn
{
	protected IConfigPath m_configPath;

	public DSToViewPathStringTableColumn(int column, IConfigPath configPath, String headerText,
		int columnPreferredWidth)
	{
		super(column, configPath, headerText, columnPreferredWidth);
	}

	/* (non-Javadoc)
	 * @see com.bradetec.ma.gui.table.AbstractTableColumn#getColumnValue(java.lang.Object)
	 */
	public Object getColumnValue(Object cbm)
	{
		// Values that are not strings, including null, show as an empty cell.
		String formattedPath = "";
		Object obj = super.getColumnValue(cbm);
		if (obj instanceof String)
		{	
			// show the name first, followed by its folder in brackets.
			String path = (String)obj;
			formattedPath = formatPath(path);
		}
		return formattedPath;
	}
	
	public static String formatPath(String path)
	{
		
		// "/a/b/name" gives "name ( /a/b )", and "/name" gives "name ( / )" because an empty
		// folder becomes the root. A path without a slash is shown unchanged.
		int lastIndex = path.lastIndexOf("/");
		StringBuffer buffer = new StringBuffer(path.substring(lastIndex + 1));
		if (lastIndex >= 0)
		{
			String dir = path.substring(0, lastIndex);
			if (dir.trim().length() == 0)
				dir = "/";
			buffer.append(" ( ").append(dir).append(" )");
		}
		return buffer.toString();
	}	
}
