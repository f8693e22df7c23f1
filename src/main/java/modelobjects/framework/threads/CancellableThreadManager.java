package modelobjects.framework.threads;

import java.awt.event.ActionEvent;
import java.io.Serializable;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.Action;

/**
 * Manages a set of <code>CancellableThreads</code>. 
 * This class also exposes a cancel <code>Action</code>
 * for controlling *all* of the running threads. The action
 * is enabled while any managed thread is active. When all
 * these threads complete, the cancel action is disabled. 
 */
public class CancellableThreadManager implements Serializable {
	/** the cancel all action (enabled whenever there are active threads) */
	private Action cancelAction;
	/** where all threads are watched (don't serialize this) */
	private transient ThreadWatcher threadWatcher;
	/** support for listening to all owned threads */
	private ThreadListenerSupport threadListenerSupport = new ThreadListenerSupport();
	
	/**
	 * Create a new <code>ThreadManager</code>.
	 * The <code>cancelAction</code> will be instantiated on construction.
	 */
	public CancellableThreadManager() {
		cancelAction = new CancelAction();
		threadWatcher = new ThreadWatcher();
	}
	/**
	 * Get an action for cancelling all active threads. This action
	 * will be set to 'enabled' when one or more managed threads are
	 * active.
	 * 
	 * @return the cancel all threads action
	 */
	public Action getCancelAllAction() {
		return cancelAction;
	}
	
	/**
	 * Create a new cancellable thread instance to run a given <code>Runnable</code>,
	 * watched by this manager.
	 * 
	 * @param r the runnable to wrap in a cancellable thread instance
	 * @param name the name of the thread to create
	 * @return the configured cancellable thread instance
	 */
	public CancellableThread createCancellableThread(Runnable r, String name) {
		CancellableThread result = new CancellableThread(r, name);		
		// Each thread reports to the shared watcher, which drives the cancel action's enabled
		// state.
		result.addThreadEventListener(getThreadWatcher());
		return result;
	}
	/**
	 * Create a cancellable thread instance to run the given <code>Runnable</code>.
	 * This is a convenience method for a commonly used combination of method calls.
	 * 
	 * @param r the Runnable to wrap in a cancellable thread
	 * @param name the name of the thread to create
	 * @param compText the 'completedText' to be set on the
	 * thread instance that will be returned
	 * @return the new cancellable thread instance
	 */
	public CancellableThread createCancellableThread(Runnable r, String name, String compText) {
		CancellableThread ct = createCancellableThread(r, name);
		ct.setThreadCompletedText(compText);
		return ct;
	}
	/**
	 * Convenience method for creating a thread of a specified priority for the
	 * <code>Runnable</code> <code>r</code> with the specified <code>name</code>.
	 * 
	 * @param r the <code>Runnable</code> to run on this thread
	 * @param name the name of this thread
	 * @param priority the thread priority
	 * @return the new thread
	 * @throws IllegalArgumentException if <code>priority</code> is out of range
	 */
	public CancellableThread createCancellableThread(Runnable r, String name, int priority) {
		CancellableThread ct = createCancellableThread(r, name);
		// setPriority rejects values outside the thread group's range, so the thread is still
		// created and registered before it can throw.
		ct.setPriority(priority);
		return ct;
	}
	/**
	 * Convenience method for creating a thread of a specified priority for the
	 * <code>Runnable</code> <code>r</code> with the specified <code>name</code>.
	 * 
	 * @param r the <code>Runnable</code> to run on this thread
	 * @param name the name of this thread
	 * @param compText the text passed to listeners when the thread completes
	 * @param priority the thread priority
	 * @return the new thread
	 * @throws IllegalArgumentException if <code>priority</code> is out of range
	 */
	public CancellableThread createCancellableThread(Runnable r, String name, String compText, int priority) {
		CancellableThread result = createCancellableThread(r, name);
		result.setThreadCompletedText(compText);
		result.setPriority(priority);
		return result;
	}
	
	public void addThreadEventListener(ThreadEventListener listener) {
		threadListenerSupport.addListener(listener);
	}
	public void removeThreadEventListener(ThreadEventListener listener) {
		threadListenerSupport.removeListener(listener);
	}

	
	/**
	 * Get the lazily-instantiated thread watcher for
	 * this thread manager. This method is required to
	 * instantiate a thread watcher after deserialization.
	 * 
	 * @return the <code>ThreadWatcher</code> a <code>CancellableThread</code>
	 * notifies on its start and completion
	 */
	private ThreadWatcher getThreadWatcher() {
		// The watcher is transient, so after deserialization it is rebuilt here on first use; only
		// createCancellableThread uses this path.
		if(threadWatcher == null) {
			threadWatcher = new ThreadWatcher();
		}
		return threadWatcher;
	}
	
	/**
	 * The <code>ThreadListener</code> to register with all threads
	 * run by the enclosing <code>ThreadManager</code>.
	 */
	protected class ThreadWatcher implements ThreadEventListener {
		private ArrayList activeThreads;
		
		public ThreadWatcher() {
			activeThreads = new ArrayList();
		}
		
		public void threadStarted(ThreadEvent evt) {
			synchronized(this) {
				activeThreads.add(evt.getThread());
			}
			// Enabled on every start; threads run on their own, so start and completion callbacks
			// may come from many threads.
			cancelAction.setEnabled(true);
			threadListenerSupport.fireThreadStarted(
				evt.getRunnable(),
				evt.getThread()
			);
		}
		public int getNumActiveThreads() {
			// This read is not under the watcher lock.
			return activeThreads.size();
		}
		public void threadCompleted(ThreadEvent evt) {
			synchronized(this) {
				activeThreads.remove(evt.getThread());
			}
			// The size is read outside the lock, so a start arriving in between may be followed by
			// a stale disable.
			cancelAction.setEnabled(activeThreads.size() > 0);
			threadListenerSupport.fireThreadCompleted(
				evt.getRunnable(),
				evt.getThread(),
				evt.getThrowable()
			);
			
		}
		
		public void cancelAll() {
			cancelAll(10 * 1000);
		}
		/**
		 * Cancel all of the threads managed by the thread watcher.
		 * This may be called by any controlling component; e.g.,
		 * a progress monitor wants to cancel its helper.  If
		 * the threads don't die in time, they will be forcibly
		 * terminated.
		 * 
		 * @param timeout how long to wait before forcibly terminating each thread
		 */
		public void cancelAll(long timeout) {
			ArrayList threads = null;
			synchronized(this) {
				// Work on a copy so completions, which remove from the list, cannot disturb
				// iteration.
				threads = new ArrayList(activeThreads);
			}
			int numThreads = threads.size();
			// cancel on this loop
			for(int i = 0; i < numThreads; i++) {
				CancellableThread ct = (CancellableThread) threads.get(i);
				if(ct.isAlive()) {
					ct.cancel();
				}
			}
			// terminate on the other
			numThreads = threads.size();
			// Each live thread gets its own timeout, so the total wait can reach timeout times the
			// thread count.
			for(int i = 0; i < numThreads; i++) {
				CancellableThread ct = (CancellableThread) threads.get(i);
				if(ct.isAlive()) {
					ct.terminate(timeout);
				}
			}
		}
	}
	protected class CancelAction 
					extends AbstractAction 
					implements Serializable {
		public CancelAction() {
			super("Stop");
			setEnabled(false);
		}
		public void actionPerformed(ActionEvent e) {
			// Reads the field directly instead of getThreadWatcher, so after deserialization it is
			// null here until a thread has been created.
			threadWatcher.cancelAll(20000);
		}
	}
}
