// Stand-in for an interface of the outside chart library the console was written against (not the
// vendor's code): per-point texts; the description is the point's tool tip, a label is drawn beside it.
package lt.monarch.chart;

public interface ChartDataModelAnnotations {
	String getDescriptionAt(int index);

	String getLabelAt(int index);
}
