// Stand-in for a class of the outside chart library the console was written against (not the
// vendor's code): a vertical axis over the visible window of a scrollable mapper.
package lt.monarch.chart.chart2D;

import lt.monarch.chart.mapper.ScrollableMathAxisMapper;

public class ScrollableAxis2DY extends Axis2DY {
	public ScrollableAxis2DY(ScrollableMathAxisMapper mapper) {
		super(mapper);
	}
}
