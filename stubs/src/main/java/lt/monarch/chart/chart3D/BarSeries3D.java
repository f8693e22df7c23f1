// Stand-in for a class of the outside chart library the console was written against (not the
// vendor's code): bars with depth faces. On an x axis of labels a bar stands at the label of its x
// value, otherwise point j stands at place j; the chart's bar series that share a place stand
// side by side in it, in the order they were added.
package lt.monarch.chart.chart3D;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Path2D;
import java.awt.geom.Rectangle2D;
import java.util.Objects;

import javax.swing.event.ChangeListener;

import lt.monarch.chart.AbstractChartDataModel;
import lt.monarch.chart.ChartDataModel2D;
import lt.monarch.chart.ChartEntity;
import lt.monarch.chart.ChartObject;
import lt.monarch.chart.SimpleHotSpotMap;
import lt.monarch.chart.chart2D.Axis2D;
import lt.monarch.chart.chart2D.Chart2D;
import lt.monarch.chart.mapper.LabelAxisMapper;

public class BarSeries3D extends ChartObject {
	private ChartDataModel2D model;
	private Axis2D xAxis, yAxis;
	private Color fillColor = Color.GRAY;
	private final ChangeListener repaint = e -> {
		if (chart != null)
			chart.invalidate();
	};

	public BarSeries3D(ChartDataModel2D model, Axis2D xAxis, Axis2D yAxis) {
		this.model = model;
		this.xAxis = xAxis;
		this.yAxis = yAxis;
		if (model instanceof AbstractChartDataModel)
			((AbstractChartDataModel) model).addChangeListener(repaint);
	}

	public void setFillColor(Color color) {
		fillColor = color;
	}

	public void draw(Graphics2D g, Rectangle plot) {
		ChartDataModel2D m = model;
		if (m == null)
			return;
		LabelAxisMapper labels = xAxis.getMapper() instanceof LabelAxisMapper ? (LabelAxisMapper) xAxis.getMapper() : null;
		int n = m.getValueCount(), places = labels != null ? labels.getLabelCount() : n;
		double slot = plot.width / (double) Math.max(1, places), base = y(0, plot);
		SimpleHotSpotMap hotSpots = chart.container() != null ? chart.container().getHotSpotMap() : null;
		for (int j = 0; j < n; j++) {
			Object v = m.getYValueAt(j);
			int place = labels != null ? labels.indexOf(m.getXValueAt(j)) : j;
			if (!(v instanceof Number) || place < 0)
				continue;
			int bars = 0, bar = 0;
			for (ChartObject o : ((Chart2D) chart).getObjects())
				if (o instanceof BarSeries3D && ((BarSeries3D) o).sharesPlace(this, j)) {
					if (o == this)
						bar = bars;
					bars++;
				}
			double width = Math.min(slot * 0.7 / bars, 60), depth = Math.min(width / 3, 10);
			double x = plot.x + place * slot + (slot - bars * width) / 2 + bar * width, value = y(((Number) v).doubleValue(), plot);
			Rectangle2D front = new Rectangle2D.Double(x, Math.min(base, value), width - depth, Math.abs(base - value));
			g.setColor(fillColor.brighter());
			g.fill(face(front.getMinX(), front.getMinY(), front.getMaxX(), front.getMinY(), depth));
			g.setColor(fillColor.darker());
			g.fill(face(front.getMaxX(), front.getMinY(), front.getMaxX(), front.getMaxY(), depth));
			g.setColor(fillColor);
			g.fill(front);
			if (hotSpots != null)
				hotSpots.add(front, new ChartEntity(m, j));
		}
	}

	/** Whether point j of this series stands at the same place as point j of the other. */
	private boolean sharesPlace(BarSeries3D other, int j) {
		ChartDataModel2D m = model;
		if (m == null || j >= m.getValueCount())
			return false;
		return !(xAxis.getMapper() instanceof LabelAxisMapper) || Objects.equals(m.getXValueAt(j), other.model.getXValueAt(j));
	}

	/** Pixel row of a value, kept inside the plot. */
	private double y(double value, Rectangle plot) {
		double p = Math.max(0, Math.min(1, yAxis.getMapper().map(value)));
		return plot.y + (1 - p) * plot.height;
	}

	/** The face that recedes from the edge (x1,y1)-(x2,y2) up and to the right. */
	private static Path2D face(double x1, double y1, double x2, double y2, double depth) {
		Path2D.Double p = new Path2D.Double();
		p.moveTo(x1, y1);
		p.lineTo(x1 + depth, y1 - depth);
		p.lineTo(x2 + depth, y2 - depth);
		p.lineTo(x2, y2);
		p.closePath();
		return p;
	}

	public void cleanup() {
		if (model instanceof AbstractChartDataModel)
			((AbstractChartDataModel) model).removeChangeListener(repaint);
		super.cleanup();
		model = null;
		xAxis = yAxis = null;
	}
}
