/*
 * Supplies the column layout of a plugin content table that lists what a configuration folder
 * holds. getColumns returns five ObjectColumns, each pairing a model index, a header, a width and
 * a renderer named for the value it shows.
 */
package com.bradetec.ma.gui.config;

import com.bradetec.ma.gui.table.ObjectColumn;
import com.bradetec.ma.gui.table.PluginContentPane;
import com.bradetec.ma.gui.table.PluginModifiedTableCellRenderer;
import com.bradetec.ma.gui.table.PluginNameTableCellRenderer;
import com.bradetec.ma.gui.table.PluginSizeTableCellRenderer;
import com.bradetec.ma.gui.table.PluginTypeTableCellRenderer;
import com.bradetec.ma.gui.table.PluginVersionTableCellRenderer;
import com.bradetec.ma.plugin.IPlugin;

import javax.swing.table.TableColumn;

/**
 * Table of the configurations, files and folders held by a configuration folder.
 */
public class ConfigFolderContentPane extends PluginContentPane
{
    /**
     * The folder plugin goes straight to the superclass and is not kept here.
     */
    public ConfigFolderContentPane(IPlugin plugin)
    {
        super(plugin);
    }

    /**
     * Size and date apply to files only; other rows leave them empty.
     */
    public TableColumn[] getColumns()
    {
        // Each call builds new columns and renderers; the indexes 0 to 4 follow the header order.
        return new TableColumn[]
        {
            new ObjectColumn(0, "Name", 40, new PluginNameTableCellRenderer()),
            new ObjectColumn(1, "Type", 30, new PluginTypeTableCellRenderer()),
            new ObjectColumn(2, "Version", 15, new PluginVersionTableCellRenderer()),
            new ObjectColumn(3, "Size", 15, new PluginSizeTableCellRenderer()),
            new ObjectColumn(4, "Date Modified", 25, new PluginModifiedTableCellRenderer())
        };
    }
}
