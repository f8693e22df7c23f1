package com.bradetec.ma.gui.util;

import java.awt.Color;

/**
 * Color helpers.
 */
public class ColorUtils
{
    /**
     * Returns the color darkened by the fraction, e.g. 0.15 takes 15% off each of red, green
     * and blue; the alpha is kept.
     */
    public static Color darken(Color color, double fraction)
    {
        // A fraction of 1 or more clamps to 0 and gives black; e.g. 0.15 on red 200 gives 170.
        double factor = Math.max(0.0, 1.0 - fraction);
        return new Color((int) (color.getRed() * factor),
                         (int) (color.getGreen() * factor),
                         (int) (color.getBlue() * factor),
                         color.getAlpha());
    }
}
