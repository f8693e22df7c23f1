package modelobjects.framework.threads;

import modelobjects.util.CommonEventSupport;

/**
 * Support for firing thread events.
 *
 */
public class ThreadListenerSupport extends CommonEventSupport {
	
	public void addListener(ThreadEventListener listener) {
		addEventListener(listener);
	}
	public void removeListener(ThreadEventListener listener) {
		removeEventListener(listener);
	}
	
	public void fireThreadStarted(Runnable r, CancellableThread t) {
		// No event object is made when nobody listens.
		if(!anyListeners())
			return;
			
		ThreadEvent evt = new ThreadEvent(r, t);
		fireEvent(ThreadEventListener.class, 
						"threadStarted", 
						evt
					);
	}
	public void fireThreadCompleted(Runnable r, CancellableThread t, Throwable throwable) {
		if(!anyListeners())
			return;
		
		ThreadEvent evt = new ThreadEvent(r, t, throwable);
		fireEvent(ThreadEventListener.class, 
						"threadCompleted", 
						evt
					);
	}
	/**
	 * Notify my listeners that the <code>Runnable</code> is complete
	 * and give them the thread completed text so they can set the text
	 * on e.g., a status bar.
	 * 
	 * @param r the <code>Runnable</code> that has completed
	 * @param t the thread that ran said task
	 * @param throwable a <code>Throwable</code>, if one occurred 
	 * @param compText the text to append to the status bar
	 * (or to any other text notification widget) upon thread completion
	 */
	public void fireThreadCompleted(Runnable r, CancellableThread t, Throwable throwable, String compText) {
		if(!anyListeners())
			return;
		
		ThreadEvent evt = new ThreadEvent(r, t, throwable);
		// Only this overload carries completion text; the three-argument one leaves it empty.
		evt.setThreadCompletedText(compText);
		fireEvent(ThreadEventListener.class, 
						"threadCompleted", 
						evt
					);
	}

}
