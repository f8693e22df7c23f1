/*
 * Hands out colors in rotation from a palette, by default four standard colors. After each full
 * pass, getNextColor replaces every palette entry with the result of ColorUtils.darken using
 * m_dPercent, so later rounds give darker shades.
 */
package com.bradetec.ma.gui.util;

import java.awt.Color;

public class ColorSeries {

    protected Color[]      m_aColors;
    protected int          m_nIndex = 0;
    protected double       m_dPercent = 0.15;
    
    protected static Color[]      sm_aColors = 
    {
        Color.red,
        Color.green,
        Color.blue,
        Color.yellow,
    };
    
    
    public ColorSeries(double percent) {
    	this();
    	m_dPercent = percent;
    }
    
    public ColorSeries() {
    	// The array is copied so that darkening replaces entries in this copy and not in the
    	// shared static defaults.
    	m_aColors = new Color[sm_aColors.length];
    	for (int i = 0, n = m_aColors.length; i < n; i++) {
    		m_aColors[i] = sm_aColors[i];
    	}
    }

    public ColorSeries(Color[] aColors) {
        // The given array is kept as it is, so the darkening in getNextColor overwrites the
        // caller's array entries.
        m_aColors = aColors;
    }
    
    public ColorSeries(Color[] aColors, double percent) {
        this(aColors);
        m_dPercent = percent;
    }
    
    public Color getNextColor() {
        // With an empty palette this throws ArrayIndexOutOfBoundsException.
        Color c = m_aColors[m_nIndex++];
        // once every color has been handed out, start over with darker shades
        if (m_nIndex >= m_aColors.length) 
        {
            m_nIndex = 0;
            for (int i = 0, n = m_aColors.length; i < n; i++) {
                m_aColors[i] = ColorUtils.darken(m_aColors[i], m_dPercent);
            }
        }

        return(c);
    }
	
}
