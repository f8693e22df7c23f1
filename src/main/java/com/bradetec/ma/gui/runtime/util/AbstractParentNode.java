/*
 * A tree node that always allows children. It finds a child by its display name and sets the
 * enabled flag down through its whole subtree; isDescendantEnabled searches that subtree for any
 * node that is enabled.
 */
package com.bradetec.ma.gui.runtime.util;

import java.util.Enumeration;

public abstract class AbstractParentNode extends AbstractNode
{
		
	protected AbstractParentNode( Object obj, String name )
	{
		super( obj, true, name );	
	}

	/**
	 * Scans the children in order and compares each toString, which is the name given to the
	 * constructor. The first match wins, and null means no child has that name.
	 */
	public AbstractNode getChild( String name)
	{
		int count = super.getChildCount();
		for(int i = 0 ; i < count ; ++i )
			if( ((AbstractNode)super.getChildAt( i )).toString().equals( name ))
				return ((AbstractNode)super.getChildAt( i ));
		return null;
	}

	
	/**
	 * Each child's setEnabled runs first, so nested parent nodes pass the value down their own
	 * subtrees before this node's flag is set.
	 */
	public void setEnabled( boolean isEnabled )
	{
		Enumeration e = super.children();

		while (e.hasMoreElements()) 
		{
			((AbstractNode)e.nextElement()).setEnabled( isEnabled );
		}
		m_isEnabled = isEnabled;
	}
	
	/**
	 * Checks if any of the node subtree (the node not included) are enabled.
	 */
	public boolean isDescendantEnabled()
	{
		return isDescendantEnabled( this );
	}
	
	/**
	 * A depth-first search that returns at the first enabled child. It only looks inside a child's
	 * subtree when that child is itself disabled and is an AbstractParentNode.
	 */
	private boolean isDescendantEnabled( AbstractParentNode parent )
	{
		Enumeration e = parent.children();
		while (e.hasMoreElements()) 
		{
			AbstractNode child = (AbstractNode)e.nextElement();
			if( child.isEnabled() )
				return true;
			else
			if( (child instanceof AbstractParentNode) &&
			     isDescendantEnabled((AbstractParentNode)child) )
			     return true;
		}
		return false;
	}
}
