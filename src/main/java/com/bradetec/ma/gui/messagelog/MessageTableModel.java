/*
 * Keeps the rows of the message log and, when the preference is set, also appends each message to
 * a log file. addMessage first trims the oldest rows to the "logScreenShowLast" preference, then
 * appends the new MessageRowModel and, if file logging is on and not reset, writes its toString
 * line to the file. Each column is a MessageTableColumn that maps a row model to a cell value by
 * its id. The type column hands over the whole row model so that its renderer can build the label,
 * the colored icon and the throwable overlay. The static helpers map a numeric type to a label and
 * an icon.
 */
package com.bradetec.ma.gui.messagelog;

import com.bradetec.ma.gui.MgmtConsole;
import com.bradetec.ma.gui.PreferenceManager;
import com.bradetec.ma.gui.table.ModelListTableModel;
import com.bradetec.ma.gui.table.RowTableColumn;
import com.bradetec.ma.gui.util.ColorIcon;
import com.bradetec.ma.gui.util.ExtendedImageIcon;
import com.bradetec.ma.gui.util.ExtendedJTable;
import com.bradetec.ma.gui.util.Helper;
import com.bradetec.ma.gui.util.ResourceManager;

import java.awt.Color;
import java.awt.Component;
import java.io.FileWriter;
import java.io.PrintWriter;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableColumn;

public class MessageTableModel extends ModelListTableModel
{
    /**
     * Ids select which row field a column shows; they are separate from the view index given as
     * the first constructor argument.
     */
    private static final  int       COL_TYPE    = 0;
    private static final  int       COL_DOMAIN  = 1;
    private static final  int       COL_MESSAGE = 2;
    private static final  int       COL_TIME    = 3;

    public static final   boolean   DEFAULT_LOGFILE = false;
    public static final   int       DEFAULT_LOGSHOW = 100;

    /**
     * Three columns are shown; the type column sits at view index 0 and the time column at index
     * 2.
     */
    private static final TableColumn[]  COL =
    {
        new MessageTableColumn(0, "Type",    COL_TYPE,    10),
        new MessageTableColumn(1, "Message", COL_MESSAGE, 70),
        new MessageTableColumn(2, "Time",    COL_TIME,    20),
    };

    /**
     * Last log limit read from preferences; refreshed from the preference on every addMessage.
     */
    private int                     m_currentLogLimit;
    


    public MessageTableModel()
    {
        super(COL);

        m_currentLogLimit  = getLogLimit();
    }


    /**
     * Synchronized so that the trim, the append and the file write for one message are not
     * interleaved with another caller's.
     */
    public synchronized void addMessage(int type, String domain, String message, Throwable throwable)
    {
        MessageRowModel  mrModel = new MessageRowModel(type, domain, message, throwable);

        // Get log limit preference
        maintainViewSize(getLogLimit());
        // Add to the end
        insertRow(mrModel, getRowCount());

        try
        {
            // Only log to file if enabled and not reset after an earlier error
            //
            if (isLogToFile() && !MgmtConsole.isLogToFileReset())
            {
                logToFile(getLogFilePath(), mrModel);
            }
        }
        catch (Exception e)
        {
            // Reset since we hit an error
            //
            MgmtConsole.resetLogToFile(true);
            // Log
            MgmtConsole.getMgmtConsole().notifyMessage(4, "Error while writing to the log.", e, true);
        }
    }
    
    
    // Get the log limit prefence
    private int getLogLimit()
    {
        // Read on every call, so a changed preference takes effect with the next message.
        return PreferenceManager.getInstance().getInt("preferences.messages", "logScreenShowLast", DEFAULT_LOGSHOW);
    }
    
    
    // Get the log to file prefence
    private boolean isLogToFile()
    {
        return PreferenceManager.getInstance().getBoolean("preferences.messages", "logFile", DEFAULT_LOGFILE);
    }
    
    
    // Get the log file path prefence
    private String getLogFilePath()
    {
        return PreferenceManager.getInstance().getString("preferences.messages", "logFilePath", null);
    }
    


    // Logs the message row model
    private void logToFile(String logFilePath, MessageRowModel messageRow) throws Exception
    {
        PrintWriter writer = null;

        try
        {
            // Create writer to the file
            writer = new PrintWriter(new FileWriter(logFilePath, true));
            // Write line to the file
            writer.println(messageRow.toString());
            writer.flush();
        }
        finally
        {
            // Close the file
            if (writer != null)
            {
                writer.close();
                writer = null;
            }
        }
    }


    // Maintain the size of the storage to the log limit
    private void maintainViewSize(int currentLogLimit)
    {
        // Save the current
        if (m_currentLogLimit != currentLogLimit)
        {
            // Store log limit size
            m_currentLogLimit = currentLogLimit;
        }

        // With the >= test and a limit of 100, rows are deleted until 99 remain, and the insert
        // then brings the count to 100. With a limit of 0 or less, every row is deleted and only
        // the new message remains.
        while ((getRowCount() > 0) && (getRowCount() >= m_currentLogLimit))
        {
            // Keep deleting the first row added until
            // number of rows is line with log limit
            deleteRow(0);
        }
    }


    /**
     * Looks up the resource key "message-log.level." followed by the number, for example
     * "message-log.level.4", and returns "-" when no string is defined.
     */
    public static final String logTypeToString(int logType)
    {
        String rv = ResourceManager.getString(MessageTableModel.class, "message-log.level." + Integer.toString(logType));
        return (rv != null) ? rv : "-";
    }


    /**
     * Types 1 to 4 get blue, green, yellow and red 14-pixel icons. Any other value returns null.
     */
    public static final Icon logTypeToIcon(int msgType)
    {
        Icon      rv      = null;

        switch (msgType)
        {
            case 1:
                rv = new ColorIcon(Color.BLUE, 14);
                break;

            case 2:
                rv = new ColorIcon(Color.GREEN, 14);
                break;

            case 3:
                rv = new ColorIcon(Color.YELLOW, 14);
                break;

            case 4:
                rv = new ColorIcon(Color.RED, 14);
                break;
        }

        return rv;
    }


    // Renderer for the type column
    static class TypeTableCellRenderer extends ExtendedJTable.ExtendedTableCellRenderer
    {
        TypeTableCellRenderer()
        {
            super();

            // Set alignment to left
            setHorizontalAlignment(SwingConstants.LEFT);
        }


        public Component getTableCellRendererComponent(JTable table, 
                                                        Object value, 
                                                        boolean isSelected, 
                                                        boolean hasFocus, 
                                                        int row, 
                                                        int column) 
        {
            super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

            // Anything that is not a row model clears the text, the icon and the tooltip, so a
            // reused renderer shows nothing from an earlier cell.
            if ((value != null) && (value instanceof MessageRowModel))
            {
                MessageRowModel mrModel = (MessageRowModel)value;
                // Set the name and icon
                setText(MessageTableModel.logTypeToString(mrModel.m_type));
                setIcon(createIcon(mrModel));
                // Create tool tip text
                setToolTipText(this, table, createToolTipText(mrModel), column);
            }
            else
            {
                // Just empty
                setText(null);
                setIcon(null);
                setToolTipText(this, table, null, column);
            }

            return this;
        }

        

        /**
         * The tooltip is the type label, with " - Log available" added when a throwable is
         * attached.
         */
        public String createToolTipText(MessageRowModel mrModel)
        {
            StringBuffer  sb = new StringBuffer(MessageTableModel.logTypeToString(mrModel.m_type));

            // If there was a throwable then add to
            // the tool tip test
            //
            if (mrModel.m_throwable != null)
            {
                sb.append(" - Log available");
            }

            return sb.toString();
        }
        

        
        /**
         * Wraps the type icon so an overlay can be added; for a type outside 1 to 4 the base icon
         * passed in is null.
         */
        public ImageIcon createIcon(MessageRowModel mrModel)
        {
            ExtendedImageIcon  icon = new ExtendedImageIcon(MessageTableModel.logTypeToIcon(mrModel.m_type));

            // Overlay if throwable
            if (mrModel.m_throwable != null)
            {
                icon.addOverlay(ResourceManager.getIcon(getClass(), "messageoverlay"));
            }
            
            return icon;
        }
    }


    static class MessageTableColumn extends RowTableColumn
    {
        private  int  m_id;


        /**
         * index is the view position and id selects the field and the special handling. The type
         * column gets the custom renderer; the time column is declared as Long and uses the shared
         * date-time renderer.
         */
        MessageTableColumn(int index, String headerValue, int id, int size)
        {
            super(index, headerValue, size);

            m_id = id;

            // Set different things based on id
            if (m_id == COL_TYPE)
            {
                setCellRenderer(new TypeTableCellRenderer());
            }

            if (m_id == COL_TIME)
            {
                setColumnClass(Long.class);
                setCellRenderer(Helper.getDateTimeTableCellRenderer());
            }
        }


        /**
         * Returns null for anything that is not a MessageRowModel. The type column returns the row
         * model itself, the time column a boxed Long, and an unmatched id returns null.
         */
        public Object getColumnValue(Object obj)
        {
            // Make sure it's a row model instance
            if (!(obj instanceof MessageRowModel))
            {
                return null;
            }
            
            MessageRowModel mrModel = (MessageRowModel)obj;

            Object  value = null;

            switch (m_id)
            {
                case    COL_TYPE:
                    return    mrModel;

                case    COL_DOMAIN:
                    value = (mrModel.m_domain != null) ? mrModel.m_domain : null;
                    break;

                case    COL_MESSAGE:
                    value = (mrModel.m_message != null) ? mrModel.m_message : null;
                    break;

                case    COL_TIME:
                    value = new Long(mrModel.m_time);
                    break;
            }

            return value;
        }
    }
}
