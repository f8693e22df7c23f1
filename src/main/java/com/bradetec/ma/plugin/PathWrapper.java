/*
 * Splits a slash-separated path into components, dropping everything up to and including the first
 * '/'. It can rebuild a parent path or a subpath from those components.
 */
package com.bradetec.ma.plugin;

import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * Splits a '/' separated path into its components.
 */
public class PathWrapper
{
    private String m_path;
    private String[] m_components;

    public PathWrapper(String path)
    {
        m_path = path;

        // With no '/', indexOf gives -1, so the whole string is kept; "x/a/b" loses "x".
        String sub = path.substring( path.indexOf('/') + 1);

        ArrayList components = new ArrayList();
        // StringTokenizer skips empty tokens, so "/a//b" gives only "a" and "b".
        StringTokenizer tok = new StringTokenizer( sub, "/" );
        while( tok.hasMoreTokens() )
        {
            components.add( tok.nextToken() );
        }

        m_components = (String[])components.toArray( new String[components.size()] );

    }

    public String getPath()
    {
        return m_path;
    }

    public String[] getPathComponents()
    {
        return m_components;
    }

    public String getRootPath()
    {
        StringBuffer buffer = new StringBuffer();

        // Joins all but the last component, so "/a/b/c" gives "/a/b" and one component gives "".
        for( int i = 0; i < m_components.length - 1; i++ )
        {
            buffer.append("/").append( m_components[i] );
        }

        return buffer.toString();

    }

    public String getLastElement()
    {
        // An empty component array throws ArrayIndexOutOfBoundsException here.
        return m_components[m_components.length - 1];
    }

    public String getName()
    {
        return getLastElement();
    }

    public int getSize()
    {
        return m_components != null ? m_components.length : 0;
    }

	public PathWrapper subpath( int beginIndex, int len )
	{
		StringBuffer buffer = new StringBuffer();

		// For "/a/b/c", subpath(1, 2) builds "/b/c"; a range past the end throws.
		for( int i = beginIndex; i < beginIndex+len; i++ )
		{
			buffer.append("/").append( m_components[i] );
		}
		return new PathWrapper( buffer.toString() );

	}

    public String toString()
    {
        return m_path;
    }
}
