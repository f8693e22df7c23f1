/*
 * Shows a plugin's creation time in a table cell, treating the cell value itself as the IPlugin
 * rather than looking up the table's row model. File element and development element plugins read
 * the time from their own model types, and any other plugin gets an empty cell.
 */
package com.bradetec.ma.gui.table;

import com.bradetec.ma.gui.dev.DevElementPlugin;
import com.bradetec.ma.gui.dev.DevModel;
import com.bradetec.ma.gui.file.FileElementModel;
import com.bradetec.ma.gui.file.FileElementPlugin;
import com.bradetec.ma.gui.util.ExtendedJTable;
import com.bradetec.ma.plugin.IPlugin;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;

public class PluginCreatedTableCellRenderer extends ExtendedJTable.ExtendedTableCellRenderer {
    public PluginCreatedTableCellRenderer() {
        super();
    }

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        JLabel l = (JLabel)super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

        IPlugin plugin = (IPlugin)value;
        if (plugin instanceof FileElementPlugin) {
            l.setText(((FileElementModel)plugin.getModel()).getCreationTime());
        } else if (plugin instanceof DevElementPlugin) {
            l.setText(((DevModel)plugin.getModel()).getCreationTime());
        } else {
            // Cleared here so that other plugin kinds never keep the text the superclass derived
            // from the value.
            l.setText("");
        }
        return l;
    }
}
