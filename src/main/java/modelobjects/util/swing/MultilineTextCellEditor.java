/*
 * Edits a table cell as styled multi-line text in a single JTextPane, and returns the pane's text
 * as the cell value. getTableCellEditorComponent loads the value into the pane and attaches a
 * DocSizeWatcher to the pane's document. On each document change the watcher queues
 * adjustRowHeight on the event thread, so the editing row grows or shrinks to fit the pane's
 * preferred height. An edit started by the mouse needs clickCountToStart clicks, while Tab ends
 * the edit and passes the key to the table.
 */
package modelobjects.util.swing;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.AbstractAction;
import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.table.TableCellEditor;
import javax.swing.text.Document;
import javax.swing.text.StyledEditorKit;

/**
 * 
 * This class is used to create a multi-line text cell editor in a JTable.
 * 
 */
public class MultilineTextCellEditor extends AbstractCellEditor implements
        TableCellEditor {
    
    /**
     * The same pane is reused for every edited cell and is also the component returned to the
     * table.
     */
    protected JTextPane textPane;

    /**
     * The table of the latest edit; it stays null until getTableCellEditorComponent is first
     * called, and adjustRowHeight checks for that.
     */
    protected JTable table;

    /**
     * With the default of 2, a double click starts editing; events that are not mouse events
     * always start it.
     */
    protected int clickCountToStart = 2;

    protected DocSizeWatcher docSizeWatcher;

    public MultilineTextCellEditor() {
        super();

        textPane = new CellEditorJTextPane();
        textPane.setEditorKit(new StyledEditorKit());

        // The watcher keeps this same pane so it can trigger a row resize whenever the pane's text
        // changes.
        docSizeWatcher = new DocSizeWatcher(textPane);
    }
    
    /**
     * Returns the text pane used for editing.
     */
    public JTextPane getJTextPane() {
        return textPane;
    }

    public Object getCellEditorValue() {
        return textPane.getText();
    }

    public Component getTableCellEditorComponent(JTable table, Object value,
            boolean selected, int row, int column) {
        this.table = table;
        // A null value shows as empty text; any other value must be a String, or the cast throws.
        textPane.setText(value == null ? "" : (String) value);

        Document doc = textPane.getDocument();
        textPane.setDocument(doc);
        // Moves the watcher's listener off any earlier document and onto the current one, so only
        // this edit's changes resize the row.
        docSizeWatcher.setDocument(doc);

        // Focus is requested later, once the table has placed the returned pane, rather than
        // during this call.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                textPane.requestFocus();
                textPane.repaint();
            }
        });

        return textPane;
    }

    public int getClickCountToStart() {
        return clickCountToStart;
    }

    public void setClickCountToStart(int clickCountToStart) {
        this.clickCountToStart = clickCountToStart;
    }

    public boolean isCellEditable(EventObject evt) {
        if (evt instanceof MouseEvent)
            return ((MouseEvent) evt).getClickCount() >= clickCountToStart;
        else
            return true;
    }

    //
    // These methods are called when the text changes
    //

    void adjustRowHeight() {
        // This runs from a queued task, so the edit may already have ended; in that case no row is
        // resized.
        if (table == null || !table.isEditing()) {
            return;
        }
        // Example: an existing height of 16, a preferred height of 48 and a table default of 16
        // give a target of 48; the difference of 32 exceeds 2, so the row is set. A preferred
        // height of 17 gives a difference of 1 and nothing changes. The max keeps the row no
        // shorter than the table's default height.
        int row = table.getEditingRow();
        int existingHeight = table.getRowHeight(row);
        int aHeight = textPane.getPreferredSize().height;
        int targetHeight = Math.max(aHeight, table.getRowHeight());
        if (Math.abs(existingHeight - targetHeight) > 2) {
        	table.setRowHeight(row, targetHeight);
        }
    }

    protected class CellEditorJTextPane extends JTextPane {
        public boolean isManagingFocus() {
            return true;
        }

        protected void processKeyEvent(KeyEvent e) {
            // tab ends the edit and is passed on to the table
            if (e.getKeyCode() == KeyEvent.VK_TAB) {
                // These are the enclosing editor's stop and cancel methods; the edit ends either
                // way before the table gets the Tab to move on.
                if (!stopCellEditing()) {
                    cancelCellEditing();
                }
                table.dispatchEvent(e);
                // Consuming the event keeps the pane from also handling the Tab, because
                // super.processKeyEvent is then skipped.
                e.consume();
            }
            if (!e.isConsumed()) {
                super.processKeyEvent(e);
            }
        }

        // only handle mouse motion while the pane is showing
        protected void processMouseMotionEvent(MouseEvent evt) {
            if (isShowing()) {
                super.processMouseMotionEvent(evt);
            }
        }
    }

    class FinishEditingAction extends AbstractAction {
        public void actionPerformed(ActionEvent e) {
            TableCellEditor cellEditor = table.getCellEditor();
            if (cellEditor != null) {
                cellEditor.stopCellEditing();
            }
        }
    }

    // Adjusts the editing row's height whenever the document changes

    class DocSizeWatcher implements DocumentListener, Runnable {
        private JTextPane textPane;

        private Document doc;

        DocSizeWatcher(JTextPane textPane) {
            this.textPane = textPane;
        }

        public void setDocument(Document doc) {
            if (this.doc != null) {
                this.doc.removeDocumentListener(this);
            }
            this.doc = doc;
            if (this.doc != null) {
                this.doc.addDocumentListener(this);
            }
        }

        /**
         * Each document callback below queues this, so the height is measured after the current
         * document event has finished.
         */
        public void run() {
            adjustRowHeight();
        }

        public void changedUpdate(DocumentEvent event) {
            SwingUtilities.invokeLater(this);
        }

        public void removeUpdate(DocumentEvent event) {
            SwingUtilities.invokeLater(this);
        }

        public void insertUpdate(DocumentEvent event) {
            SwingUtilities.invokeLater(this);
        }
    }
}
