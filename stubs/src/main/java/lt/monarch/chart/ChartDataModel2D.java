// Stand-in for an interface of the outside chart library the console was written against (not the
// vendor's code): points of a series; a null value leaves a gap.
package lt.monarch.chart;

public interface ChartDataModel2D {
	int getValueCount();

	Object getXValueAt(int index);

	Object getYValueAt(int index);
}
