// Stand-in for a class of the outside chart library the console was written against (not the
// vendor's code): maps the plane (0..1 on each axis, y upwards) onto a pixel rectangle.
package lt.monarch.chart.chart2D;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Point2D;

public class PlaneMapper2D {
	private Rectangle bounds = new Rectangle();

	public void setBounds(Rectangle bounds) {
		this.bounds = new Rectangle(bounds);
	}

	public Rectangle getBounds() {
		return new Rectangle(bounds);
	}

	public Point2D map(Point2D position) {
		return new Point2D.Double(bounds.x + position.getX() * bounds.width, bounds.y + (1 - position.getY()) * bounds.height);
	}

	public Point2D unmap(Point p) {
		return new Point2D.Double((p.x - bounds.x) / (double) bounds.width, 1 - (p.y - bounds.y) / (double) bounds.height);
	}
}
