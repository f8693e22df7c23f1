package com.bradetec.ma.gui.util;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

/**
 * The framework's colored square icon, which may also be made in a given size: a square of
 * that size filled with the color inside a one-pixel border.
 */
public class ColorIcon extends modelobjects.util.swing.ColorIcon
{
    /**
     * Size of the square, or 0 for the framework's 16x16 icon.
     */
    private int m_size;

    public ColorIcon(Color color)
    {
        super(color);
    }

    public ColorIcon(Color color, int size)
    {
        super(color);
        // A size of 0 or less keeps the framework's 16x16 icon and painting.
        m_size = size;
    }

    public int getIconWidth()
    {
        return (m_size > 0) ? m_size : super.getIconWidth();
    }

    public int getIconHeight()
    {
        return (m_size > 0) ? m_size : super.getIconHeight();
    }

    public void paintIcon(Component c, Graphics g, int x, int y)
    {
        if (m_size <= 0)
        {
            super.paintIcon(c, g, x, y);
            return;
        }

        // Filled square with the border drawn on its outermost pixels.
        g.setColor(getColor());
        // Fill and border both use size - 1, because drawRect covers one pixel more than its width
        // and height, so the border lands on the last row and column.
        g.fillRect(x, y, m_size - 1, m_size - 1);
        g.setColor(getBorderColor());
        // With size 10 the border covers pixels 0 to 9 and the fill covers 0 to 8 under it.
        g.drawRect(x, y, m_size - 1, m_size - 1);
    }
}
