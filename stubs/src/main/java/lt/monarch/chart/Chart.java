// Stand-in for a class of the outside chart library the console was written against (not the
// vendor's code): a chart that paints itself into a JChartPanel and carries mouse plug-ins.
package lt.monarch.chart;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

import lt.monarch.chart.chart2D.PlaneMapper2D;
import lt.monarch.chart.swing.JChartPanel;

public abstract class Chart {
	private JChartPanel container;
	private final List<AbstractChartPlugin> plugins = new ArrayList<>();

	/** Paints the chart into the given part of the container. */
	public abstract void paint(Graphics2D g, Rectangle bounds);

	/** Maps plane positions (0..1 on each axis) to pixels of the plot area. */
	public abstract PlaneMapper2D projector();

	public JChartPanel container() {
		return container;
	}

	public void setContainer(JChartPanel container) {
		this.container = container;
		for (AbstractChartPlugin p : plugins)
			p.activate();
	}

	public void addPlugin(AbstractChartPlugin plugin) {
		plugins.add(plugin);
		plugin.chart = this;
		if (container != null)
			plugin.activate();
	}

	public void removePlugin(AbstractChartPlugin plugin) {
		if (plugins.remove(plugin) && container != null)
			plugin.deactivate();
	}

	protected void paintPlugins(Graphics g) {
		for (AbstractChartPlugin p : plugins)
			p.paint(g);
	}

	/** Makes the object part of this chart, so it can repaint it and reach its container. */
	protected void adopt(ChartObject object) {
		object.chart = this;
	}

	public void repaint(Rectangle bounds) {
		if (container != null)
			container.repaint(bounds);
	}

	/** Asks for a repaint: the chart reads its objects afresh when painted. */
	public void invalidate() {
		if (container != null)
			container.repaint();
	}

	public void cleanup() {
		for (AbstractChartPlugin p : new ArrayList<>(plugins))
			removePlugin(p);
		container = null;
	}
}
