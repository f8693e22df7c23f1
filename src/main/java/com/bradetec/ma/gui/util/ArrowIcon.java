/*
 * Paints a square Swing icon holding a small solid triangle that points north, south, west or
 * east. The constructors fix the side length and three colors, which default to look-and-feel
 * colors from UIManager. paintIcon works out a triangle size from the icon's side and passes an
 * anchor point to paintTriangle. paintTriangle draws the triangle one line at a time in translated
 * coordinates, then restores the caller's translation and color. paintIcon always passes enabled,
 * so the disabled highlight drawing is reached only by calling paintTriangle directly.
 */
package com.bradetec.ma.gui.util;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

public class ArrowIcon implements Icon, SwingConstants {

    /**
     * Predefined north arrow icon.
     */
    public static final ArrowIcon ARROW_NORTH = new ArrowIcon(NORTH);

    /**
     * Predefined south arrow icon.
     */
    public static final ArrowIcon ARROW_SOUTH = new ArrowIcon(SOUTH);

    /**
     * Default arrow icon size.
     */
    private static final int DEFAULT_SIZE = 12;

    /**
     * Arrow direction.
     */
    protected int direction;

    /**
     * Total area.
     */
    private int size;

    // the following fields are set at creation time and used
    // during rendering of the icon.

    /** Shadow color -- used for drawing a disabled arrow. */
    private Color     shadow = null;

    /** Dark shadow color -- used for drawing an enabled arrow. */
    private Color     darkShadow = null;

    /** Highlight color -- used for drawing a disabled arrow. */
    private Color     highlight = null;

    public ArrowIcon(int direction, int size, Color shadow, Color darkShadow, Color highlight) {
        setDirection(direction);
        this.size = size;
        this.shadow = shadow;
        this.darkShadow = darkShadow;
        this.highlight = highlight;
    }

    /**
     * The UIManager colors are read once, when the icon is built, so this instance keeps them even
     * if the look and feel changes later.
     */
    public ArrowIcon(int direction, int size) {
        this(direction,
             size,
             UIManager.getColor("controlShadow"),
             UIManager.getColor("controlDkShadow"),
             UIManager.getColor("controlLtHighlight"));
    }

    public ArrowIcon(int direction) {
        this(direction,
             DEFAULT_SIZE);
    }

    public int getDirection() {
        return direction;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public int getIconHeight() {
        return size;
    }

    /**
     * Width mirrors height, so the icon is always a square of side size.
     */
    public int getIconWidth() {
        return getIconHeight();
    }

    public void paintIcon(Component c, Graphics g, int x, int y) {

        int   w = getIconWidth();
        int   h = getIconHeight();

        // The triangle gets about a third of the side, less a two-pixel margin, and never less
        // than 2; for example 12 gives (12-2)/3 = 3, while 6 gives 4/3 = 1, which is raised to 2.
        int arrowSize =
            Math.max(
                     Math.min((h - 2) / 3,
                              (w - 2) / 3),
                     2);

        // For the default 12-pixel icon at (0,0) the anchor is (5,5), and paintTriangle spreads
        // the triangle around mid from there.
        paintTriangle(g,
                      (x + (w / 2) - 1),
                      (y + (h / 2) - 1),
                      arrowSize,
                      getDirection(),
                      true);

    }

    public void paintTriangle(Graphics g, int x, int y, int size, int direction, boolean isEnabled) {

        Color oldColor = g.getColor();
        int mid, i, j;

        j = 0;
        // Clamping to 2 keeps mid at zero or above; size 1 would make mid -1.
        size = Math.max(size, 2);
        // mid is the apex offset, for example 0 for sizes 2 and 3 and 2 for size 6.
        mid = ((size / 2) - 1);

        g.translate(x, y);
        g.setColor(isEnabled ? darkShadow : shadow);

        switch (direction) {
            case NORTH:
                {
                    // Row i spans mid-i to mid+i, so the rows widen downward from a one-pixel apex
                    // at the top.
                    for (i = 0; i < size; i++) {
                        g.drawLine(mid - i, i, mid + i, i);
                    }

                    if (!isEnabled) {
                        g.setColor(highlight);
                        // After the loop i equals size, so this highlight line lands one row below
                        // the triangle.
                        g.drawLine(mid - i + 2, i, mid + i, i);
                    }

                    break;
                }
            case SOUTH:
                {
                    // The highlight copy is drawn first, shifted by one pixel right and down, and
                    // the shadow triangle is then painted over it so only its edge stays visible.
                    if (!isEnabled) {
                        g.translate(1, 1);
                        g.setColor(highlight);
                        // Rows run from the widest (i = size-1) at j = 0 down to a single pixel,
                        // which puts the apex at the bottom.
                        for(i = size - 1; i >= 0; i--) {
                            g.drawLine(mid - i, j, mid + i, j);
                            j++;
                        }

                        g.translate(-1, -1);
                        g.setColor(shadow);
                    }

                    // j is reset because the highlight pass left it at size.
                    j = 0;
                    for(i = size - 1; i >= 0; i--) {
                        g.drawLine(mid - i, j, mid + i, j);
                        j++;
                    }

                    break;
                }
            case WEST:
                {
                    // Column i spans mid-i to mid+i vertically, which puts the apex at column 0 on
                    // the left.
                    for (i = 0; i < size; i++) {
                        g.drawLine(i, mid - i, i, mid + i);
                    }

                    if (!isEnabled) {
                        g.setColor(highlight);
                        // With i equal to size, the highlight becomes an extra column just right
                        // of the triangle.
                        g.drawLine(i, mid - i + 2, i, mid + i);
                    }
                    break;
                }
            case EAST:
                {
                    if (!isEnabled) {
                        g.translate(1, 1);
                        g.setColor(highlight);
                        for (i = size - 1; i >= 0; i--) {
                            g.drawLine(j, mid - i, j, mid + i);
                            j++;
                        }

                        g.translate(-1, -1);
                        g.setColor(shadow);
                    }

                    j = 0;
                    // East mirrors south, using columns instead of rows, so the apex ends up at
                    // the right.
                    for (i = size - 1; i >= 0; i--) {
                        g.drawLine(j, mid - i, j, mid + i);
                        j++;
                    }

                    break;
                }
        }

        g.translate(-x, -y);
        g.setColor(oldColor);
    }

}
