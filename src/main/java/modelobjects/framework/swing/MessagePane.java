/*
 * Shows a read-only log of categorized messages in a styled text pane, each with an optional icon,
 * a header, and, when a Throwable is supplied, an embedded button that opens the stack trace in a
 * dialog. The public add methods pick an icon and a named style and pass them to addMessage.
 * addMessage builds a MessageAdder on the caller's thread and queues it with
 * SwingUtilities.invokeLater, so document changes run on the event dispatch thread in call order.
 * MessageAppender is queued the same way to extend the last message. Styles are created in
 * initTextStyles during construction and fetched by name at insertion time, and TextEventHandler
 * enables the edit actions only when they have something to act on.
 */
package modelobjects.framework.swing;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.PrintWriter;
import java.io.Serializable;
import java.io.StringWriter;
import java.text.DateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;
import javax.swing.text.Keymap;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;
import javax.swing.text.TabSet;
import javax.swing.text.TabStop;
import javax.swing.text.TextAction;

/**
 * This component provides a message presentation and handling facility. More
 * sophisticated than just a log viewer, MessagePane permits the display and
 * handling of several different kinds of messages, with embedded support for
 * Java exceptions and stack traces.
 *
 * To add messages to MessagePane, use one of the addXXXMessage() methods,
 * where XXX represents a message category. MessagePane also permits the
 * addition of new information to the previous message, using
 * addToLastMessage().
 */
public class MessagePane extends JTextPane
{
    //
    // Constants
    //
    private transient Icon informIcon;//JOptionPane.INFORMATION_MESSAGE
    private transient Icon statusIcon;
    private transient Icon warningIcon;//JOptionPane.WARNING_MESSAGE
    private transient Icon errorIcon;//JOptionPane.ERROR_MESSAGE
    /**
     * Guards the one-time lookup in getIcon; being transient, it comes back as false after
     * deserialization, so the icons are fetched again.
     */
    private transient boolean iconsReady = false;

    /**
     * Shared paragraph settings for initTextStyles; tab is both the tab-stop spacing and the left
     * indent of message text, so message text starts at the same position as the header text that
     * follows the header's leading tab.
     */
    private static final int    alignment = StyleConstants.ALIGN_LEFT;
    private static final int    normalFontSize = 14;
    private static final float  tab = 40f;
    private static final float  margin = 2f;
    private static final float  rightMargin = 20f;

    /**
     * getIcon matches its argument against these exact strings with equals; any other name yields
     * null.
     */
    private static final String INFORM_ICON = "OptionPane.informationIcon";
    private static final String STATUS_ICON = "none";
    private static final String WARNING_ICON = "OptionPane.warningIcon";
    private static final String ERROR_ICON = "OptionPane.errorIcon";

    /**
     * Client property keys under which addStackTraceButton stores the exception and message on
     * each embedded button.
     */
    private static final String EXCEPTION_PROP   = "exception";
    private static final String MESSAGE_PROP     = "message";

    /**
     * Names under which initTextStyles registers styles on this pane; the add methods and inner
     * classes fetch them back with getStyle, so the names must stay in step.
     */
    private static final String NORMAL_STYLE      = "normal";
    private static final String INDENT_STYLE      = "indented";
    private static final String INFORMATION_STYLE = "inform";
    private static final String STATUS_STYLE      = "status";
    private static final String WARNING_STYLE     = "warning";
    private static final String ERROR_STYLE       = "error";
    private static final String STACKTRACE_STYLE  = "stacktrace";
    private static final String HEADER_STYLE      = "headerInfo";

    /**
     * Define the standard set of actions for cutting, copying, and clearing
     * the contents of the TextPane.
     */
    protected Action cutAction;
    protected Action copyAction;
    protected Action clearAction;
    protected Action selectAllAction;

    /**
     * Create a new MessagePane, and initialize its state. <P>
     */
    public MessagePane()
    {
        // Messages are inserted through the document by code, so the user cannot type into the
        // pane; the clear and cut actions still change its content.
        setEditable(false);
        // Actions must exist before the listener below is attached, because TextEventHandler
        // dereferences them on the first caret or document event.
        initActions();
	initTextStyles();

        // Ask to be notified of selection and document changes, so that we can
        // enable/disable edit actions as needed
        TextEventHandler handler = new TextEventHandler();
        addCaretListener(handler);
        // The handler is attached to the document present at construction time.
        getDocument().addDocumentListener(handler);
    }

    //
    // Standard accessors
    //
    public Action getCutAction(){return cutAction;}
    public Action getCopyAction(){return copyAction;}
    public Action getClearAction(){return clearAction;}
    public Action getSelectAllAction(){return selectAllAction;}


    /**
     * Status messages are informatory messages with very low priority. They
     * should be used to display increments in operation. Status messages
     * should not have associated exceptions.
     */
    public synchronized void addStatusMessage(String message, Throwable e)
    {addMessage(this, getIcon(STATUS_ICON), getStyle(STATUS_STYLE), message, e);}

    /**
     * Informatory messages are for simple informatory messages and should
     * not include any exceptions.
     */
    public synchronized void addInformatoryMessage(String message, Throwable e)
    {addMessage(this, getIcon(INFORM_ICON), getStyle(INFORMATION_STYLE), message, e);}

    /**
     * Warning messages are intended to convey "minor error conditions" that
     * may or may not result in exceptions.
     */
    public synchronized void addWarningMessage(String message, Throwable e)
    {addMessage(this, getIcon(WARNING_ICON), getStyle(WARNING_STYLE), message, e);}

    /**
     * Error messages describe serious errors, usually result in an exception
     * being thrown.
     */
    public synchronized void addErrorMessage(String message, Throwable ex)
    {addMessage(this, getIcon(ERROR_ICON), getStyle(ERROR_STYLE), message, ex);}

    /**
     * Simply adds supplied text and exception to previous message.
     */
    public synchronized void addToLastMessage(String message, Throwable ex)
    {SwingUtilities.invokeLater(new MessageAppender(message, ex));}


    /**
     * Define the standard set of actions for cutting, copying, and clearing
     * the contents of the TextPane.
     */
    protected void initActions()
    {
        getActions();
        // Clear empties the text, then removes any JButton children still attached to this pane,
        // such as embedded stack trace buttons.
        clearAction = new TextAction("Clear"){
            public void actionPerformed(ActionEvent e){
                JTextComponent t = getTextComponent(e);
                t.selectAll();
                t.setText("");

		// getComponentCount and getComponent resolve to the enclosing MessagePane, because
		// TextAction is not a container; the loop runs from the last index down so each removal
		// does not shift components not yet visited.
		int n = getComponentCount();
		for (int i = n - 1; i >= 0; i--) {
		    Component comp = getComponent(i);
		    if ( comp instanceof JButton )
		    remove(comp);
	       }

            }
        };
        copyAction = new TextAction("Copy"){
            public void actionPerformed(ActionEvent e){
                getTextComponent(e).copy();
	    }
        };
        cutAction = new TextAction("Cut"){
            public void actionPerformed(ActionEvent e){
                JTextComponent t = getTextComponent(e);
                t.copy();
		Document doc = t.getDocument();
		try {
		    // Selection start and end are combined with min and abs so the offset and length come
		    // out right in either order; with no selection the length is 0 and nothing is removed.
		    int start = t.getSelectionStart();
		    int end = t.getSelectionEnd();
		    doc.remove(Math.min(start, end), Math.abs(end - start));
		} catch (BadLocationException ignored) {
		}
            }
        };
        selectAllAction = new TextAction("Select All"){
            public void actionPerformed(ActionEvent e){
                JTextComponent t = getTextComponent(e);
                t.selectAll();
                getTextComponent(e).requestFocus();
	    }
        };
    }

    /**
     * Scans the keymap for a keystroke bound to this exact Action instance, compared with ==, and
     * returns the first match, or null when there is none or the keymap reports no keystrokes.
     */
    private KeyStroke getActionKeyBinding(Action action)
    {
        KeyStroke retval = null;
        Keymap map = getKeymap();
        KeyStroke strokes[] = map.getBoundKeyStrokes();
        int n = (strokes == null) ? 0 : strokes.length;
        for(int i = 0; i < n; i++)
        {
            KeyStroke key = strokes[i];
            Action a = map.getAction(key);
            if( a == action )
            {
                retval = key;
                break;
            }
        }
        return retval;
    }
    /////////////////////
    protected void initTextStyles()
    {
	// Builds eight tab stops at tab * i, that is 0, 40, 80 up to 280 points.
	TabStop ts[] = new TabStop[8];
	for(int i = 0; i < 8; i++)
	    ts[i] = new TabStop(tab * i);
	TabSet tabset = new TabSet(ts);

        // Style tree: normal is based on the pane's current logical style, indented on normal, the
        // four message categories on indented, stacktrace on normal and headerInfo on stacktrace;
        // each child inherits every setting it does not override.
        Style general = addStyle(NORMAL_STYLE, getLogicalStyle());
        StyleConstants.setFontSize(general,normalFontSize);
        StyleConstants.setFontFamily(general,"SansSerif");
        StyleConstants.setBold(general,false);
        StyleConstants.setItalic(general,false);
        StyleConstants.setAlignment(general, alignment);
        StyleConstants.setRightIndent(general,rightMargin);
        StyleConstants.setLeftIndent(general, margin);
        StyleConstants.setTabSet(general, tabset);
	StyleConstants.setSpaceAbove(general, 8);
	StyleConstants.setSpaceBelow(general, 0);


	Style indentStyle = addStyle(INDENT_STYLE, general);
	// A left indent of 40 puts message text at the first non-zero tab stop.
	StyleConstants.setLeftIndent(indentStyle, tab);

        Style statusStyle = addStyle(STATUS_STYLE, indentStyle);
        StyleConstants.setForeground(statusStyle, Color.black);

	Style infoStyle = addStyle(INFORMATION_STYLE, indentStyle);
	StyleConstants.setForeground(infoStyle, Color.black);
	StyleConstants.setItalic(infoStyle, true);

	Style warnStyle = addStyle(WARNING_STYLE, indentStyle);
	StyleConstants.setBold(warnStyle, true);
	StyleConstants.setItalic(warnStyle, true);
	StyleConstants.setForeground(warnStyle, Color.blue);

	Style errorStyle = addStyle(ERROR_STYLE, indentStyle);
	StyleConstants.setBold(errorStyle, true);
	// Errors are drawn two points larger than normal text, at 16 points.
	StyleConstants.setFontSize(errorStyle, normalFontSize + 2);
	StyleConstants.setForeground(errorStyle, Color.red);

	// stacktrace derives from normal, not indented, and sets its own indent of tab + margin, 42
	// points, with no paragraph spacing.
	Style stkStyle = addStyle(STACKTRACE_STYLE, general);
	StyleConstants.setFontFamily(stkStyle, "Monospaced");
	StyleConstants.setFontSize(stkStyle, 12);
	StyleConstants.setForeground(stkStyle, Color.blue);
	StyleConstants.setBold(stkStyle, false);
	StyleConstants.setItalic(stkStyle, false);
	StyleConstants.setSpaceAbove(stkStyle, 0);
	StyleConstants.setSpaceBelow(stkStyle, 0);
	StyleConstants.setLeftIndent(stkStyle, tab + margin);

	// headerInfo keeps the 12-point monospaced font of stacktrace but turns dark gray, returns to
	// the 2-point margin and adds 16 points above, so each header opens a separate block.
	Style infoStyleHdr = addStyle(HEADER_STYLE, stkStyle);
	StyleConstants.setForeground(infoStyleHdr, Color.darkGray);
	StyleConstants.setSpaceAbove(infoStyleHdr, normalFontSize + 2);
	StyleConstants.setLeftIndent(infoStyleHdr, margin);
    }


    // Returns the icon for the given name using a simple hard-coded lookup.
    protected Icon getIcon(String name)
    {
	// All four icons are read from UIManager on the first call and then cached, so a look and feel
	// installed afterwards is not picked up.
	if ( !iconsReady ){
	    informIcon = UIManager.getIcon("OptionPane.informationIcon");
	    statusIcon = UIManager.getIcon("none");
	    warningIcon = UIManager.getIcon("OptionPane.warningIcon");
	    errorIcon = UIManager.getIcon("OptionPane.errorIcon");
	    iconsReady = true;
	}

	Icon result = null;
	// A null result is allowed; MessageAdder only sets an icon attribute when the icon is
	// non-null.
	if ( name.equals(STATUS_ICON) )
	    result = statusIcon;
	else if ( name.equals(INFORM_ICON) )
	    result = informIcon;
	else if ( name.equals(WARNING_ICON) )
	    result = warningIcon;
	else if ( name.equals(ERROR_ICON) )
	    result = errorIcon;

	return result;
    }


    protected void addMessage(JTextPane textPane, Icon markerIcon,
			      Style style, String message, Throwable e)
    {
	// Null, empty and the exact text "Ready" are dropped without touching the pane.
	if ( message == null || message.equals("") || message.equals("Ready"))
	    return;

	// If the NOMESSAGELOG system property has any value, only the message text goes to standard
	// output and the Throwable is not printed. Otherwise the MessageAdder is constructed here, on
	// the caller's thread, so the thread name and time it records belong to the caller.
	if ( System.getProperty("NOMESSAGELOG") != null )
	    System.out.println(message);
	else
	    SwingUtilities.invokeLater(new MessageAdder(textPane, markerIcon,
							style, message, e));
    }



    protected void addStackTraceButton(int loc, Icon markerIcon, Style style,
                                       String message, Throwable t)
    {
        // The button is stored as a component attribute on a single space. Its handler and its
        // client properties both hold the exception and message.
        JButton b = new JButton("Show Stack Trace...");
        b.setOpaque(true);
        b.addActionListener(new StackTraceButtonHandler(markerIcon, style,
                                                        message, t));
        b.putClientProperty(EXCEPTION_PROP, t);
        b.putClientProperty(MESSAGE_PROP, message);
	SimpleAttributeSet sas = new SimpleAttributeSet();
	StyleConstants.setComponent(sas, b);
        StyledDocument doc = getStyledDocument();
        // The button is always placed at the current end of the document and followed by a newline
        // in the logical style, so later text starts a new paragraph.
        int len = doc.getLength();
        setCaretPosition(len);
        try {
	    Style ls = getLogicalStyle();
	    doc.insertString(len, " ", sas);
	    doc.insertString(doc.getLength(), "\n", ls);
        } catch (BadLocationException e){
            e.printStackTrace();
        }
    }


    /**
     * StackTraceButtonHandler: handles presses of Show Stack Trace buttons
     * that are embedded in the text area.
     */
    private class StackTraceButtonHandler implements ActionListener,
                                                         Serializable
    {
	private Icon   icon;
	private Style  style;
	private String message;
        private Throwable throwable;

	StackTraceButtonHandler(Icon icon, Style style,
				String message, Throwable t)
	{
	    this.icon      = icon;
	    this.style     = style;
	    this.message   = message;
            this.throwable = t;
	}


        public void actionPerformed(ActionEvent e)
        {
            JButton b = (JButton)e.getSource();
	    Style s = MessagePane.this.getStyle(STACKTRACE_STYLE);

            try {
                StringWriter sw = new StringWriter();
                throwable.printStackTrace(new PrintWriter(sw));
                String trace = sw.toString();
                // Returning false keeps long trace lines unwrapped, so the always-visible
                // horizontal scrollbar can reach their ends.
                JTextPane tp = new JTextPane() {
                    public boolean getScrollableTracksViewportWidth()
                    {
                        return false;
                    }
                };
                tp.setEditable(false);

		// The new pane's document is empty here, so offset 0 is its only valid insertion point.
		tp.getStyledDocument().insertString(0, trace, s); // doc.length = 0

                JScrollPane sp = new JScrollPane(tp,
                                   JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
                                   JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
                sp.setPreferredSize(new Dimension(650, 300));
                // Moves the caret to the start so the scroll pane opens at the top of the trace.
                tp.setCaretPosition(0);

                JPanel jp = new JPanel();
                JTextPane dummyMessage = new JTextPane();
                dummyMessage.setBackground(UIManager.getColor("Panel.background"));
                dummyMessage.setEditable(false);
                // run is called directly because this handler already executes on the event
                // dispatch thread; dummyMessage is not this pane, so its header is a bare tab
                // without time or thread, and the null Throwable adds no nested button.
                MessageAdder ma = new MessageAdder(dummyMessage, icon, this.style, this.message, null);
                ma.run();
                jp.setLayout(new BorderLayout());
                jp.add(dummyMessage);
                jp.add(sp, BorderLayout.SOUTH);

                // getMessage is null for exceptions created without a message, and the dialog
                // title then falls back to "Exception".
                String name = throwable.getMessage();
                if (name == null){ name = "Exception"; }
                // The dialog is modal, so focus is returned to the pane only after the user
                // dismisses it.
                JOptionPane.showMessageDialog(
                    MessagePane.this,
                    jp,
                    "Stack Trace for: "+name,
                    JOptionPane.PLAIN_MESSAGE
                );
                MessagePane.this.requestFocus();

            } catch (BadLocationException ble) {
                ble.printStackTrace();
            }
        }

    }


    /**
     * MessageAppender: adds new text to the last inserted message.
     */
    protected class MessageAppender implements Runnable
    {
	String message;
        Throwable throwable;

	MessageAppender(String message, Throwable t)
	{
	    this.message = message;
            this.throwable = t;
	}

        public void run()
	{
	    MessagePane tp = MessagePane.this;
	    StyledDocument doc = tp.getStyledDocument();
	    int len = doc.getLength(); // must do this in swing thread
	    tp.setCaretPosition(len);
	    // The text takes the logical style of the paragraph at the end, so it continues the look
	    // of the previous message; no newline is added, so it joins that paragraph unless it
	    // contains its own line breaks.
	    Style s = doc.getLogicalStyle(len);
            try {
		doc.insertString(len, message, s);
                // The appended button is given a null icon, so its dialog shows the message
                // without an icon.
                if (throwable != null)
                    addStackTraceButton(len, null, s, message, throwable);
		// Reapplies s as the logical style of the paragraph at the caret, which was moved to the
		// end above.
		tp.setLogicalStyle(s);
            } catch (BadLocationException e){
                e.printStackTrace();
            }
        }
    }


    /**
     * MessageAdder: adds a new message to the pane. This message may or may
     * not have an embedded stack trace button.
     */
    protected class MessageAdder implements Runnable
    {
	JTextPane textPane;
	Icon      icon;
	Style     style;
	String    message;
        Throwable throwable;
	String    threadName;
	Date      eventTime;
	long      millis;

	MessageAdder(JTextPane textPane, Icon icon, Style style,
                     String message, Throwable t)
	{
	    // The trailing newline makes each message close its own paragraph; null is passed through
	    // unchanged, though addMessage has already filtered it out.
	    if ( message != null && !message.endsWith("\n") )
		message += "\n";
	    this.textPane  = textPane;
	    this.icon       = icon;
	    this.style     = style;
	    this.message   = message;
            this.throwable = t;

	    // Thread name and times are taken at construction, on the caller's thread, because run
	    // executes later on the event dispatch thread.
	    threadName     = Thread.currentThread().getName();
	    eventTime      = new Date();
	    millis         = System.currentTimeMillis();
	}


        public void run()
	{
            try {
                StyledDocument doc = textPane.getStyledDocument();
                int start = doc.getLength(); // must do this in swing thread
                SimpleAttributeSet sas = new SimpleAttributeSet();

		// insert \n to separate the this message from the last one.
		if ( start > 0 ) {
		    // If the document does not end with a newline, for example after addToLastMessage
		    // appended text without one, a newline is inserted and start moves past it, so the
		    // icon starts a fresh paragraph.
		    char c = textPane.getText(start - 1, 1).charAt(0);
		    if ( c != '\n' )
			doc.insertString( start++, "\n", style);
		}

                // The icon, if any, becomes an attribute of the single space inserted at start.
                if (icon != null)
                    StyleConstants.setIcon(sas, icon);
		textPane.setCaretPosition(start);

		Style headerStyle = MessagePane.this.getStyle(HEADER_STYLE);
		// The header paragraph gets headerInfo as its logical style before the icon space and
		// header text go in.
		textPane.setLogicalStyle(headerStyle);
		doc.insertString( start, " ", sas);

		// the following headers are only displayed in this pane
		String header = "\t";
		// Only this pane shows time and thread; other panes, such as the stack trace dialog, get
		// just the tab.
		if ( textPane == MessagePane.this ) {
		    // assemble a header string
		    DateFormat df = DateFormat.getTimeInstance(DateFormat.LONG);
		    df.setTimeZone(TimeZone.getDefault());
		    String dtStr     = df.format(eventTime);
		    // millis % 1000 is the sub-second part, so a clock value ending in 1234 adds "234
		    // msec" after the formatted time.
		    String timeStr   = dtStr + " + " + (millis % 1000) + " msec";
		    String threadStr = " -- thread " +threadName + "\n";
		    header          += timeStr + threadStr;
		}

		// Offsets: icon space at start, header at start + 1, message at start + 1 +
		// header.length(); for an empty document and the bare "\t" header these are 0, 1 and 2.
		doc.insertString( start + 1, header, headerStyle);
		textPane.setCaretPosition(doc.getLength());
		// Before the message goes in, the paragraph at the end is switched to the category style,
		// replacing its paragraph attributes (true), so the message gets its own indent and
		// spacing rather than the header's.
		textPane.setLogicalStyle(style);
		textPane.setParagraphAttributes(style, true);
		doc.insertString( start + header.length() + 1, message, style);
		// addStackTraceButton places the button at the document end, after the message just
		// inserted.
		if ( throwable != null )
		    addStackTraceButton(start + header.length() + 1, icon, style, message, throwable);
            } catch (BadLocationException e){
                e.printStackTrace();
            } catch ( Exception e )
	    {
		// Any other exception is printed to standard output so it does not propagate out of run.
		System.out.println("Unexpected exception in MessageAdder: " +e);
	    }
	}
    }


    /**
     * TextEventHandler: disable/enable editing actions when appropriate.
     */
    protected class TextEventHandler implements CaretListener, DocumentListener
    {
        public void caretUpdate(CaretEvent e)
        {
            // Cut and copy are enabled only while the selection is non-empty; equal start and end
            // means only a caret.
            int i = getSelectionStart();
            int j = getSelectionEnd();
            cutAction.setEnabled(i != j);
            copyAction.setEnabled(i != j);
        }

        public void insertUpdate(DocumentEvent e)
        {
            // An insertion always leaves the document non-empty, so no length check is needed
            // here.
            clearAction.setEnabled(true);
            selectAllAction.setEnabled(true);
        }

        public void removeUpdate(DocumentEvent e)
        {
            // After a removal, clear and select-all stay enabled only if any text remains.
            Document doc = getDocument();
            int len = doc.getLength();
            clearAction.setEnabled(len > 0);
            selectAllAction.setEnabled(len > 0);
        }

        /**
         * Attribute-only changes do not change whether there is text, so no action state is
         * updated.
         */
        public void changedUpdate(DocumentEvent e)
        {
        }
    }


    // --------------
    // Test Methods
    // --------------
    public static void main(String args[]) throws Exception
    {
	// Demo window with the pane in the center and buttons bound to its four actions along the
	// bottom.
	JFrame frame = new JFrame("MessagePane Test");
	frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
	frame.setBounds(200, 200, 600, 500);

	MessagePane messagePane = new MessagePane();

	JPanel jp = new JPanel();
	jp.add(new JButton(messagePane.getCutAction()));
	jp.add(new JButton(messagePane.getCopyAction()));
	jp.add(new JButton(messagePane.getClearAction()));
	jp.add(new JButton(messagePane.getSelectAllAction()));

	frame.getContentPane().add(new JScrollPane(messagePane), BorderLayout.CENTER);
	frame.getContentPane().add(jp, BorderLayout.SOUTH);

	frame.setVisible(true);

	// Only the single argument -logger routes messages through MessagePaneLogHandler, which maps
	// FINE to status, INFO to informatory, WARNING to warning and SEVERE to error; the exceptions
	// on the last two produce stack trace buttons.
	if ( args.length == 1 && args[0].equals("-logger") ){
	    MessagePaneLogHandler handler = new MessagePaneLogHandler(messagePane);
	    Logger testLogger = Logger.getLogger("test");
	    // Level.ALL lets the FINE record reach the handler; otherwise the logger would drop it
	    // under the inherited INFO level.
	    testLogger.setLevel(Level.ALL);
	    testLogger.addHandler(handler);

	    testLogger.log(Level.FINE, "OK, we're just starting up now...", (Throwable)null);//STATUS
	    testLogger.log(Level.INFO, "Now here's some information for you!", (Throwable)null);
	    testLogger.log(Level.WARNING, "Let this be a warning to you!", new Exception("Condition YELLOW"));
	    testLogger.log(Level.SEVERE, "Danger, Danger Will Robinson!", new Exception("Condition RED"));
	}
	else{
	    // Without -logger the same four categories are added by direct calls, again with
	    // exceptions only on the warning and the error.
	    messagePane.addStatusMessage("Ok, are we having fun yet?", (Throwable)null);
	    messagePane.addInformatoryMessage("Hey, here's some info.", (Throwable)null);
	    messagePane.addWarningMessage("Hey, this is a warning, buddy!", new Exception("That was a warning"));
	    messagePane.addErrorMessage("Hey, this is an error!", new Exception("That was an error"));
	}
    }
}
