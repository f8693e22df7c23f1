package com.bradetec.ma.gui.util;

import java.io.File;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.StringTokenizer;

import javax.swing.filechooser.FileFilter;

/**
 * A file filter that uses extensions for at least one of the accept types.
 * This file filter does support directories and makes no distinction between different types of directories.
 *
 */
public class DefaultFileFilter extends FileFilter
{

	public static final DefaultFileFilter XML = new DefaultFileFilter("xml", "XML Files");
	
	private Set m_set;
	private String m_description;

	/**
	 * Creates a DefaultFileFilter using a semicolon or comma delimited list of file extensions.
	 * @param extensions
	 * @param description
	 */
	public DefaultFileFilter(String extensions, String description)
	{
		super();
		m_set = new HashSet();
		
		// Tokens are stored as given; accept compares against a lower-cased extension, so an
		// upper-case token never matches.
		final StringTokenizer st = new StringTokenizer(extensions, ";,");
		while (st.hasMoreTokens())
		{
			m_set.add(st.nextToken());
		}

		// countTokens here counts tokens not yet read, which is 0 after the loop, so the
		// description is used as given.
		if (st.countTokens() > 1)
			m_description = new StringBuffer().append(description).append(" (*.").append(extensions).append(")").toString();
		else
			m_description = description;
	}

	/**
	 * Creates a DefaultFileFilter using an array of file extensions.
	 * @param extensions
	 * @param description
	 */
	public DefaultFileFilter(String[] extensions, String description)
	{
		super();
		m_set = new HashSet();
		for (int i = 0; i < extensions.length; i++)
		{
			m_set.add(extensions[i]);
		}
		m_description = description;
	}

	/**
	 * Creates a DefaultFileFilter using a Set of file extensions.
	 * @param set
	 * @param description
	 */
	public DefaultFileFilter(Set set, String description)
	{
		super();
		// The caller's set is wrapped, not copied, so later changes to it show through the filter.
		m_set = Collections.unmodifiableSet(set); // get readonly access to the set
		m_description = description;
	}

	/**
	 * Returns true if Directory or if file extension matches one the values in the set
	 * @param f
	 * @return boolean
	 */
	public boolean accept(File f)
	{
		if (f.isDirectory())
			return true;

		// The whole path is searched, so a dot in a directory name counts when the file name has
		// none; "a.b/readme" yields extension "b/readme".
		final String s = f.toString().toLowerCase();
		int i = s.lastIndexOf('.'); // last index of the dot

		if (i == -1)
			return false;
		final String extension = s.substring(i + 1);
		return m_set.contains(extension);
	}

	/**
	 * returns the description passed into the ctor
	 * @return String
	 */
	public String getDescription()
	{
		return m_description;
	}
}
