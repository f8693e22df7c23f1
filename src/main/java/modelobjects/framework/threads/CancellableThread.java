package modelobjects.framework.threads;

/**
 * A <code>CancellableThread</code> is a thread that wraps
 * a <code>Runnable</code> and can be cancelled.
 *
 */
public class CancellableThread extends Thread {
  private Runnable innerRunnable;
	private static int uniqueIdCounter = 1;
	private RunnableRunner runnableRunner;
	private boolean cancelled = false;
	private Integer uniqueID;
	
  /**
   * Create a new, cancellable thread wrapper for <code>Runnable</code>.
   *
   * @param r - The Runnable that will be running multithreaded.
   * @param name - A string naming the Runnable running in this thread.
   */
  public CancellableThread(Runnable r, String name) {
  	// The runner must exist before super() runs, so it is built in this delegating call and linked
  	// back to the thread in the private constructor.
  	this(name, new RunnableRunner(r));
  	innerRunnable = r;
  }
  private CancellableThread(String name, RunnableRunner r) {
  	super(r, name);
  	r.setCancellableThread(this);
  	// IDs come from a synchronized counter, so two threads built at once never share one.
  	uniqueID = new Integer(getNextUniqueId());
  	runnableRunner = r;
  }
  
  public Runnable getInnerRunnable() {
  	return innerRunnable;
  }
  /**
   * Whether this thread is cancellable.
   * 
   * @return true
   */
  public boolean isCancellable() {
  	return true;
  }
  /**
   * Get the <code>Runnable</code> managing this thread.
   * This is not the inner runnable, but the one used
   * to run the inner runnable.
   * 
   * @return the <code>RunnableRunner</code>
   */
  public RunnableRunner getRunnableRunner() {
  	return runnableRunner;
  }
  /**
   * Cancel the execution of this thread.  Cancellation is handled
   * by the client runner code for the thread, specifically,
   * whichever client code queries the thread state.
   */
  public void cancel() {
  	synchronized(this) {
  		cancelled = true;
  	}
  	// The flag is set before interrupting, so code that wakes from the interrupt already sees the
  	// cancellation.
  	interrupt();
  }
	/**
	 * Indicates whether the method <code>cancel()</code>
	 * has been called on this thread.
	 * 
	 * @return whether cached state indicates thread has been cancelled
	 */
	public boolean isCancelled() {
		// An unsynchronized read answers true at once; a false answer is confirmed under the lock,
		// which makes a set flag visible.
		if(cancelled)
			return true;
		synchronized(this) {
			return cancelled;
		}
	}
  public boolean wasStarted() {
	return runnableRunner.wasStarted();
  }
	/**
	 * If the current thread is a <code>CancellableThread</code>, check
	 * to see if an attempt has been made to cancel it. If the thread is
	 * not explicitly cancellable, this reports its interrupted state.
	 * 
	 * <p>This method also forces a thread to yield.
	 * 
	 * @return whether the thread has been cancelled.
	 */
	public static boolean isThreadCancelled() {
		Thread current = Thread.currentThread();
		// A thread is interrupted if some other thread has called
		// its interrupt() method or its cancel() method.
		// Sleeping clears the interrupted status when it throws,
		// so the status is restored in the catch block.
		try {
			// Sleep throws if the thread was already interrupted and clears the status; the catch
			// puts it back so the check below still sees it.
			Thread.sleep(1);  // force JVM back to scheduler, giving other threads a shot
		} catch(InterruptedException ex) {
			current.interrupt();
		}	
		// look at current thread's status	
		if(current instanceof CancellableThread) {
			// For a cancellable thread only cancel() counts; a plain interrupt() is not reported
			// here.
			return ((CancellableThread)current).isCancelled();
		} else {
			return current.isInterrupted();
		}
	}
	
  /**
   * Cancel this thread, and then wait for it to terminate.
   * If the cancelled thread does not terminate within the
   * given time, stop() will be called on the thread.
   *
   * @param msecs - how long to wait
   * @return true if the thread was terminated by its own means.
   */
  public boolean terminate(long msecs) {
  	if(!isAlive()) {
  		return true;
  	}
  	cancel();
  	
  	// wait for the thread to die...
  	try {
  		// An interrupt of the waiting thread is swallowed and leads straight to the liveness
  		// check.
  		join(msecs);
  	} catch (InterruptedException ie) {
  	}
  	
  	if(!isAlive())
  		return true;
  	
  	// Stop throws ThreadDeath in the target; RunnableRunner catches it and reports it to listeners
  	// as the completion throwable.
  	stop();
  	return false;
  }
  
	public void addThreadEventListener(ThreadEventListener listener) {
		runnableRunner.addThreadEventListener(listener);
	}
	public void removeThreadEventListener(ThreadEventListener listener) {
		runnableRunner.removeThreadEventListener(listener);
	}
	/**
	 * @return the text passed to listeners when this
	 * thread notifies them of its completion
	 */
	public String getThreadCompletedText() {
		return runnableRunner.getThreadCompletedText();
	}
	/**
	 * Set the text passed to listeners when this
	 * thread notifies them of its completion.
	 * 
	 * @param msg the completion text
	 */
	public void setThreadCompletedText(String msg) {
		runnableRunner.setThreadCompletedText(msg);
	}
	
	/**
	 * @return the unique id of this cancellable thread instance
	 */
	public Integer getUniqueId() {
		return uniqueID;
	}
	/**
	 * @return a unique numeric ID for cancellable threads
	 */
	private static synchronized int getNextUniqueId() {
		return uniqueIdCounter++;
	}
	
	/**
	 * A helper class for running a <code>Runnable</code> in a thread.
	 * This class notifies its <code>ThreadEventListeners</code>
	 * when it is started and when it is completed.
	 */
	private static class RunnableRunner implements Runnable {
		private Runnable innerRunnable;
		private ThreadListenerSupport threadListenerSupport;
		/** the thread on which this runner is run */
		private CancellableThread thread;
		private boolean started;
		/** the text passed to listeners when the thread
		 * completes; default is an empty string */
		private String threadCompletedText;
		/**
		 * Create a new <code>RunnableRunner</code> for the specified
		 * <code>innerRunnable</code>.
		 * 
		 * @param r the inner <code>Runnable</code>
		 */
		RunnableRunner(Runnable r) {
			innerRunnable = r;
			threadListenerSupport = new ThreadListenerSupport();
			threadCompletedText = "";
		}
		/**
		 * Get the inner <code>Runnable</code> run by this
		 * <code>RunnableRunner</code>.
		 * 
		 * @return the inner <code>Runnable</code>
		 */
		Runnable getInnerRunnable() {
			return innerRunnable;
		}
		/*
		 * Runs the inner runnable, notifying listeners of its
		 * start and completion.
		 * @see java.lang.Runnable#run()
		 */
		public void run() {
			// Set on entry, so wasStarted is true even if the inner runnable fails at once.
			started = true;
			Throwable t = null;
			try {
				// notify listeners of imminent start
				threadListenerSupport.fireThreadStarted(
						innerRunnable, 
						thread
					);
				// run the inner runnable (in this thread)
				innerRunnable.run();
			} catch(RuntimeException ex) {
				// don't throw it
				t = ex;
			} catch(ThreadDeath death) {
				// ThreadDeath is kept, not rethrown, so listeners can tell a forced stop through
				// ThreadEvent.forciblyTerminated.
				t = death;
			} finally {
				synchronized(this) {
					// Waiters on this runner are woken before listeners are told, so they do not
					// wait for listener work.
					notify();  // wake any thread waiting on this runner
				}
				// notify listeners of completion
				threadListenerSupport.fireThreadCompleted(
					innerRunnable, 
					thread, 
					t, 
					getThreadCompletedText()
				);
				
			}
		}
		
		public void addThreadEventListener(ThreadEventListener listener) {
			threadListenerSupport.addListener(listener);
		}
		public void removeThreadEventListener(ThreadEventListener listener) {
			threadListenerSupport.removeListener(listener);
		}
		public boolean wasStarted() {
			return started;
		}
		/**
		 * Set the text to be passed on when
		 * the thread is completed. This text will be part of the 
		 * event state passed to the  <code>ThreadEventListeners</code>.
		 * 
		 * @param threadCompletedText the thread completed text
		 */
		public void setThreadCompletedText(String threadCompletedText) {
			this.threadCompletedText = threadCompletedText;
		}
		/**
		 * Return the text passed on when this
		 * thread completes, or an empty String if none.
		 * 
		 * @return the completion text
		 */
		public String getThreadCompletedText() {
			return this.threadCompletedText;
		}
		void setCancellableThread(CancellableThread cancellableThread) {
			thread = cancellableThread;
		}
	}
}
