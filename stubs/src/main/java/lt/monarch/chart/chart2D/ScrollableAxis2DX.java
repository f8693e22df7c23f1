// Stand-in for a class of the outside chart library the console was written against (not the
// vendor's code): a horizontal axis over the visible window of a scrollable mapper.
package lt.monarch.chart.chart2D;

import lt.monarch.chart.mapper.ScrollableMathAxisMapper;

public class ScrollableAxis2DX extends Axis2DX {
	public ScrollableAxis2DX(ScrollableMathAxisMapper mapper) {
		super(mapper);
	}
}
