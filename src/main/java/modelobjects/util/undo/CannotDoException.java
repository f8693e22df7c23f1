package modelobjects.util.undo;

import java.io.PrintStream;
import java.io.PrintWriter;

import modelobjects.util.WrapperRuntimeException;

/**
 * Checked exception that wraps another throwable. Stack traces and the nested exception come from
 * a WrapperRuntimeException built around it.
 */
public class CannotDoException extends Exception {
    private String message;
    /**
     * Holds the wrapped throwable. Every constructor sets it, so it is never null.
     */
    private WrapperRuntimeException delegate;

    /**
     * Creates a CannotDoException wrapper around another exception,
     * without a message prefix.
     */
    public CannotDoException(Throwable e) {
        // A null prefix makes the message methods skip the "prefix: " form.
        this(null, e);
    }

    /**
     * Creates an CannotDoException wrapper around another exception.
     * The CannotDoException's message will start with the given prefix.
     */
    public CannotDoException(String message, Throwable e) {
        super(e == null ? null : e.getMessage());
        this.message = message;
        this.delegate = new WrapperRuntimeException(e);
    }

    // Stack traces are those of the wrapped exception.
    public void printStackTrace(PrintStream stream) {
        delegate.printStackTrace(stream);
    }

    public void printStackTrace(PrintWriter writer) {
        delegate.printStackTrace(writer);
    }

    public String getMessage() {
        if (message == null) return super.getMessage();
        return message + ": " + super.getMessage();
    }

    public String getLocalizedMessage() {
        if (message == null) return super.getLocalizedMessage();
        return message + ": " + super.getMessage();
    }

    /**
     * Returns what the delegate reports for the wrapped throwable.
     */
    public Throwable getNestedException() {
        return delegate.getNestedException();
    }
}
