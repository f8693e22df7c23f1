// Stand-in for a class of the outside chart library the console was written against (not the
// vendor's code): a series drawn as markers at its points; each marker is a hot spot.
package lt.monarch.chart.chart2D;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;

import javax.swing.event.ChangeListener;

import lt.monarch.chart.AbstractChartDataModel;
import lt.monarch.chart.ChartDataModel2D;
import lt.monarch.chart.ChartDataModelAnnotations;
import lt.monarch.chart.ChartEntity;
import lt.monarch.chart.ChartObject;
import lt.monarch.chart.SimpleHotSpotMap;
import lt.monarch.chart.marker.Marker;

public class ScatterSeries extends ChartObject {
	public static class Style {
		private Stroke stroke = new BasicStroke(1f);

		public void setStroke(Stroke stroke) {
			this.stroke = stroke;
		}
	}

	/** A marker's hot spot: the point's index and its position on the plane. */
	public static class MarkerEntity extends ChartEntity {
		private final Point2D position;

		public MarkerEntity(Object model, int index, Point2D position) {
			super(model, index);
			this.position = position;
		}

		public Point2D getPosition() {
			return position;
		}
	}

	public final Style style = new Style();
	/** Whether lines join neighbouring points; a missing point breaks the line. */
	protected boolean connected;
	private ChartDataModel2D model;
	private Axis2D xAxis, yAxis;
	private Marker marker;
	private Color lineColor = Color.BLACK;
	private final ChangeListener repaint = e -> {
		if (chart != null)
			chart.invalidate();
	};

	public ScatterSeries(ChartDataModel2D model, Axis2D xAxis, Axis2D yAxis) {
		this.model = model;
		this.xAxis = xAxis;
		this.yAxis = yAxis;
		if (model instanceof AbstractChartDataModel)
			((AbstractChartDataModel) model).addChangeListener(repaint);
	}

	public void showMarkers(Marker marker) {
		this.marker = marker;
	}

	public void setLineColor(Color color) {
		lineColor = color;
	}

	public void draw(Graphics2D g, Rectangle plot) {
		ChartDataModel2D m = model;
		if (m == null)
			return;
		PlaneMapper2D projector = chart.projector();
		int n = m.getValueCount();
		Point2D[] positions = new Point2D[n];
		for (int i = 0; i < n; i++) {
			Object x = m.getXValueAt(i), y = m.getYValueAt(i);
			if (x instanceof Number && y instanceof Number)
				positions[i] = new Point2D.Double(xAxis.getMapper().map(((Number) x).doubleValue()), yAxis.getMapper().map(((Number) y).doubleValue()));
		}
		g.setColor(lineColor);
		if (connected) {
			// Lines stop at the plot's edge; markers on the edge show whole.
			Graphics2D lines = (Graphics2D) g.create();
			lines.clip(plot);
			lines.setStroke(style.stroke);
			for (int i = 1; i < n; i++)
				if (positions[i - 1] != null && positions[i] != null)
					lines.draw(new Line2D.Double(projector.map(positions[i - 1]), projector.map(positions[i])));
			lines.dispose();
		}
		SimpleHotSpotMap hotSpots = chart.container() != null ? chart.container().getHotSpotMap() : null;
		for (int i = 0; i < n; i++) {
			if (positions[i] == null)
				continue;
			Point2D p = projector.map(positions[i]);
			String label = m instanceof ChartDataModelAnnotations ? ((ChartDataModelAnnotations) m).getLabelAt(i) : null;
			if (label != null)
				g.drawString(label, (float) p.getX() + 6, (float) p.getY() - 6);
			if (marker == null)
				continue;
			marker.setLocation(projector, positions[i]);
			marker.prepare(g);
			marker.draw(g);
			if (hotSpots != null && plot.contains(p))
				hotSpots.add(marker.getBounds(), new MarkerEntity(m, i, positions[i]));
		}
	}

	public void cleanup() {
		if (model instanceof AbstractChartDataModel)
			((AbstractChartDataModel) model).removeChangeListener(repaint);
		super.cleanup();
		model = null;
		xAxis = yAxis = null;
		marker = null;
	}
}
