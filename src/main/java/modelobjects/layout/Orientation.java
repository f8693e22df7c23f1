/*
 * Swaps the two axes of AWT geometry values when flipped, so layout code can work along one axis
 * and map results onto the other. When not flipped, each call returns its argument unchanged.
 */
package modelobjects.layout;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;

public class Orientation {
    // Note: all immutable after construction

    boolean flipped;

    public Orientation(boolean flipped) {
        this.flipped = flipped;
    }

    public Point transform(Point p) {
        return flipped ? new Point(p.y,p.x) : p;
    }

    public Dimension transform(Dimension d) {
        return flipped ? new Dimension(d.height,d.width) : d;
    }

    public Rectangle transform(Rectangle r) {
        return flipped ? new Rectangle(r.y,r.x,r.height,r.width) : r;
    }

    /**
     * Insets take top, left, bottom, right, so flipping swaps top with left and bottom with right.
     */
    public Insets transform(Insets i) {
        return flipped 
            ? new Insets(i.left,i.top,i.right,i.bottom) 
            : i;
    }
}
