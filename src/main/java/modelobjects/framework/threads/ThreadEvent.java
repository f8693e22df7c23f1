package modelobjects.framework.threads;

import java.util.EventObject;

/**
 * A state object for thread events.
 *
 */
public class ThreadEvent extends EventObject {
	private CancellableThread thread;
	private Throwable throwable;
	/** text for the listener to use when the thread completes */
	private String threadCompletedText;
	/**
	 * Set the text to be used by the listener when the
	 * underlying thread notifies it of its completion.
	 * 
	 * @param threadCompletedText the status text
	 */
	public void setThreadCompletedText(String threadCompletedText) {
		this.threadCompletedText = threadCompletedText;
	}
	/**
	 * Return the text to be used by the listener
	 * when the thread completes, if any.
	 * 
	 * @return the thread completion text
	 */
	public String getThreadCompeletedText() {
		return this.threadCompletedText;
	}
	/**
	 * Create a <code>ThreadEvent</code> with no <code>Throwable</code>.
	 * 
	 * @param r the runnable running on the thread
	 * @param t the thread
	 */
	public ThreadEvent(Runnable r, CancellableThread t) {
		this(r, t, null);
	}
	/**
	 * Create a <code>ThreadEvent</code> with a <code>Throwable</code>.
	 * 
	 * @param r the runnable running on the thread
	 * @param t the thread
	 * @param throwable the throwable that ended the run, if any
	 */
	public ThreadEvent(Runnable r, CancellableThread t, Throwable throwable) {
		super(r);
		thread = t;
		this.throwable = throwable;
		// Completion text starts empty, not null, unless a setter replaces it.
		threadCompletedText = "";
	}
	/**
	 * Return the Runnable running on the thread.
	 * 
	 * @return the 'runnable' running in this event
	 */
	public Runnable getRunnable() {
		// The runnable is stored as the EventObject source, so the cast always holds for events
		// built here.
		return (Runnable) getSource();
	}

	public CancellableThread getThread() {
		return thread;
	}
	public Throwable getThrowable() {
		return throwable;
	}
	/**
	 * Whether the thread was forcibly terminated.
	 * This determines whether the <code>CancellableThread</code>
	 * was killed via a call to the unsafe Thread.stop();
	 * this will occur if the thread instance doesn't
	 * die after being canceled in a certain time frame.
	 * 
	 * @return whether the <code>Throwable</code> is a <code>ThreadDeath</code>
	 */
	public boolean forciblyTerminated() {
		return (throwable instanceof ThreadDeath);
	}
}
