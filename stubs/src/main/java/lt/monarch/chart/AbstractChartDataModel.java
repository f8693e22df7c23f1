// Stand-in for a class of the outside chart library the console was written against (not the
// vendor's code): a data model that tells its series when it changes.
package lt.monarch.chart;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public abstract class AbstractChartDataModel {
	private final List<ChangeListener> listeners = new CopyOnWriteArrayList<>();

	public void addChangeListener(ChangeListener l) {
		listeners.add(l);
	}

	public void removeChangeListener(ChangeListener l) {
		listeners.remove(l);
	}

	protected void fireModelChanged() {
		ChangeEvent e = new ChangeEvent(this);
		for (ChangeListener l : listeners)
			l.stateChanged(e);
	}
}
