package com.bradetec.ma.gui;

/**
 * The application as plugins see it: the place to report messages to the user.
 */
public interface IApplication
{
    /**
     * Reports a message; the type runs from 0 (status bar only) to 4 (error), and notify also
     * shows it in a dialog.
     */
    public void notifyMessage(int messageType, String message, boolean notify);

    /**
     * Same as the method above, and also passes the exception that caused the message.
     */
    public void notifyMessage(int messageType, String message, Throwable exception, boolean notify);

} // end interface IApplication
