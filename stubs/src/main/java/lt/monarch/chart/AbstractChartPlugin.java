// Stand-in for a class of the outside chart library the console was written against (not the
// vendor's code): a mouse tool added to a chart; it is active while the chart sits in a panel.
package lt.monarch.chart;

import java.awt.Graphics;

public abstract class AbstractChartPlugin {
	Chart chart;

	public Chart chart() {
		return chart;
	}

	public abstract void activate();

	public abstract void deactivate();

	/** Paints over the chart after everything else. */
	public void paint(Graphics g) {
	}
}
