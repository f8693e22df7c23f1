package com.bradetec.ma.gui.util;

import javax.swing.SwingUtilities;

/**
 * Runs construct() on a background thread started by start(), then finished() on the event
 * dispatch thread. The value construct() returns is kept for finished() to read with getValue().
 */
public abstract class SwingWorker
{
    private Object m_value;
    private Thread m_thread;

    /**
     * Does the work on the background thread and returns its result.
     */
    public abstract Object construct();

    /**
     * Called on the event dispatch thread after construct() has returned, even when it threw
     * or the worker was interrupted. Does nothing by default.
     */
    public void finished()
    {
    }

    /**
     * Returns the value construct() returned, or null while it is still working.
     */
    protected synchronized Object getValue()
    {
        return m_value;
    }

    private synchronized void setValue(Object value)
    {
        m_value = value;
    }

    /**
     * Starts the background thread.
     */
    public void start()
    {
        Thread thread = new Thread(new Runnable()
        {
            public void run()
            {
                try
                {
                    // If construct throws, the value stays null and finished is still queued.
                    setValue(construct());
                }
                finally
                {
                    synchronized (SwingWorker.this)
                    {
                        // Cleared before finished is queued, so an interrupt after the work ends
                        // does nothing.
                        m_thread = null;
                    }
                    SwingUtilities.invokeLater(new Runnable()
                    {
                        public void run()
                        {
                            finished();
                        }
                    });
                }
            }
        });
        synchronized (this)
        {
            // Set before the thread starts, so the thread's own clearing always comes after it.
            m_thread = thread;
        }
        thread.start();
    }

    /**
     * Interrupts the background thread, if it is still working.
     */
    public void interrupt()
    {
        Thread thread;
        synchronized (this)
        {
            thread = m_thread;
            // Cleared under the lock, so a second interrupt does nothing.
            m_thread = null;
        }
        if (thread != null)
        {
            // The interrupt itself is sent outside the lock.
            thread.interrupt();
        }
    }
}
