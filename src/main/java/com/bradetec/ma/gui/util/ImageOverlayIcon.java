package com.bradetec.ma.gui.util;

import javax.swing.Icon;

/**
 * A base icon with one overlay painted on top of it.
 */
public class ImageOverlayIcon extends ExtendedImageIcon
{
    public ImageOverlayIcon(Icon baseIcon, Icon overlay)
    {
        // Painting of base and overlay is left to ExtendedImageIcon.
        super(baseIcon, overlay);
    }
}
