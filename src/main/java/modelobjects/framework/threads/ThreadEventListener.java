package modelobjects.framework.threads;

import java.util.EventListener;

/**
 * Notified when a {@link CancellableThread} starts and completes its runnable.
 *
 * @see ThreadListenerSupport
 */
public interface ThreadEventListener extends EventListener {
	/**
	 * Called when the runnable starts, before the threadCompleted call for it.
	 */
	void threadStarted(ThreadEvent evt);

	/** Also called when the runnable failed or was cancelled; see {@link ThreadEvent#getThrowable()}. */
	void threadCompleted(ThreadEvent evt);
}
