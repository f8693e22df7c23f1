/*
 * Fills a read-only dialog with the fields of one notification and a two-column table of its
 * attributes. The constructor only stores the notification, scope and watch table, and
 * maInitialize builds the layout and then calls showNotification. showNotification fills every
 * field from a NotificationValue, reloads the attribute rows and sets the Previous and Next
 * buttons from getRow. getRow finds the shown notification in the watch table. The two actions
 * call showRow, which swaps m_notification, moves the watch table's selection and shows the new
 * notification.
 */
package com.bradetec.ma.gui.runtime.notifications;

import com.bradetec.ma.gui.table.IModelTableModel;
import com.bradetec.ma.gui.table.RowTableColumn;
import com.bradetec.ma.gui.util.BasicAction;
import com.bradetec.ma.gui.util.BasicGuiAction;
import com.bradetec.ma.gui.util.ExtendedJScrollPane;
import com.bradetec.ma.gui.util.Helper;
import com.bradetec.ma.gui.util.JMAFrame;
import com.bradetec.ma.gui.util.JMADialog;
import com.bradetec.ma.gui.util.JPartitionPanel;
import com.bradetec.ma.gui.util.JRowTable;
import com.bradetec.mf.jmx.client.MFNotification;

import java.awt.event.ActionEvent;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import javax.management.Notification;
import javax.swing.Action;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Read-only sheet showing the fields and attributes of one notification of a watch window.
 * Previous and Next step through the rows of the window's table, moving its selection along.
 */
final class NotificationAttributesSheet extends JMADialog
{
    /**
     * The notification on show; showRow replaces it as the user steps, and getRow matches it by
     * reference, so an equal but distinct notification object does not count as its row.
     */
    private Notification m_notification;
    private short m_scope;
    private JRowTable m_watchTable;
    private JRowTable m_attributesTable;

    private JTextField m_source = createField();
    private JTextField m_host = createField();
    private JTextField m_type = createField();
    private JTextField m_severity = createField();
    private JTextField m_logType = createField();
    private JTextField m_sequence = createField();
    private JTextField m_time = createField();
    private JTextField m_message = createField();

    private BasicAction m_previousAction = new PreviousAction();
    private BasicAction m_nextAction = new NextAction();

    /**
     * @param frame parent frame
     * @param notification the notification to show
     * @param scope watch scope; container (1) and domain (0) scopes also show source and host
     * @param watchTable the watch window's table, whose rows are NotificationValue objects
     */
    public NotificationAttributesSheet(JMAFrame frame, Notification notification, short scope, JRowTable watchTable)
    {
        super(frame, "notifications.attributes");

        m_notification = notification;
        m_scope = scope;
        m_watchTable = watchTable;
    }

    protected void maInitialize()
    {
        JPartitionPanel fields = new JPartitionPanel(false, "p,r", null);
        // Scopes 0 and 1 are below 2; for a single component the source and host fields stay out
        // of the layout, though showNotification still sets their text.
        if (m_scope < 2)
        {
            fields.addRow("Source", m_source);
            fields.addRow("Hostname", m_host);
        }
        fields.addRow("Notification", m_type);
        fields.addRow("Severity", m_severity);
        fields.addRow("Log Type", m_logType);
        fields.addRow("Sequence", m_sequence);
        fields.addRow("Date & Time", m_time);
        fields.addRow("Message", m_message);

        // Rows of this table are Map.Entry objects from showNotification; the boolean picks the
        // column that shows the entry's key rather than its value.
        m_attributesTable = new JRowTable(new RowTableColumn[] {
            new AttributeColumn(0, "Attribute", 40, true),
            new AttributeColumn(1, "Value", 60, false)
        }, getClass().getName());

        JPanel panel = new JPartitionPanel(true, "p,r", null);
        panel.setBorder(((JPartitionPanel)panel).getPreferredBorder());
        panel.add(fields);
        panel.add(new ExtendedJScrollPane(m_attributesTable));
        getContentPane().add(panel);

        // Must run after m_attributesTable is created, since showNotification reads that table's
        // model.
        showNotification();
    }

    protected void maCleanup()
    {
        // The table is null when cleanup runs without maInitialize having run.
        if (m_attributesTable != null)
        {
            m_attributesTable.cleanup();
        }
    }

    public Action[] getButtonActions()
    {
        return new Action[]
        {
            m_previousAction,
            m_nextAction,
            new CloseAction()
        };
    }

    private static JTextField createField()
    {
        JTextField field = new JTextField(30);
        field.setEditable(false);
        return field;
    }

    private void showNotification()
    {
        NotificationValue value = new NotificationValue(m_notification);
        m_source.setText(value.getSource());
        m_host.setText(value.getHost());
        m_type.setText(value.getNotification());
        m_severity.setText(value.getSeverity());
        m_logType.setText(value.getLogType());
        m_sequence.setText(value.getSequence().toString());
        m_time.setText(Helper.getDateTimeString(value.getTime()));
        m_message.setText(m_notification.getMessage());

        // attributes sorted by name; only an MFNotification carries them
        IModelTableModel model = (IModelTableModel)m_attributesTable.getModel();
        model.clear();
        if (m_notification instanceof MFNotification)
        {
            // The TreeMap copy orders the attributes by key, so the table lists them by name
            // whatever order the notification holds them in.
            Map attributes = new TreeMap(((MFNotification)m_notification).getAttributes());
            for (Iterator iter = attributes.entrySet().iterator(); iter.hasNext(); )
            {
                model.addRow(iter.next());
            }
        }

        // Example: with 5 watch rows and the notification at row 0, Previous is off and Next is on
        // (0 < 4); at row 4 Next is off; at -1, once cleared, both are off.
        int row = getRow();
        m_previousAction.setEnabled(row > 0);
        m_nextAction.setEnabled(row >= 0 && row < m_watchTable.getRowCount() - 1);
    }

    /**
     * The watch table row of the shown notification, or -1 once it has been cleared from there.
     */
    private int getRow()
    {
        IModelTableModel model = (IModelTableModel)m_watchTable.getModel();
        // Scans from the last row up, so if the same notification object appears twice, the higher
        // row is returned.
        for (int i = model.getRowCount() - 1; i >= 0; i--)
        {
            if (((NotificationValue)model.getRowModel(i)).getValue() == m_notification)
            {
                return i;
            }
        }
        return -1;
    }

    /**
     * Rows may come and go while the sheet is open; a row that is no longer there only refreshes
     * the buttons.
     */
    private void showRow(int row)
    {
        // A -1 from a cleared notification, or a row past the end after rows were removed, lands
        // here; the shown notification stays and the buttons are reset.
        if (row < 0 || row >= m_watchTable.getRowCount())
        {
            showNotification();
            return;
        }
        m_notification = ((NotificationValue)((IModelTableModel)m_watchTable.getModel()).getRowModel(row)).getValue();
        // Selecting the row keeps the watch window in step with the sheet.
        m_watchTable.setRowSelectionInterval(row, row);
        showNotification();
    }

    private static class AttributeColumn extends RowTableColumn
    {
        private final boolean m_key;

        AttributeColumn(int columnIndex, String title, int preferredSize, boolean key)
        {
            super(columnIndex, title, preferredSize);
            m_key = key;
        }

        public Object getColumnValue(Object row)
        {
            Map.Entry entry = (Map.Entry)row;
            // String.valueOf shows a null key or value as the text "null" rather than failing.
            return String.valueOf(m_key ? entry.getKey() : entry.getValue());
        }
    }

    private class PreviousAction extends BasicGuiAction
    {
        public PreviousAction()
        {
            super("NotificationAttributesSheet.previous");
        }

        public void actionPerformed(ActionEvent event)
        {
            int row = getRow();
            // A negative row is passed on unchanged so that showRow only refreshes the buttons
            // instead of stepping to row -2.
            showRow(row < 0 ? row : row - 1);
        }
    }

    private class NextAction extends BasicGuiAction
    {
        public NextAction()
        {
            super("NotificationAttributesSheet.next");
        }

        public void actionPerformed(ActionEvent event)
        {
            int row = getRow();
            // Same as Previous: a cleared notification gives -1, and from the last row row + 1 is
            // out of range, so showRow only refreshes.
            showRow(row < 0 ? row : row + 1);
        }
    }

    private class CloseAction extends BasicGuiAction
    {
        public CloseAction()
        {
            super("dialog.close", getDefaultCancelAction());
        }
    }
}
