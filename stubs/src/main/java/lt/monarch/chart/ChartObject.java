// Stand-in for a class of the outside chart library the console was written against (not the
// vendor's code): something a chart draws (axis, grid, series).
package lt.monarch.chart;

import java.awt.Graphics2D;
import java.awt.Rectangle;

public abstract class ChartObject {
	protected Chart chart;
	protected String name;

	/** Draws the object around or inside the plot area, given in pixels. */
	public abstract void draw(Graphics2D g, Rectangle plot);

	public void setName(String name) {
		this.name = name;
	}

	public void cleanup() {
		chart = null;
	}
}
