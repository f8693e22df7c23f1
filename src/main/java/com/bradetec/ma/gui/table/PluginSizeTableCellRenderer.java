/*
 * Shows a plugin's size in kilobytes, right-aligned, treating the cell value as the IPlugin. File
 * and development element plugins pass their model's byte count through formatSize, and other
 * plugins get an empty cell.
 */
package com.bradetec.ma.gui.table;

import com.bradetec.ma.gui.dev.DevElementPlugin;
import com.bradetec.ma.gui.dev.DevModel;
import com.bradetec.ma.gui.file.FileElementModel;
import com.bradetec.ma.gui.file.FileElementPlugin;
import com.bradetec.ma.gui.util.ExtendedJTable;
import com.bradetec.ma.plugin.IPlugin;

import java.awt.Component;
import java.util.Locale;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;

public class PluginSizeTableCellRenderer extends ExtendedJTable.ExtendedTableCellRenderer {
    public PluginSizeTableCellRenderer() {
        super(SwingConstants.RIGHT);
    }

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        JLabel l = (JLabel)super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        
        IPlugin plugin = (IPlugin)value;
        if (plugin instanceof FileElementPlugin) {
            l.setText(formatSize(((FileElementModel)plugin.getModel()).getSize()));
        } else if (plugin instanceof DevElementPlugin) {
            l.setText(formatSize(((DevModel)plugin.getModel()).getSize()));
        } else {
            l.setText("");
        }
        return l;
    }

    public static final String formatSize(Long sizeInBytes) {
        StringBuffer buffer = new StringBuffer();
        // Integer division truncates, so 2047 bytes gives 1 and 1023 bytes gives 0, while a null
        // size counts as 0.
        long size = (sizeInBytes == null ? 0 : sizeInBytes.longValue())/1024;
        // A non-null size under 1024 bytes, including 0 bytes, is shown as "1 KB", so only a null
        // size produces "0 KB".
        if ((sizeInBytes != null) && (size == 0))
            buffer.append("1");
        else {
            // Grouped in thousands, for example 1536 KB gives "1,536 KB" and 1025 KB gives
            // "1,025 KB"; sizes under 1000 KB have no separator.
            buffer.append(String.format(Locale.US, "%,d", size));
        }
        buffer.append(" KB");
        return buffer.toString();
    }
}
