// Stand-in for a class of the outside chart library the console was written against (not the
// vendor's code): a linear axis mapper over a numeric range.
package lt.monarch.chart.mapper;

import lt.monarch.chart.AxisMapper;

public class MathAxisMapper extends AxisMapper {
	private volatile Range range;

	public MathAxisMapper(double min, double max) {
		range = new Range(min, max);
	}

	public Range getRange() {
		return range;
	}

	public void setRange(double min, double max) {
		range = new Range(min, max);
	}

	/** Widens the range so that it holds the value. */
	public void updateRange(double value) {
		Range r = range;
		if (value < r.getMinimum())
			setRange(value, r.getMaximum());
		else if (value > r.getMaximum())
			setRange(r.getMinimum(), value);
	}

	public Range getVisibleRange() {
		return range;
	}
}
