/*
 * Paints a 12-by-12 marker for a configuration property. It draws a red "*" at the right edge when
 * the property is required. It draws a blue "D" at the left edge, in a font two points smaller,
 * when the property comes from the type. Both marks may be drawn together.
 */
package com.bradetec.ma.gui.config.propsheets;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.geom.Rectangle2D;

import javax.swing.Icon;

public class ConfigIcon implements Icon
{
    private boolean m_isFromType;
    private boolean m_isRequired;

    public ConfigIcon()
    {
        this(false, false);
    }

    public ConfigIcon(boolean isFromType, boolean isRequired)
    {
        m_isFromType = isFromType;
        m_isRequired = isRequired;
    }

    public boolean isFromType()
    {
        return m_isFromType;
    }

    public boolean isRequired()
    {
        return m_isRequired;
    }


    public void setFromType(boolean newValue)
    {
        m_isFromType = newValue;
    }

    public void setRequired(boolean newValue)
    {
        m_isRequired = newValue;
    }

    public int getIconHeight()
    {
        return 12;
    }

    public int getIconWidth()
    {
        return getIconHeight();
    }

    public void paintIcon(Component c, Graphics g, int x, int y)
    {
        if (isRequired())
        { // Draw a '*'
            g.setColor(Color.RED);

            Rectangle2D bounds = g.getFontMetrics().getStringBounds("*", g);
            // drawString places text by its baseline, and bounds.getY() is minus the ascent. For a
            // "*" 6 wide and 10 tall with getY() of -8, it is drawn at x+6 with its baseline at
            // y+1+8=y+9, which centres it vertically.
            g.drawString("*",  x + (getIconWidth() - (int)Math.abs(bounds.getWidth()))  ,  y + (getIconHeight() - (int)Math.abs(bounds.getHeight())) / 2 + (int)Math.abs(bounds.getY()));

        }

        if (isFromType())
        { // Draw a 'D'
            Font oldFont = g.getFont();
            g.setColor(Color.BLUE);

            g.setFont(oldFont.deriveFont(Font.PLAIN, oldFont.getSize() - 2));

            Rectangle2D bounds = g.getFontMetrics().getStringBounds("D", g);
            g.drawString("D",  x + 0  ,  y + (getIconHeight() - (int)Math.abs(bounds.getHeight())) / 2 + (int)Math.abs(bounds.getY()));

            // Restores the caller's font, since the Graphics object is shared with the component
            // painting this icon.
            g.setFont(oldFont);
        }
    }
}
