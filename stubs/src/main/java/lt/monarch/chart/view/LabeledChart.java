// Stand-in for a class of the outside chart library the console was written against (not the
// vendor's code): wraps a chart and writes a title above it.
package lt.monarch.chart.view;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Rectangle;

import lt.monarch.chart.Chart;
import lt.monarch.chart.chart2D.PlaneMapper2D;
import lt.monarch.chart.swing.JChartPanel;

public class LabeledChart extends Chart {
	private final Chart inner;
	private String title;

	public LabeledChart(Chart inner) {
		this.inner = inner;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setContainer(JChartPanel container) {
		super.setContainer(container);
		inner.setContainer(container);
	}

	public PlaneMapper2D projector() {
		return inner.projector();
	}

	public void paint(Graphics2D g, Rectangle bounds) {
		int top = 0;
		if (title != null && title.length() > 0) {
			Font font = g.getFont();
			g.setFont(font.deriveFont(Font.BOLD, font.getSize2D() + 2));
			FontMetrics fm = g.getFontMetrics();
			g.setColor(Color.BLACK);
			g.drawString(title, bounds.x + (bounds.width - fm.stringWidth(title)) / 2, bounds.y + 4 + fm.getAscent());
			top = fm.getHeight() + 4;
			g.setFont(font);
		}
		inner.paint(g, new Rectangle(bounds.x, bounds.y + top, bounds.width, bounds.height - top));
	}
}
