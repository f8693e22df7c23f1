/*
 * Holds one entry of the message log: a numeric type, an optional domain and message, an optional
 * throwable, and the creation time. MessageTableModel creates these and its columns read the
 * protected fields directly. toString produces the tab-separated line that is written to the log
 * file.
 */
package com.bradetec.ma.gui.messagelog;

import com.bradetec.ma.gui.MgmtConsole;

import java.io.PrintWriter;
import java.io.StringWriter;

public class MessageRowModel
{
    protected int       m_type;
    protected String    m_domain;
    protected String    m_message;
    protected Throwable m_throwable;
    protected long      m_time;


    /**
     * Package-private, so only code in this package creates entries. The timestamp is taken here
     * in milliseconds since the epoch.
     */
    MessageRowModel(int type, String domain, String message, Throwable throwable)
    {
        m_type      = type;
        m_domain    = domain;
        m_message   = message;
        m_throwable = throwable;
        m_time      = System.currentTimeMillis();
    }


    public Integer getTypeInteger()
    {
        return new Integer(m_type);
    }


    public String getDomain()
    {
        return m_domain;
    }
    

    public String getMessage()
    {
        return m_message;
    }


    public Throwable getThrowable()
    {
        return m_throwable;
    }
    
    
    /**
     * Returns the empty string when there is no throwable; otherwise it returns the text
     * MgmtConsole.printExceptionInfo writes.
     */
    public String getThrowableString()
    {
        StringWriter  stringWriter = new StringWriter();
        PrintWriter   printWriter  = new PrintWriter(stringWriter, true);

        if (m_throwable != null)
        {
            MgmtConsole.printExceptionInfo(m_throwable, printWriter);
        }

        return stringWriter.toString();
    }


    public long getTime()
    {
        return m_time;
    }

    
    /**
     * Fields are joined by tabs, and a null domain or message leaves an empty field. For example,
     * a type with no resource label, a null domain and message "Saved" gives "-", tab, tab,
     * "Saved", tab, then the raw millisecond time.
     */
    public String toString()
    {
        StringBuffer  output = new StringBuffer();

        // Output type
        output.append(MessageTableModel.logTypeToString(m_type)).append('\t');
        // Output domain
        if (m_domain != null)
        {
            output.append(m_domain);
        }
        output.append('\t');
        // Output message text
        if (m_message != null)
        {
            output.append(m_message);
        }
        output.append('\t');
        // Output message time
        output.append(m_time);

        return output.toString();
    }
}
