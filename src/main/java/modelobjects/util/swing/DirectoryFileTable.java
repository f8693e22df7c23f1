/*
 * Shows the entries of one directory as a table with name, size and last-modified date columns,
 * built on ModelTable. Each column is a TableColumnAdapter that reads its cell value straight from
 * the File row object. The name column also supplies a renderer with folder or file icons and a
 * comparator that puts directories first. setDirectory replaces the rows of the
 * ModelListTableModel and sorts them by the name column; main opens the table in a frame as a
 * quick viewer.
 */
package modelobjects.util.swing;

import java.awt.Component;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;

//--............................................................................

/**
 * A table displays the contents of a directory as a sortable list
 * box.  The name, size and date of each file are displayed in the 
 * columns of the table.
 *
 */
public class DirectoryFileTable 
                extends ModelTable {

    //--------------------------------------------------------------------------
    //--------------------------------------------------------------------------

    public DirectoryFileTable() {
        super (makeTableColumns());
        // The cast assumes ModelTable built a ModelListTableModel from the adapters; setDirectory
        // relies on this field.
        tableModel = (ModelListTableModel)getModel();
    }

    /**
     * Array order fixes the column index: 0 is name, 1 size and 2 date, which is why setDirectory
     * sorts by column 0.
     */
    static TableColumnAdapter[] makeTableColumns() {
        return new TableColumnAdapter[] {
            new FileNameColumnAdapter(),
            new FileSizeColumnAdapter(),
            new FileDateColumnAdapter()
        };
    }

    /**
     * A null directory, a plain file or an unreadable directory (for which listFiles returns null)
     * all give an empty table rather than an exception.
     */
    public void setDirectory (File dir) {
        ArrayList contents = new ArrayList();
        if (dir != null) {
            File[] contentFiles = dir.listFiles();
            int contentlength = contentFiles == null ? 0 : contentFiles.length;
            for (int i=0; i < contentlength; i++)
                contents.add(contentFiles[i]);
        }
        tableModel.setContents(contents);
        // Sorts the new rows by column 0, the name column, whose adapter registers
        // FileNameComparator.
        tableModel.sortByColumn(0);
        getTableHeader().repaint();
    }

    //--------------------------------------------------------------------------
    // Main definition
    //--------------------------------------------------------------------------

    public static void main (String[] args) {
        // With no argument, the current working directory "." is listed; any extra arguments are
        // ignored.
        String arg = (args.length == 0) ? "." : args[0];
        DirectoryFileTable tbl = new DirectoryFileTable();
        tbl.setDirectory (new File (arg));
        JFrame frame = new JFrame ("DirectoryFileTable Test");
        frame.setDefaultCloseOperation (JFrame.EXIT_ON_CLOSE);
        // Places a 600 by 400 window at screen position 300, 200.
        frame.setBounds (300, 200, 600, 400);
        frame.getContentPane().add (new JScrollPane (tbl), "Center");
        frame.setVisible (true);
    }

    //--------------------------------------------------------------------------
    // Auxiliary classes
    //--------------------------------------------------------------------------

    static class FileNameColumnAdapter
            extends TableColumnAdapter {

        FileNameColumnAdapter() {
            super ("Name", false, String.class,
                    40, 150, 1000);
            setCellRenderer (new FileNameCellRenderer());
            // The cell text is the bare name from getColumnValue, while row order comes from this
            // comparator on whole File objects.
            setRowComparator (new FileNameComparator());
        }

        public Object getColumnValue (Object file, int col) { 
            return ((File)file).getName();
        }

        /**
         * Left empty, so any value given for the name is discarded and no file is renamed.
         */
        public void setColumnValue (Object file, Object value) {  
        }

    }

    //--------------------------------------------------------------------------
    //--------------------------------------------------------------------------

    static class FileSizeColumnAdapter
            extends TableColumnAdapter {

        FileSizeColumnAdapter() {
            // The renderer passed here is fetched back through getCellRenderer and right-aligned
            // so the sizes line up.
            super ("Size", false, Long.class,
                    20, 60, 400, new DefaultTableCellRenderer(), null);
            ((DefaultTableCellRenderer)getCellRenderer()).
                                            setHorizontalAlignment
                                            (DefaultTableCellRenderer.RIGHT);
        }

        public Object getColumnValue (Object file, int col) { 
            // File.length() gives the byte count, which is 0 for a missing file. Boxing as Long
            // matches the Long.class type declared for this column.
            return new Long (((File)file).length());
        }

        public void setColumnValue (Object file, Object value) {  
        }

    }

    //--------------------------------------------------------------------------
    //--------------------------------------------------------------------------

    static class FileDateColumnAdapter
            extends TableColumnAdapter {
    
        FileDateColumnAdapter() {
            super ("Date", false, Date.class,
                    40, 120, 600);
            setCellRenderer (new DateCellRenderer());
        }
    
        public Object getColumnValue (Object file, int col) { 
            long date = ((File)file).lastModified();
            // lastModified returns 0 when the time is unavailable, for instance for a file deleted
            // after listing. The resulting null shows as a blank cell through DateCellRenderer.
            return (date != 0) ? new Date(date) : null;
        }
    
        public void setColumnValue (Object file, Object value) {  
        }
    
    }

    //--------------------------------------------------------------------------
    //--------------------------------------------------------------------------

    static class FileNameComparator
            implements Comparator {

        public boolean equals (Object obj) {
            return (obj == this);
        }

        public int compare (Object obj1, Object obj2) {
            File f1 = (File)obj1;
            File f2 = (File)obj2;
            // Equal files compare as 0. Otherwise directories sort before files, and entries of
            // the same kind compare by path string, case-sensitively, so "B" comes before "a".
            if ((f1 == f2) || f1.equals(f2))
                return 0;
            if (f1.isDirectory() == f2.isDirectory())
                return (f1.getPath().compareTo(f2.getPath()));
            else
                return f1.isDirectory() ? -1 : 1;
        }

    };

    //--------------------------------------------------------------------------
    //--------------------------------------------------------------------------

    static class FileNameCellRenderer
                    extends DefaultTableCellRenderer {

        public Component getTableCellRendererComponent (JTable table,
                Object value, boolean isSelected, 
                boolean focus, int row, int column) {
            Component comp = super.getTableCellRendererComponent (table,
                    value, isSelected, focus, row, column);
            // DefaultTableCellRenderer returns itself from the superclass call, so this cast
            // yields the renderer just configured for this cell.
            DefaultTableCellRenderer r =
                        (DefaultTableCellRenderer)comp;
            // Only non-negative rows get an icon. The File is looked up in the table model,
            // because value holds only the name string.
            if (row >= 0) {
                ModelListTableModel tmodel = (ModelListTableModel)table.getModel();
                File f = (File)tmodel.getRowModel (row);
                if (f.isDirectory())
                    r.setIcon (UIManager.getIcon ("FileView.directoryIcon"));
                else
                    r.setIcon (UIManager.getIcon("FileView.fileIcon"));
            }
            return r;
        }

    }

    //--------------------------------------------------------------------------
    //--------------------------------------------------------------------------

    static class DateCellRenderer
            extends DefaultTableCellRenderer {
        
        DateCellRenderer() {
            setHorizontalAlignment (RIGHT);
        }
            
        public Component 
                getTableCellRendererComponent(JTable table, Object value,
                                            boolean isSelected, boolean hasFocus,
                                            int row, int column) {
                // Any non-Date value, including the null from an unknown modification time, shows
                // as blank. Dates use month/day/year with a 12-hour clock and an AM or PM marker.
                value = value instanceof Date ? dateFormat.format((Date)value) : "";
                return super.getTableCellRendererComponent(table, value,
                                                isSelected, hasFocus,
                                                row, column);
        }
        
        /**
         * One formatter per renderer instance, reused for every date cell it paints.
         */
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a");
        
    }

    //--------------------------------------------------------------------------
    //--------------------------------------------------------------------------

    ModelListTableModel tableModel;
    
}
