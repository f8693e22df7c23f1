// Stand-in for a class of the outside chart library the console was written against (not the
// vendor's code): a scatter series whose neighbouring points are joined by lines.
package lt.monarch.chart.chart2D;

import lt.monarch.chart.ChartDataModel2D;

public class ConnectedSeries extends ScatterSeries {
	public ConnectedSeries(ChartDataModel2D model, Axis2D xAxis, Axis2D yAxis) {
		super(model, xAxis, yAxis);
		connected = true;
	}
}
