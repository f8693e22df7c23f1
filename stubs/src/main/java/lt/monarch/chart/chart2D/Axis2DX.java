// Stand-in for a class of the outside chart library the console was written against (not the
// vendor's code): a horizontal axis.
package lt.monarch.chart.chart2D;

import lt.monarch.chart.AxisMapper;

public class Axis2DX extends Axis2D {
	public Axis2DX(AxisMapper mapper) {
		super(mapper, false);
	}
}
