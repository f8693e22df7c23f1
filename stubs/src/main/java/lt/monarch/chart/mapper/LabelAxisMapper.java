// Stand-in for a class of the outside chart library the console was written against (not the
// vendor's code): an axis of named places; label i stands at value i, in the middle of its place.
package lt.monarch.chart.mapper;

import java.util.Arrays;

import lt.monarch.chart.AxisMapper;

public class LabelAxisMapper extends AxisMapper {
	private volatile Object[] labels = {};

	public void setLabels(Object[] labels) {
		this.labels = labels.clone();
	}

	/** The place of a label, or -1. */
	public int indexOf(Object label) {
		return Arrays.asList(labels).indexOf(label);
	}

	public int getLabelCount() {
		return labels.length;
	}

	public String getLabel(int index) {
		return String.valueOf(labels[index]);
	}

	public Range getVisibleRange() {
		return new Range(-0.5, labels.length - 0.5);
	}

	public double[] ticks(int pixels) {
		double[] ticks = new double[labels.length];
		for (int i = 0; i < ticks.length; i++)
			ticks[i] = i;
		return ticks;
	}
}
