package com.bradetec.ma.gui;

import java.util.EventListener;

/**
 * Listener for application events fired through ApplicationListenerSupport.
 */
public interface ApplicationListener extends EventListener
{
    /**
     * The application is about to shut down; throwing ShutDownCancelledException cancels it.
     */
    public void applicationShuttingDown(ApplicationEvent event) throws ShutDownCancelledException;

    /**
     * Told when the application is low on memory; unlike shutdown, this cannot be cancelled.
     */
    public void applicationLowOnMemory(ApplicationEvent event);

} // end interface ApplicationListener
