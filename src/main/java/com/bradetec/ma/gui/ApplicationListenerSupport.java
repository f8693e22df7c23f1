/*
 * Keeps a list of ApplicationListener instances and notifies them by building an ApplicationEvent
 * of the matching kind. The event goes to CommonEventSupport.fireEvent along with the name of the
 * listener method to invoke. No event is built when no listener is registered. A shutdown
 * notification can be vetoed by a listener throwing ShutDownCancelledException, which reaches the
 * caller unchanged.
 */
package com.bradetec.ma.gui;

import modelobjects.util.CommonEventSupport;

/**
 * Support class for the application listener
 */
public class ApplicationListenerSupport extends CommonEventSupport                                         
{
    public ApplicationListenerSupport()
    {
        super();
    }
    
    public void addApplicationListener(ApplicationListener listener)
    {
        addEventListener(listener);
    }

    public void removeApplicationListener(ApplicationListener listener)
    {
        removeEventListener(listener);
    }

    public void fireApplicationLowOnMemory(Object src)
    {
        if (anyListeners()) 
        {
            ApplicationEvent event = new ApplicationEvent(src,ApplicationEvent.MEMORY_LOW);
            // The method name is passed as a string, so it must match the method declared on
            // ApplicationListener exactly.
            fireEvent(com.bradetec.ma.gui.ApplicationListener.class,
                      "applicationLowOnMemory", event);
        }
    }
    
    public void fireApplicationShuttingDown(Object src) throws ShutDownCancelledException
    {
        if (anyListeners()) 
        {
            ApplicationEvent event = new ApplicationEvent(src, ApplicationEvent.SHUTTING_DOWN);
            // RuntimeExceptions pass through as they are. Any other Throwable from fireEvent is
            // wrapped in a RuntimeException carrying its text, so the only checked exception
            // callers handle is ShutDownCancelledException.
            try
            {
                fireEvent(com.bradetec.ma.gui.ApplicationListener.class,
                          "applicationShuttingDown", event,
                          com.bradetec.ma.gui.ShutDownCancelledException.class);
            }
            catch (ShutDownCancelledException sdce)
            {
                throw sdce;
            }
            catch (RuntimeException rte)
            {
                throw rte;
            }
            catch (Throwable th)
            {
                // treat all other exceptions as runtime exceptions
                throw new RuntimeException("Unexpected exception: " + th);
            }
        }
    }
}
