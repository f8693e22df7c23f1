package com.bradetec.ma.gui.util;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.border.AbstractBorder;

public class SmallBevelBorder extends AbstractBorder
{

protected int bevelType;
protected Color highlight;
protected Color shadow;

public static final int RAISED = 0;
public static final int LOWERED = 1;

public SmallBevelBorder( int bevelType )
{
	this.bevelType = bevelType;
}

public SmallBevelBorder( int bevelType, Color highlight, Color shadow )
{
	this( bevelType );
	this.highlight = highlight;
	this.shadow = shadow;
}

/**
 * The top and left edges take one colour and the bottom and right the other; RAISED puts highlight
 * on the top-left, any other type puts shadow there.
 */
public void paintBorder( Component c, Graphics g, int x, int y, int width, int height )
{
	Color oldColor = g.getColor();
	int h = height;
	int w = width;

	// The translate lets drawing use 0-based coordinates; it is undone below so the caller's
	// Graphics stays unchanged.
	g.translate( x, y );

	g.setColor( bevelType == RAISED ? getHighlightColor(c) : getShadowColor(c) );
	g.drawLine( 0, 0, 0, h-1 );
	g.drawLine( 1, 0, w-1, 0 );

	g.setColor( bevelType == RAISED ? getShadowColor(c) : getHighlightColor(c) );
	g.drawLine( 1, h-1, w-1, h-1 );
	g.drawLine( w-1, 1, w-1, h-1 );

	g.translate( -x, -y );
	g.setColor( oldColor );
}

/**
 * Returns the insets of the border.
 * @param c the component for which this border insets value applies
 */
public Insets getBorderInsets( Component c )
{
	// Two pixels on the left and right and one on the top and bottom; keep this in step with the
	// two-argument overload.
	return new Insets(1, 2, 1, 2);
}


/**
 * Reinitialize the insets parameter with this Border's current Insets. 
 * @param c the component for which this border insets value applies
 * @param insets the object to be reinitialized
 */
public Insets getBorderInsets( Component c, Insets insets )
{
	insets.right = 2;
	insets.left = 2;
	insets.bottom = 1;
	insets.top = 1;

	return insets;
}


/**
 * Returns the color used for the highlight in this border.
 * If no highlight color was set in the constructor, return null.
 */
 
public Color getHighlightColor()
{
return highlight;
}  

/**
 * Returns the color used for the shadow in this border.
 * If no shadow color was set in the constructor, return null.
 */
 
public Color getShadowColor()
{
return shadow;
}   

/**
 * Returns the color used for the highlight in this border.
 * If no highlight color was set in the constructor, return
 * a brighter version of the background color (the color
 * returned by c.getBackground()). 
 */

public Color getHighlightColor( Component c )
{
	Color highlightColor = getHighlightColor();
	return (highlightColor != null) 
			? highlightColor 
		    : c.getBackground().brighter().brighter();
}

/**
 * Returns the color used for the shadow in this border.
 * If no shadow color was set in the constructor, return
 * a darker version of the background color (the color
 * returned by c.getBackground()). 
 */

public Color getShadowColor( Component c )
{
		Color shadowColor = getShadowColor();
		return (shadowColor != null) 
				? shadowColor 
				: c.getBackground().darker();
}


/**
 * Returns the bevel type of this border.
 * @see #RAISED
 * @see #LOWERED
 */

public int getBevelType()
{
	return bevelType; 
}

/**
 * Returns whether or not the border is opaque; always true.
 */
public boolean isBorderOpaque()
{
	return true;
}
}
