// Stand-in for a class of the outside chart library the console was written against (not the
// vendor's code): the Swing component a chart paints into; it keeps the hot spots of the last paint.
package lt.monarch.chart.swing;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;

import javax.swing.JPanel;

import lt.monarch.chart.Chart;
import lt.monarch.chart.SimpleHotSpotMap;

public class JChartPanel extends JPanel {
	protected Chart chart;
	private SimpleHotSpotMap hotSpots;

	public JChartPanel(Chart chart) {
		this.chart = chart;
		setPreferredSize(new Dimension(400, 250));
		chart.setContainer(this);
	}

	/** Where painting records the hot spots; without one the chart keeps none. */
	public void setHotSpotMap(SimpleHotSpotMap hotSpots) {
		this.hotSpots = hotSpots;
	}

	public SimpleHotSpotMap getHotSpotMap() {
		return hotSpots;
	}

	/** A graphics of the panel for working out sizes outside painting; the caller disposes of it. */
	public Graphics getUpdateGraphics() {
		return getGraphics();
	}

	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		if (hotSpots != null)
			hotSpots.clear();
		Graphics2D g2 = (Graphics2D) g.create();
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		chart.paint(g2, new Rectangle(0, 0, getWidth(), getHeight()));
		g2.dispose();
	}
}
