// Stand-in for a class of the outside chart library the console was written against (not the
// vendor's code): the screen areas of the last paint and the entities drawn there.
package lt.monarch.chart;

import java.awt.Point;
import java.awt.Shape;
import java.util.ArrayList;
import java.util.List;

public class SimpleHotSpotMap {
	private final List<Shape> shapes = new ArrayList<>();
	private final List<ChartEntity> entities = new ArrayList<>();

	public void clear() {
		shapes.clear();
		entities.clear();
	}

	public void add(Shape area, ChartEntity entity) {
		shapes.add(area);
		entities.add(entity);
	}

	/** The entity drawn last at the point, or null. */
	public ChartEntity findEntityAt(Point p) {
		for (int i = shapes.size() - 1; i >= 0; i--)
			if (shapes.get(i).contains(p))
				return entities.get(i);
		return null;
	}
}
