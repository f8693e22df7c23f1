package com.bradetec.ma.gui.util;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Stack;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * 
 * This class allows overlays to be and used on normal icons. This is useful
 * when you want to show a file type icon overlayed with a deployed status
 * overlay. The class combines the icon images at paint time into one image 
 */
public class ExtendedImageIcon extends ImageIcon
{
	protected int m_nHeight = 0;
	protected int m_nWidth  = 0;
	/**
	 * Icons are painted in the order they were pushed, so the base icon is drawn first and each
	 * overlay on top of it.
	 */
	protected Stack	m_icons  = new Stack();
	
	protected Image m_image;
	
	/**
	 * Constructor sets the base icon
	 */
	public ExtendedImageIcon(Icon baseIcon)
	{
		addOverlay(baseIcon);
	}
	
	/**
	 * Constructor sets base icon then overlays the second icon
	 */
	public ExtendedImageIcon(Icon baseIcon, Icon overlay)
	{
		addOverlay(baseIcon);
		addOverlay(overlay);
	}
	
	/**
	 * Constructor accepts a list of icons to combine. Base icon should be first
	 * first icon should be first in the list .. etc
	 */
	public ExtendedImageIcon(ArrayList icons)
	{
		// Elements must be Icons; null entries are skipped by addOverlay().
		for(int nLoop=0,nSize=icons.size();nLoop<nSize;nLoop++)
		{
			addOverlay((Icon)icons.get(nLoop));
		}
	}

	/**
	 * Add an icon to the icon list. Increases the min width and height to 
	 * account for the items to be drawn
	 * @param icon
	 */
	public void addOverlay(Icon icon)
	{
		if(icon!=null)
		{
			int nWidth 	= icon.getIconWidth();
			int nHeight = icon.getIconHeight();
	
			m_nHeight = Math.max(m_nHeight, nHeight);		
			m_nWidth = Math.max(m_nWidth, nWidth);
			
			m_icons.push(icon);
			
			m_image = null;
		}
	}
	
	/** 
	 * Override of ImageIcon.getIconWidth()
	 * Stores the maximum width of the icons
	 * 
	 * def javax.swang.ImageIcon.getIconWidth()
	 * def java.awt.Image.getWidth()
	 */
	public int getIconWidth()
	{
		return m_nWidth;
	}
		
	/**
	 * Override of ImageIcon.getIconHeigh()
	 * Stores the maximum height of the icons
	 * 
	 * def javax.swang.ImageIcon.getIconHeight()
	 * def java.awt.Image.getHeight()
	 */
	public int getIconHeight()
	{
		return m_nHeight;
	}
		
	/**
	 * Override of ImageIcon.paintIcon(Component, Graphics, int, int)
	 * Draws each image in the stack to the graphics object
	 * 
	 * 	def javax.swang.ImageIcon.getPaintIcon(Component, Graphics, int, int)
	 * 	def java.awt.Component.getLabel()
	 * 	def java.awt.Graphics.drawImage(Image, int, int, ImageObserver)
	 */
	public void paintIcon(Component c, Graphics g, int nX, int nY)
	{
		for(Iterator it=m_icons.iterator();it.hasNext();)
		{
			((Icon)it.next()).paintIcon(c, g, nX, nY);
		}
	}

	/**
	 * Override of ImageIcon.getImage()
	 * Uses all the scaling effects used by super class and adds support for
	 * composite images. The problem with this method is it can be slow.
	 * 
	 * def javax.swang.ImageIcon.getImage().
	 */
	public Image getImage()
	{
		if(m_image==null)
		{
			m_image = createImage(this, null);
		}
		return m_image;		
	}
	
	public static Image createImage(Icon icon)
	{
		return createImage(icon, null);
	}
	
	/**
	 * Creates a buffered image for of an icon 
	 * 
	 * def BufferedImage.<init>(int, int, int)
	 * 
	 */
	public static Image createImage(Icon icon, Component component)
	{
		if(icon==null)
		{
			return null;
		}
		
		BufferedImage image;
		int nHeight = icon.getIconHeight();
		int nWidth = icon.getIconWidth();

		image = new BufferedImage(nWidth,nHeight,BufferedImage.TYPE_INT_ARGB);
		icon.paintIcon(component, image.getGraphics(), 0, 0);

		return image;		
	}
		
}
