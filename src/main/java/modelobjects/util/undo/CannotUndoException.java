package modelobjects.util.undo;

import java.io.PrintStream;
import java.io.PrintWriter;

import modelobjects.util.WrapperRuntimeException;

/**
 * Subclass of the Swing CannotUndoException. Handlers for the Swing type still catch it, and it
 * also carries a wrapped cause and a message prefix.
 */
public class CannotUndoException extends javax.swing.undo.CannotUndoException {
    private String message;
    /**
     * Set by every constructor and never null. The stack-trace methods and getNestedException rely
     * on it.
     */
    private WrapperRuntimeException delegate;

    /**
     * Creates a CannotUndoException wrapper around another exception,
     * without a message prefix.
     */
    public CannotUndoException(Throwable e) {
        // With no prefix, the message is the wrapped exception's own.
        this(null, e);
    }

    /**
     * Creates an CannotUndoException wrapper around another exception.
     * The CannotUndoException's message will start with the given prefix.
     */
    public CannotUndoException(String message, Throwable e) {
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
        // The prefix is prepended only when present, joined with ": ".
        if (message == null) return delegate.getMessage();
        return message + ": " + delegate.getMessage();
    }

    public String getLocalizedMessage() {
        if (message == null) return delegate.getLocalizedMessage();
        return message + ": " + delegate.getLocalizedMessage();
    }

    public Throwable getNestedException() {
        return delegate.getNestedException();
    }
}
