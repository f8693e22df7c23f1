// Stand-in for a class of the outside chart library the console was written against (not the
// vendor's code): shows the description of the entity under the mouse as the panel's tool tip.
package lt.monarch.chart.view;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

import lt.monarch.chart.AbstractChartPlugin;
import lt.monarch.chart.ChartEntity;
import lt.monarch.chart.swing.JChartPanel;

public class ToolTipManager extends AbstractChartPlugin {
	private final MouseMotionAdapter mouse = new MouseMotionAdapter() {
		public void mouseMoved(MouseEvent e) {
			JChartPanel panel = chart().container();
			ChartEntity entity = panel.getHotSpotMap() != null ? panel.getHotSpotMap().findEntityAt(e.getPoint()) : null;
			String tip = entity != null ? entity.getToolTip() : null;
			panel.setToolTipText(tip == null ? null
				: "<html>" + tip.replace("&", "&amp;").replace("<", "&lt;").replace("\r\n", "<br>").replace("\n", "<br>") + "</html>");
		}
	};

	// The tip is set before Swing's tool tip manager sees the move, and that manager follows the
	// mouse from when it enters, not from when the panel first has a tip.
	public void activate() {
		chart().container().addMouseMotionListener(mouse);
		javax.swing.ToolTipManager.sharedInstance().registerComponent(chart().container());
	}

	public void deactivate() {
		chart().container().removeMouseMotionListener(mouse);
		chart().container().setToolTipText(null);
	}
}
