// Stand-in for a class of the outside chart library the console was written against (not the
// vendor's code): a round marker.
package lt.monarch.chart.marker;

import java.awt.Shape;
import java.awt.geom.Ellipse2D;

public class DotMarker extends Marker {
	public void setDotSize(int size) {
		this.size = size;
	}

	protected Shape shape() {
		return new Ellipse2D.Double(location.getX() - size / 2.0, location.getY() - size / 2.0, size, size);
	}
}
