// Stand-in for a class of the outside chart library the console was written against (not the
// vendor's code): a diamond marker.
package lt.monarch.chart.marker;

import java.awt.Shape;
import java.awt.geom.Path2D;

public class DiamondMarker extends Marker {
	protected Shape shape() {
		double x = location.getX(), y = location.getY(), r = size / 2.0;
		Path2D.Double p = new Path2D.Double();
		p.moveTo(x, y - r);
		p.lineTo(x + r, y);
		p.lineTo(x, y + r);
		p.lineTo(x - r, y);
		p.closePath();
		return p;
	}
}
