// Stand-in for a class of the outside chart library the console was written against (not the
// vendor's code): a small shape drawn at a point, filled with its own colour or the current one.
package lt.monarch.chart.marker;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.Point2D;

import lt.monarch.chart.chart2D.PlaneMapper2D;

public abstract class Marker {
	protected Point2D location = new Point2D.Double();
	protected int size = 7;
	private Color fillColor;
	private Rectangle bounds = new Rectangle();

	/** The shape around the location, in pixels. */
	protected abstract Shape shape();

	public void setFillColor(Color color) {
		fillColor = color;
	}

	/** Puts the marker at a position on the plane. */
	public void setLocation(PlaneMapper2D projector, Point2D position) {
		location = projector.map(position);
	}

	/** Works out the pixels the marker covers at its location. */
	public void prepare(Graphics g) {
		bounds = shape().getBounds();
		bounds.grow(1, 1);
	}

	public Rectangle getBounds() {
		return new Rectangle(bounds);
	}

	public void draw(Graphics g) {
		Graphics2D g2 = (Graphics2D) g;
		Color old = g2.getColor();
		if (fillColor != null)
			g2.setColor(fillColor);
		g2.fill(shape());
		g2.setColor(old);
	}
}
