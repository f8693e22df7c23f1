// Stand-in for a class of the outside chart library the console was written against (not the
// vendor's code): a vertical axis.
package lt.monarch.chart.chart2D;

import lt.monarch.chart.AxisMapper;

public class Axis2DY extends Axis2D {
	public Axis2DY(AxisMapper mapper) {
		super(mapper, true);
	}
}
