// Stand-in for a class of the outside chart library the console was written against (not the
// vendor's code): a 2D chart; lays out the plot area beside its axes, draws its fixed objects
// (grid, axes), then its series clipped to the plot, then its plug-ins.
package lt.monarch.chart.chart2D;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import lt.monarch.chart.Chart;
import lt.monarch.chart.ChartObject;

public class Chart2D extends Chart {
	private static final int GAP = 12;
	private final PlaneMapper2D projector = new PlaneMapper2D();
	private ChartObject[] objects = {};
	private final List<ChartObject> series = new CopyOnWriteArrayList<>();
	private Axis2D xAxis, leftYAxis, rightYAxis;

	public PlaneMapper2D projector() {
		return projector;
	}

	public void setObjects(ChartObject[] objects) {
		for (ChartObject o : objects)
			adopt(o);
		this.objects = objects.clone();
		invalidate();
	}

	public void addObject(ChartObject object) {
		adopt(object);
		series.add(object);
		invalidate();
	}

	public void removeObject(ChartObject object) {
		series.remove(object);
		invalidate();
	}

	/** The objects added one by one (the series), in order. */
	public List<ChartObject> getObjects() {
		return series;
	}

	public void setXAxis(Axis2D axis) {
		xAxis = axis;
	}

	public void setLeftYAxis(Axis2D axis) {
		leftYAxis = axis;
	}

	public void setRightYAxis(Axis2D axis) {
		axis.opposite = true;
		rightYAxis = axis;
	}

	public void paint(Graphics2D g, Rectangle bounds) {
		int left = leftYAxis != null ? leftYAxis.extent(g, bounds.height) : GAP;
		int right = rightYAxis != null ? rightYAxis.extent(g, bounds.height) : 2 * GAP;
		int bottom = xAxis != null ? xAxis.extent(g, bounds.width) : GAP;
		Rectangle plot = new Rectangle(bounds.x + left, bounds.y + GAP, bounds.width - left - right, bounds.height - GAP - bottom);
		if (plot.width <= 0 || plot.height <= 0)
			return;
		projector.setBounds(plot);
		g.setColor(Color.WHITE);
		g.fill(plot);
		for (ChartObject o : objects)
			o.draw(g, plot);
		Rectangle clip = new Rectangle(plot);
		clip.grow(GAP / 2, GAP / 2);
		for (ChartObject o : series) {
			Graphics2D s = (Graphics2D) g.create();
			s.clip(clip);
			o.draw(s, plot);
			s.dispose();
		}
		paintPlugins(g);
	}

	public void cleanup() {
		super.cleanup();
		objects = new ChartObject[0];
		series.clear();
		xAxis = leftYAxis = rightYAxis = null;
	}
}
