// Stand-in for a class of the outside chart library the console was written against (not the
// vendor's code): the thing under a hot spot, one point of a data model.
package lt.monarch.chart;

public class ChartEntity {
	private final Object model;
	private final int index;

	public ChartEntity(Object model, int index) {
		this.model = model;
		this.index = index;
	}

	/** The point's description from its model, or null. */
	public String getToolTip() {
		return model instanceof ChartDataModelAnnotations ? ((ChartDataModelAnnotations) model).getDescriptionAt(index) : null;
	}

	public boolean equals(Object o) {
		return o != null && o.getClass() == getClass() && ((ChartEntity) o).model == model && ((ChartEntity) o).index == index;
	}

	public int hashCode() {
		return System.identityHashCode(model) * 31 + index;
	}
}
