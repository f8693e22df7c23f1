// Stand-in for a class of the outside chart library the console was written against (not the
// vendor's code): dragging a box over the plot zooms both mappers to it; a right click or a double
// click shows the whole range again.
package lt.monarch.chart.chart2D;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;

import javax.swing.SwingUtilities;

import lt.monarch.chart.AbstractChartPlugin;
import lt.monarch.chart.mapper.ScrollableMathAxisMapper;

public class BoxZoomer extends AbstractChartPlugin {
	private static final Color FILL = new Color(0, 0, 255, 40);
	private ScrollableMathAxisMapper xMapper, yMapper;
	/** Whether zooming rounds the box to whole values on that axis. */
	private boolean wholeX, wholeY;
	private Point start;
	private Rectangle box;
	private final MouseAdapter mouse = new MouseAdapter() {
		public void mousePressed(MouseEvent e) {
			if (SwingUtilities.isLeftMouseButton(e) && chart().projector().getBounds().contains(e.getPoint()))
				start = e.getPoint();
		}

		public void mouseDragged(MouseEvent e) {
			if (start == null)
				return;
			Rectangle plot = chart().projector().getBounds();
			int x = Math.max(plot.x, Math.min(e.getX(), plot.x + plot.width));
			int y = Math.max(plot.y, Math.min(e.getY(), plot.y + plot.height));
			box = new Rectangle(Math.min(x, start.x), Math.min(y, start.y), Math.abs(x - start.x), Math.abs(y - start.y));
			chart().invalidate();
		}

		public void mouseReleased(MouseEvent e) {
			if (box != null && box.width > 3 && box.height > 3)
				zoom(box);
			start = null;
			box = null;
			chart().invalidate();
		}

		public void mouseClicked(MouseEvent e) {
			if (SwingUtilities.isRightMouseButton(e) || e.getClickCount() == 2) {
				xMapper.setVisibleRange(xMapper.getRange().getMinimum(), xMapper.getRange().getMaximum());
				yMapper.setVisibleRange(yMapper.getRange().getMinimum(), yMapper.getRange().getMaximum());
				chart().invalidate();
			}
		}
	};

	public BoxZoomer(ScrollableMathAxisMapper xMapper, ScrollableMathAxisMapper yMapper) {
		this.xMapper = xMapper;
		this.yMapper = yMapper;
	}

	/** Zoom boxes snap to whole values on the axes given (null for none). */
	public void enableDigitization(Axis2D xAxis, Axis2D yAxis) {
		wholeX = xAxis != null;
		wholeY = yAxis != null;
	}

	private void zoom(Rectangle r) {
		PlaneMapper2D projector = chart().projector();
		Point2D low = projector.unmap(new Point(r.x, r.y + r.height)), high = projector.unmap(new Point(r.x + r.width, r.y));
		zoom(xMapper, xMapper.unmap(low.getX()), xMapper.unmap(high.getX()), wholeX);
		zoom(yMapper, yMapper.unmap(low.getY()), yMapper.unmap(high.getY()), wholeY);
	}

	private static void zoom(ScrollableMathAxisMapper mapper, double min, double max, boolean whole) {
		if (whole) {
			min = Math.floor(min);
			max = Math.ceil(max);
		}
		if (max > min)
			mapper.setVisibleRange(min, max);
	}

	public void activate() {
		chart().container().addMouseListener(mouse);
		chart().container().addMouseMotionListener(mouse);
	}

	public void deactivate() {
		chart().container().removeMouseListener(mouse);
		chart().container().removeMouseMotionListener(mouse);
	}

	public void paint(Graphics g) {
		if (box != null) {
			g.setColor(FILL);
			g.fillRect(box.x, box.y, box.width, box.height);
			g.setColor(Color.BLUE);
			g.drawRect(box.x, box.y, box.width, box.height);
		}
	}
}
