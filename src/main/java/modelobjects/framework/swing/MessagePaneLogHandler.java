package modelobjects.framework.swing;

import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.SimpleFormatter;

/**
 * This class manages the flow of logging records from a Java Logger
 * to a MessagePane.
 */
public class MessagePaneLogHandler extends Handler
{
    private MessagePane messagePane;

    /**
     * Constructs a MessagePaneLogHandler for the specified messagePane.
     */
    MessagePaneLogHandler(MessagePane messagePane)
    {
        this.messagePane = messagePane;
        setFormatter(new SimpleFormatter());
    }

    /**
     * Logs a record to the message pane.
     */
    public void publish(LogRecord record)
    {
        // Once the handler is closed, records are dropped.
        if (messagePane == null){ return; }
        int level = record.getLevel().intValue();

        String str = getFormatter().format(record);
    Throwable t = record.getThrown();
    // FINE and lower become status messages, INFO informatory, WARNING warnings, SEVERE errors. A
    // custom level strictly between INFO and WARNING, or between WARNING and SEVERE, matches no
    // branch and is not shown.
    if (level < Level.INFO.intValue())
        messagePane.addStatusMessage(str, t);
    else if (level == Level.INFO.intValue())
        messagePane.addInformatoryMessage(str, t);
    else if (level == Level.WARNING.intValue())
        messagePane.addWarningMessage(str, t);
    else if (level >= Level.SEVERE.intValue())
    messagePane.addErrorMessage(str, t);
    }

    /**
     * Disables logging to the provided messagePane.
     */
    public void close(){ messagePane = null; }
    public void flush(){ ; } // Do Nothing...message pane is always current
}
