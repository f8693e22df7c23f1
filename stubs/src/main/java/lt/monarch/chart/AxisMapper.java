// Stand-in for a class of the outside chart library the console was written against (not the
// vendor's code): maps values of one axis to 0..1 across the visible range, and picks tick values.
package lt.monarch.chart;

public abstract class AxisMapper {
	/** Pixels between ticks, about. */
	private static final int TICK_SPACING = 50;

	public static final class Range {
		private final double min, max;

		public Range(double min, double max) {
			this.min = min;
			this.max = max;
		}

		public double getMinimum() {
			return min;
		}

		public double getMaximum() {
			return max;
		}
	}

	public abstract Range getVisibleRange();

	public double map(double value) {
		Range r = getVisibleRange();
		double span = r.getMaximum() - r.getMinimum();
		return span == 0 ? 0.5 : (value - r.getMinimum()) / span;
	}

	public double unmap(double position) {
		Range r = getVisibleRange();
		return r.getMinimum() + position * (r.getMaximum() - r.getMinimum());
	}

	/** Round tick values (steps of 1, 2 or 5 times a power of ten) inside the visible range. */
	public double[] ticks(int pixels) {
		Range r = getVisibleRange();
		double span = r.getMaximum() - r.getMinimum();
		if (!(span > 0) || Double.isInfinite(span))
			return new double[] { r.getMinimum() };
		double raw = span / Math.max(1, pixels / TICK_SPACING);
		double magnitude = Math.pow(10, Math.floor(Math.log10(raw)));
		double f = raw / magnitude;
		double step = (f < 1.5 ? 1 : f < 3.5 ? 2 : f < 7.5 ? 5 : 10) * magnitude;
		long first = (long) Math.ceil(r.getMinimum() / step), last = (long) Math.floor(r.getMaximum() / step);
		double[] ticks = new double[(int) Math.max(0, last - first + 1)];
		for (int i = 0; i < ticks.length; i++)
			ticks[i] = (first + i) * step;
		return ticks;
	}
}
