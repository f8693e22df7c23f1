// Stand-in for a class of the outside chart library the console was written against (not the
// vendor's code): an axis line beside the plot with ticks, tick labels and a title.
package lt.monarch.chart.chart2D;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.text.NumberFormat;

import lt.monarch.chart.AxisMapper;
import lt.monarch.chart.ChartObject;
import lt.monarch.chart.mapper.LabelAxisMapper;

public abstract class Axis2D extends ChartObject {
	private static final int TICK = 4, GAP = 4;
	private final boolean vertical;
	/** A vertical axis stands left of the plot unless the chart puts it on the right. */
	boolean opposite;
	private AxisMapper mapper;
	private String title;
	private double labelAngle;
	private final NumberFormat format = NumberFormat.getInstance();

	protected Axis2D(AxisMapper mapper, boolean vertical) {
		this.mapper = mapper;
		this.vertical = vertical;
		format.setMaximumFractionDigits(3);
	}

	public AxisMapper getMapper() {
		return mapper;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/** Turns the tick labels of a horizontal axis upwards by the given degrees. */
	public void setLabelAngle(int degrees) {
		labelAngle = Math.toRadians(degrees);
	}

	private String text(double tick) {
		return mapper instanceof LabelAxisMapper ? ((LabelAxisMapper) mapper).getLabel((int) tick) : format.format(tick);
	}

	private int widest(FontMetrics fm, double[] ticks) {
		int w = 0;
		for (double v : ticks)
			w = Math.max(w, fm.stringWidth(text(v)));
		return w;
	}

	/** Pixels the axis needs beside a plot of the given length. */
	int extent(Graphics2D g, int length) {
		FontMetrics fm = g.getFontMetrics();
		int titleSize = title == null ? 0 : fm.getHeight() + GAP;
		int labels = widest(fm, mapper.ticks(length));
		if (!vertical)
			labels = (int) Math.ceil(labels * Math.sin(labelAngle) + fm.getHeight() * Math.cos(labelAngle));
		return TICK + GAP + labels + titleSize + GAP;
	}

	public void draw(Graphics2D g, Rectangle plot) {
		g.setColor(Color.BLACK);
		FontMetrics fm = g.getFontMetrics();
		if (!vertical) {
			int y = plot.y + plot.height, bottom = y;
			g.drawLine(plot.x, y, plot.x + plot.width, y);
			for (double v : mapper.ticks(plot.width)) {
				int x = plot.x + (int) Math.round(mapper.map(v) * plot.width), w = fm.stringWidth(text(v));
				g.drawLine(x, y, x, y + TICK);
				Graphics2D t = (Graphics2D) g.create();
				t.translate(x, y + TICK + GAP);
				t.rotate(-labelAngle);
				// Level labels are centred under the tick; turned ones end at it.
				t.drawString(text(v), labelAngle == 0 ? -w / 2 : -w, labelAngle == 0 ? fm.getAscent() : fm.getAscent() / 2);
				t.dispose();
				bottom = Math.max(bottom, y + TICK + GAP + (int) Math.ceil(w * Math.sin(labelAngle) + fm.getHeight() * Math.cos(labelAngle)));
			}
			if (title != null)
				g.drawString(title, plot.x + (plot.width - fm.stringWidth(title)) / 2, bottom + GAP + fm.getAscent());
			return;
		}
		int x = opposite ? plot.x + plot.width : plot.x, dir = opposite ? 1 : -1;
		g.drawLine(x, plot.y, x, plot.y + plot.height);
		double[] ticks = mapper.ticks(plot.height);
		for (double v : ticks) {
			int y = plot.y + plot.height - (int) Math.round(mapper.map(v) * plot.height);
			String s = text(v);
			g.drawLine(x, y, x + dir * TICK, y);
			g.drawString(s, opposite ? x + TICK + GAP : x - TICK - GAP - fm.stringWidth(s), y + fm.getAscent() / 2 - 1);
		}
		if (title != null) {
			// Read from bottom to top; the text's ascent points away from the plot on the left.
			int offset = TICK + GAP + widest(fm, ticks) + GAP;
			Graphics2D t = (Graphics2D) g.create();
			t.translate(opposite ? x + offset + fm.getAscent() : x - offset, plot.y + plot.height / 2);
			t.rotate(-Math.PI / 2);
			t.drawString(title, -fm.stringWidth(title) / 2, 0);
			t.dispose();
		}
	}

	public void cleanup() {
		super.cleanup();
		mapper = null;
	}
}
