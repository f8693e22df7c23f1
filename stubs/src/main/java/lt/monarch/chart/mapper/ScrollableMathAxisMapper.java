// Stand-in for a class of the outside chart library the console was written against (not the
// vendor's code): a linear axis mapper that shows a window of its range. While the window is the
// whole range it follows the range as it changes; a narrower window (a zoom) stays put.
package lt.monarch.chart.mapper;

public class ScrollableMathAxisMapper extends MathAxisMapper {
	private volatile Range visible;

	public ScrollableMathAxisMapper(double min, double max) {
		super(min, max);
	}

	public void setVisibleRange(double min, double max) {
		Range r = getRange();
		visible = min == r.getMinimum() && max == r.getMaximum() ? null : new Range(min, max);
	}

	public Range getVisibleRange() {
		Range v = visible;
		return v != null ? v : getRange();
	}
}
