package modelobjects.util.swing;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.event.TableColumnModelListener;
import javax.swing.event.TableModelEvent;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/**
 * ModelTable is a UI control intended to display one or more java model objects in tabular
 * form. It makes extensive use of TableColumnAdapter objects to provide both the text of the
 * column header and to supply the column value for each row. TableColumnAdapters are supplied
 * to ModelTable as an array of TableColumnAdapter objects (one for each table column).
 * 
 * <p>ModelTable's are built upon and only understand models that implement the IModelTableModel
 * interface, which expects TableColumnAdatper objects to be provided.
 */
public class ModelTable extends JTable {
    
    /**
     * Constructs a new ModelTable with an empty ModelListTableModel model based on the given column adapters, which <b>cannot</b> be null.
     * @param columnAdapters controls the representation of each column in this table.
     */
    public ModelTable(TableColumnAdapter[] columnAdapters) {
        this(new ModelListTableModel(columnAdapters, new ArrayList()));
    }
        
    public ModelTable(IModelTableModel tableModel) {
        this(tableModel, null, null);
    }
    
    /**
     * Constructs a new modelTable using the given dataModel, columnModel, and the selectionModel.
     * @param tableModel controls the class and behavior of each column in this table
     * @param columnModel controls the presentation of each column in this table
     * @param selectionModel controls how rows may be selected/
     */
    public ModelTable(IModelTableModel tableModel, TableColumnModel columnModel, ListSelectionModel selectionModel) {
        super(tableModel,columnModel,selectionModel);
        setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        // Columns are built only by createDefaultColumnsFromModel, which sets a header renderer
        // per adapter and registers each column with the ExtendedTableColumnModel.
        setAutoCreateColumnsFromModel(false); // this class does this in a special way
        getTableHeader().addMouseListener(new TableSorter(this));
        // The popup is built here, after super() has created the columns, so it gets one checkbox
        // item per column at construction time. Columns added later get no menu item.
        getTableHeader().addMouseListener(new PopupMenuShower(this, createHeaderPopupMenu()));
        // The model must also implement TableColumnModelListener, or this cast throws
        // ClassCastException during construction.
        getColumnModel().addColumnModelListener((TableColumnModelListener) getModel());
    }
    
    public void addNotify()
    {
        super.addNotify();
        // work around fact that viewport for scrollpane is always "base" background
        // instead of the component's background.
        JScrollPane sp = (JScrollPane)SwingUtilities.getAncestorOfClass(JScrollPane.class, this);
        if (sp != null)
        {
            sp.getViewport().setBackground(getBackground());
            if (sp.getColumnHeader() != null)
                sp.getColumnHeader().setBackground(getBackground());
        }
    }

    // ---------------------------------------------------------
    //   Column management
    // ---------------------------------------------------------

    /**
    * Create default table column model.
    * This is called by the JTable constructor.
    *
    * @return the default table column model object that supports dynamic columns
    * @see javax.swing.table.DefaultTableColumnModel
    */
    protected TableColumnModel createDefaultColumnModel() {
        return new ExtendedTableColumnModel();
    }

    /**
    * Make default table columns for each of the data model columns.
    * This is done during construction, if the dataModel has already been
    * established.  It will also be done during setModel() if the
    * table has already been constructed.
    *
    * @see #createDefaultColumnModel
    * @see #setModel
    */
    public void createDefaultColumnsFromModel() {
        // setModel rejects any other model type, so the cast holds whenever a model is set.
        IModelTableModel tableModel = (IModelTableModel)getModel();
        if (tableModel != null) {
            ExtendedTableColumnModel eColumnModel = (ExtendedTableColumnModel)getColumnModel();

            // reset model and delete all columns if needed
            eColumnModel.dropAllColumns();

            // create new columns from the data model info
            for (int i = 0; i < tableModel.getColumnCount(); i++) {
                TableColumnAdapter columnAdapter = tableModel.getColumnAdapter(i);
                TableColumn newColumn = columnAdapter.makeModelPropertyTableColumn(i);
                // TODO: really need to un-hard code the TableColumnRenderer here.
                newColumn.setHeaderRenderer(new HeaderCellRenderer(tableModel, columnAdapter));
                // This goes through ExtendedTableColumnModel.addColumn, which wraps the column and
                // records its initial position.
                addColumn(newColumn);
            }
        }
    }

    public void setModel(TableModel dataModel)
    {
        // Null is let through so JTable's own handling of a null model still applies.
        if (dataModel != null && !(dataModel instanceof IModelTableModel))
            throw new IllegalArgumentException("TableModel must extend IModelTableModel");
        super.setModel(dataModel);
    }

    // ---------------------------------------------------------
    //   Header Popup and Popup methods
    // ---------------------------------------------------------

    protected JPopupMenu createHeaderPopupMenu() {
        // create the popup menu for the table's header (with checkbox menus)
        TableColumnModel eColumnModel = getColumnModel();
        final JPopupMenu pm = new JPopupMenu("header-popupmenu");
        pm.add(new ColumnResetAction());
        pm.addSeparator();
        pm.addPopupMenuListener(new PopupMenuListener() {
            public void popupMenuCanceled(PopupMenuEvent e) {
            }

            public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
            }

            public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
                for (int pmi = 0; pmi < pm.getComponentCount(); pmi++) {
                    Component c = pm.getComponent(pmi);
                    if (c instanceof AbstractButton) {
                        AbstractButton b = (AbstractButton)c;
                        // Every button in this menu carries a TableAction. The state is refreshed
                        // just before showing because column visibility may have changed since the
                        // last time.
                        TableAction ta = (TableAction)b.getAction();
                        if (ta != null) {
                            c.setEnabled(ta.isEnabled());
                            if (c instanceof JCheckBoxMenuItem) {
                                ((JCheckBoxMenuItem)c).setSelected(ta.isSelected());
                            }
                        }
                    }
                }
            }
        });

        // The column model index is assumed to match the data model index here, which holds only
        // while no column has been moved or hidden.
        for (int ci = 0; ci < getModel().getColumnCount(); ci++) {
            TableColumn column = eColumnModel.getColumn(ci);
            ((IModelTableModel)getModel()).getColumnAdapter(ci);
            // The action keeps the identifier rather than the column, and getTableColumnExt later
            // compares identifiers by reference.
            ColumnKeeperAction ka = new ColumnKeeperAction(column.getIdentifier(), column.getHeaderValue());
            JCheckBoxMenuItem cki = new JCheckBoxMenuItem(ka);
            cki.setSelected(true);
            pm.add(cki);
        }
        return pm;
    }

    class WrappedColumn {
        
        private TableColumn m_column;
        private boolean m_visible;
        private int m_initialPosition;

        public WrappedColumn(TableColumn column) {
            this(column, true);
        }

        public WrappedColumn(TableColumn column, boolean initiallyVisible) {
            // Once set, the initial position never changes, so resetToDefaults can always restore
            // the original order.
            m_initialPosition = -1;  // -1 means uninitialized
            m_column = column;
            m_visible = initiallyVisible;
        }

        public TableColumn getTableColumn() {
            return m_column;
        }

        public void setVisible(boolean visible) {
            m_visible = visible;
        }

        public boolean isVisible() {
            return m_visible;
        }

        public int getInitialPosition() {
            return m_initialPosition;
        }

        public void setInitialPosition(int initialPosition) {
            if (m_initialPosition == -1)
                m_initialPosition = initialPosition;
        }
    }

    // Note that this implementation depends on the TableColumn.getIdentifier() method, so that
    // the data column model can be keyed and vice versa.  For this reason the
    // identifier must be set in the TableColumnAdapter.makeModelPropertyTableColumn() method.

    class ExtendedTableColumnModel extends DefaultTableColumnModel {

        private Vector m_all;

        public ExtendedTableColumnModel() {
            m_all = new Vector();
        }

        public void dropAllColumns() {
            // removeColumn only hides the column in m_all, so clear m_all afterwards to forget
            // every column.
            while (getColumnCount() > 0) {
                TableColumn tc = getColumn(0);
                removeColumn(tc);
            }
            m_all.clear();
        }

        public void addColumn(TableColumn aColumn) {
            int wci = findWrappedColumn(aColumn);
            // A column that is already known is only re-shown. A visible one returns at once, so
            // adding the same column twice is ignored.
            WrappedColumn wc = wci >= 0 ? (WrappedColumn)m_all.get(wci) : null;
            if (wc == null) {
                wc = new WrappedColumn(aColumn);
                m_all.add(wc);
                // A new column is appended, so its initial position equals the number of columns
                // already known.
                wc.setInitialPosition(m_all.indexOf(wc));
            }
            else {
                if (wc.isVisible())
                    return;
                wc.setVisible(true);
            }
            // now add it at the initial position
            int showingPosition = 0;
            for (int i = 0; i < m_all.size(); i++) {
                WrappedColumn cWC = (WrappedColumn) m_all.get(i);
                if (cWC.getTableColumn() == aColumn)
                    break;
                if (cWC.isVisible())
                    showingPosition++;
            }
            super.addColumn(aColumn);
            super.moveColumn(getColumnCount()-1, showingPosition);
        }

        /**
         * Unknown or already hidden columns are ignored. A hidden column stays in m_all so it can
         * be shown again.
         */
        public void removeColumn(TableColumn column) {
            int wci = findWrappedColumn(column);
            WrappedColumn wc = wci >= 0 ? (WrappedColumn)m_all.get(wci) : null;
            if (wc != null && wc.isVisible()) {
                wc.setVisible(false);
                super.removeColumn(column);
            }
        }

        public void moveColumn(int columnIndex, int newIndex) {
            if (columnIndex != newIndex) {
                // The indices are visible positions, so they are mapped to positions in m_all,
                // which also holds hidden columns.
                int allFrom = findWrappedColumn(getColumn(columnIndex));
                int allTo = findWrappedColumn(getColumn(newIndex));
                WrappedColumn wc = (WrappedColumn) m_all.remove(allFrom);
                if (wc != null)
                    m_all.add(allTo, wc);
            }
            super.moveColumn(columnIndex, newIndex);
        }

        public void resetToDefaults() {
            // re-add them into the proper order
            for (int i = 0; i < m_all.size(); i++) {
                // Each pass re-shows a hidden column; already visible columns are skipped by
                // addColumn.
                addColumn(((WrappedColumn)m_all.get(i)).getTableColumn());
            }
            // Copy first, because each moveColumn reorders m_all during the loop.
            WrappedColumn[] temp = (WrappedColumn[]) m_all.toArray(new WrappedColumn[m_all.size()]);
            for (int i = 0; i < temp.length; i++) {
                WrappedColumn wcc = temp[i];
                int targetPosition = wcc.getInitialPosition();
                int initialIndex = getColumnIndex(wcc.getTableColumn().getIdentifier());
                if (initialIndex != targetPosition)
                    moveColumn(initialIndex, targetPosition);
            }
        }

        private int findWrappedColumn(TableColumn aColumn) {
            for (int i = 0; i < m_all.size(); i++) {
                WrappedColumn wc = (WrappedColumn) m_all.get(i);
                if (wc.getTableColumn() == aColumn)
                    return i;
            }
            return -1;
        }

        public boolean isColumnVisible(TableColumn column) {
            int wci = findWrappedColumn(column);
            WrappedColumn wc = wci >= 0 ? (WrappedColumn)m_all.get(wci) : null;
            return wc != null ? wc.isVisible(): false;
        }

        public TableColumn getTableColumnExt(Object identifier) {
            for (int i = 0; i < m_all.size(); i++) {
                WrappedColumn wc = (WrappedColumn) m_all.get(i);
                // Identifiers are compared by reference, not with equals, so the caller must pass
                // the same identifier object.
                if (wc.getTableColumn().getIdentifier() == identifier)
                    return wc.getTableColumn();
            }
            return null;
        }

        /**
         * Returns true only when every column is visible and still at its initial position. This
         * is what enables the Reset menu item.
         */
        public boolean isDefaulted() {
            for (int i = 0; i < m_all.size(); i++) {
                WrappedColumn wc = (WrappedColumn) m_all.get(i);
                if (!wc.isVisible() || wc.getInitialPosition() != i)
                    return false;
            }
            return true;
        }

        private String debug() {
            StringBuffer buf = new StringBuffer();
            for (int i = 0; i < m_all.size(); i++) {
                WrappedColumn wc = (WrappedColumn)m_all.get(i);
                if (i > 0)
                    buf.append(", ");
                if (!wc.isVisible())
                    buf.append("*");
                buf.append(wc.getTableColumn().getHeaderValue());
                buf.append("(").append(wc.getInitialPosition()).append(")");
            }
            return buf.toString();
        }
    }


    class TableAction extends AbstractAction {

        public TableAction(String actionName) {
            super(actionName);
        }

        public void actionPerformed(ActionEvent e) {
        }

        public boolean isSelected() {
            return false;
        }
    }

    class ColumnResetAction extends TableAction {

        public ColumnResetAction() {
            super("Reset to Defaults");
        }

        public void actionPerformed(ActionEvent e) {
            ExtendedTableColumnModel xtcm = (ExtendedTableColumnModel)getColumnModel();
            xtcm.resetToDefaults();
        }

        public boolean isEnabled() {
            ExtendedTableColumnModel xtcm = (ExtendedTableColumnModel)getColumnModel();
            return !xtcm.isDefaulted();
        }
    }

    class ColumnKeeperAction extends TableAction {

        protected Object m_identifier;

        public ColumnKeeperAction(Object identifier, Object headerValue) {
            super(headerValue.toString());
            m_identifier = identifier;
        }

        public void actionPerformed(ActionEvent e) {
            JCheckBoxMenuItem cki = (JCheckBoxMenuItem)e.getSource();
            ExtendedTableColumnModel xtcm = (ExtendedTableColumnModel)getColumnModel();
            TableColumn tc = xtcm.getTableColumnExt(m_identifier);
            if (cki.isSelected())
                xtcm.addColumn(tc);
            else
                xtcm.removeColumn(tc);
            // Sending a HEADER_ROW event makes the table and header recompute after the column set
            // changes.
            tableChanged(new TableModelEvent(getModel(), TableModelEvent.HEADER_ROW));
            repaint();
        }

        public boolean isSelected() {
            ExtendedTableColumnModel xtcm = (ExtendedTableColumnModel)getColumnModel();
            return xtcm.isColumnVisible(xtcm.getTableColumnExt(m_identifier));
        }

        public boolean isEnabled() {
            ExtendedTableColumnModel xtcm = (ExtendedTableColumnModel)getColumnModel();
            TableColumn tc = xtcm.getTableColumnExt(m_identifier);
            // Hiding the last visible column is not allowed, so the table always keeps at least
            // one column.
            return !(xtcm.getColumnCount() == 1 && xtcm.isColumnVisible(tc));
        }
    }

    // ---------------------------------------------------------
    //   Further constructors
    // ---------------------------------------------------------

    /**
     * Constructs a new ModelTable based on the given column adapters and the initial model objects.
     * @param columnAdapters
     * @param initialModelObjects is a list of model objects.
     */
    public ModelTable(TableColumnAdapter[] columnAdapters, List initialModelObjects) {
        this(new ModelListTableModel(columnAdapters, initialModelObjects));
    }
    
    // ------------------------------------------------------------------
    // Constructors taking a row class, which is ignored
    // ------------------------------------------------------------------

    public ModelTable(Class rowBeanClass, TableColumnAdapter[] colAdapters) {
        this(colAdapters);
    }
    
    public ModelTable(Class rowBeanClass, TableColumnAdapter[] colAdapters, List modelObjects) {
        this(new ModelListTableModel(colAdapters, modelObjects));
    }
    
    public ModelListTableModel getModelListTableModel() {
        return (ModelListTableModel) getModel();
    }

}
