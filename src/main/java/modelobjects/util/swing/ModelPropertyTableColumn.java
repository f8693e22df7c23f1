package modelobjects.util.swing;

import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * This is the magical hook by which the JTable's TableColumnModel knows
 * details about the Modelobjects it is displaying in the table.
 *
 * This object forwards most of its functionality to the TableColumn's
 * adapter, which handles the actual hooks and behavior.
 *
 * The column adapter is retrievable from this object using getTableColumnAdapter.
 */
public class ModelPropertyTableColumn extends TableColumn
{
    private TableColumnAdapter tableColumnAdapter;

    ModelPropertyTableColumn(int modelIndex, TableColumnAdapter tableColumnAdapter)
    {
        // Widths and the header label are copied into TableColumn's settable fields. Later edits
        // on this column do not alter the adapter.
        super(modelIndex, tableColumnAdapter.getPreferredWidth());
        this.tableColumnAdapter = tableColumnAdapter;

        // maintain local information in the setable super TableColumn instead
        // of the read-only variables in the TableColumnAdapter
        setHeaderValue(tableColumnAdapter.getHeaderLabel());
        setPreferredWidth(tableColumnAdapter.getPreferredWidth());
        setMinWidth(tableColumnAdapter.getMinimumWidth());
        setMaxWidth(tableColumnAdapter.getMaximumWidth());
        // Resizable only when the minimum width is below the maximum. Equal limits fix the width.
        setResizable(minWidth < maxWidth);
    }

    public TableColumnAdapter getTableColumnAdapter()
    {
        return tableColumnAdapter;
    }

    public TableCellRenderer getCellRenderer()
    {
        // Read from the adapter, so a renderer set directly on the adapter is also seen. The
        // setter writes to both places.
        return tableColumnAdapter.getCellRenderer();
    }

    public void setCellRenderer(TableCellRenderer renderer)
    {
        super.setCellRenderer(renderer);
        tableColumnAdapter.setCellRenderer(renderer);
    }

    public TableCellEditor getCellEditor()
    {
        return tableColumnAdapter.getCellEditor();
    }

    public void setCellEditor(TableCellEditor editor)
    {
        super.setCellEditor(editor);
        tableColumnAdapter.setCellEditor(editor);
    }

    public Class getColumnClass()
    {
        return tableColumnAdapter.getColumnClass();
    }


    public String toString()
    {
        return "TableColumn[" + tableColumnAdapter + "]";
    }

 }
