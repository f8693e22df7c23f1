/*
 * Wraps any Icon as an ImageIcon of a fixed size: the source is painted once into an ARGB buffer
 * at its own size, then smoothly scaled, and the new dimensions are reported whether or not an
 * image was produced.
 */
package com.bradetec.ma.gui.util;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class ResizeIcon extends ImageIcon
{
	protected int m_width;
	protected int m_height;
	protected Icon m_icon;
	
	public ResizeIcon(Icon icon, int size)
	{
		this(icon, size, size);
	}
	
	public ResizeIcon(Icon icon, int width, int height)
	{
		m_icon = icon;
		m_width = width;
		m_height = height;
		// A null source leaves the icon without an image, while the requested size is still
		// reported.
		Image image = createImage(m_icon, component);
		if (image != null)
		{
			setImage(image.getScaledInstance(m_width, m_height, Image.SCALE_SMOOTH));
		}
	}

	/* (non-Javadoc)
	 * @see javax.swing.ImageIcon#getIconWidth()
	 */
	public int getIconWidth()
	{
		return m_width;
	}

	/* (non-Javadoc)
	 * @see javax.swing.ImageIcon#getIconHeight()
	 */
	public int getIconHeight()
	{
		return m_height;
	}

	/* (non-Javadoc)
	 * @see javax.swing.ImageIcon#paintIcon(java.awt.Component, java.awt.Graphics, int, int)
	 */
	public void paintIcon(Component c, Graphics g, int x, int y)
	{
		super.paintIcon(c, g, x, y);
	}

	private Image createImage(Icon icon, Component component)
	{
		if (icon == null)
		{
			return null;
		}
		// The buffer takes the source icon's own dimensions; a zero width or height makes the
		// BufferedImage constructor throw.
		Image image = new BufferedImage(icon.getIconWidth(), icon.getIconHeight(), BufferedImage.TYPE_INT_ARGB);
		icon.paintIcon(component, image.getGraphics(), 0, 0);
		return image;
	}
}
