// Stand-in for a class of the outside chart library the console was written against (not the
// vendor's code): grid lines across the plot at the ticks of two axis mappers.
package lt.monarch.chart;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;

import lt.monarch.chart.chart2D.PlaneMapper2D;

public class Grid extends ChartObject {
	private static final Color COLOR = new Color(0xDDDDDD);
	private PlaneMapper2D plane;
	private AxisMapper xMapper, yMapper;

	public Grid(PlaneMapper2D plane, AxisMapper xMapper, AxisMapper yMapper) {
		this.plane = plane;
		this.xMapper = xMapper;
		this.yMapper = yMapper;
	}

	public void draw(Graphics2D g, Rectangle plot) {
		plane.setBounds(plot);
		g.setColor(COLOR);
		for (double v : xMapper.ticks(plot.width)) {
			double x = xMapper.map(v);
			g.draw(new Line2D.Double(plane.map(new Point2D.Double(x, 0)), plane.map(new Point2D.Double(x, 1))));
		}
		for (double v : yMapper.ticks(plot.height)) {
			double y = yMapper.map(v);
			g.draw(new Line2D.Double(plane.map(new Point2D.Double(0, y)), plane.map(new Point2D.Double(1, y))));
		}
	}

	public void cleanup() {
		super.cleanup();
		plane = null;
		xMapper = yMapper = null;
	}
}
