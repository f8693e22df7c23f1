/*
 * An unchecked counterpart that wraps a message and/or a nested Throwable without the caller
 * having to declare it. The message lookup prefers the local message, then the nested exception's,
 * then the superclass's. Stack printing writes the nested trace before this exception's own.
 */
package modelobjects.util;

import java.io.PrintStream;
import java.io.PrintWriter;

public class WrapperRuntimeException 
extends java.lang.RuntimeException {


    private final Throwable nestedException;
    private final String message;

    public WrapperRuntimeException(String message) {
        this(message, null);
    }

    /**
     * Leaves the message null, so getMessage passes through to the nested exception's message.
     */
    public WrapperRuntimeException(Throwable nestedException) {
        this(null, nestedException);
    }

    /**
     * Creates a new WrapperRuntimeException.
     *
     *@param  message          Message
     *@param  nestedException  Nested exception
     */
    public WrapperRuntimeException(String message, Throwable nestedException) {
        this.nestedException = nestedException;
        this.message = message;
    }


    /**
     *@return  Nested exception
     */
    public Throwable getNestedException() {
        return nestedException;
    }


    /**
     *@return  Message
     */
    public String getMessage() {
        if (message != null)
            return message;
        if (nestedException != null)
            return nestedException.getMessage();
        // This returns null, because the superclass is built with no detail message.
        return super.getMessage();
    }


    /**
     *@return  Localized Message
     */
    public String getLocalizedMessage() {
    	
        if (message != null)
            return message;
            
        // The nested exception's localized message is used here, not its getMessage, so any
        // localization it does is kept.
        if (nestedException != null)
            return nestedException.getLocalizedMessage();
        
        return super.getLocalizedMessage();
    }

    public String toString() {
        StringBuffer buf = new StringBuffer();
        
        buf.append(this.getClass().getName());
        buf.append("[");
        // If neither a message nor a nested exception was given, this appends the text null.
        buf.append(getMessage());
        buf.append("]");
        
        return buf.toString();
    }


    public void printStackTrace() {
        printStackTrace(System.err);
    }


    /**
     *  Prints the nested exception's stack trace, followed by this one's.
     */
    public void printStackTrace(PrintStream ps) {
        // The nested exception is not registered as the cause, so it has to be printed here
        // explicitly before this exception's trace.
        if (nestedException != null) {
            nestedException.printStackTrace(ps);
        }
        super.printStackTrace(ps);
    }


    /**
     *  Prints the nested exception's stack trace, followed by this one's.
     */
    public void printStackTrace(PrintWriter pw) {
        if (nestedException != null)
            nestedException.printStackTrace(pw);
        super.printStackTrace(pw);
    }

}
