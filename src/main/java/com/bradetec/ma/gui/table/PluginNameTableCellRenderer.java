package com.bradetec.ma.gui.table;

import com.bradetec.ma.gui.dev.AbstractDevPlugin;
import com.bradetec.ma.gui.dev.DevModel;
import com.bradetec.ma.gui.util.ColorIcon;
import com.bradetec.ma.gui.util.ExtendedImageIcon;
import com.bradetec.ma.gui.util.ExtendedJTable;
import com.bradetec.ma.gui.util.ResourceManager;
import com.bradetec.ma.gui.util.StateHelper;
import com.bradetec.ma.plugin.IConfigPlugin;
import com.bradetec.ma.plugin.IPlugin;
import com.bradetec.ma.plugin.PluginAttributes;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.UIManager;

public class PluginNameTableCellRenderer extends ExtendedJTable.ExtendedTableCellRenderer
{
    protected Font m_plainFont = null;
    protected Font m_italicFont = null;

	/**
	 * Returns the table cell renderer component.
	 * 
	 * @param table the JTable
	 * @param value the value to assign to the cell at <code>[row, column]</code>
	 * @param isSelected true if cell is selected
	 * @param hasFocus true if cell has focus
	 * @param row the row of the cell to render
	 * @param column the column of the cell to render
	 * @return the default table cell renderer
	 */
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
	{
		JLabel l = (JLabel)super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		Icon icon = null;

		// The icon and font are set only for ModelListTableModel rows, so other models keep what
		// the parent renderer set.
		if (table.getModel() instanceof ModelListTableModel)
		{
			Object oValue = ((ModelListTableModel)table.getModel()).getRowModel(row);
	
			// get the type name from the IPlugin
			if (oValue instanceof IPlugin)
			{
				IPlugin plugin = (IPlugin)oValue;
				PluginAttributes pa = plugin.getAttributes();
				String type = pa.getType();
	
                // Set the appropriate icon for this row.
                // If the plugin is a type of Development plugin use its model's type icon.
				if (plugin instanceof AbstractDevPlugin)	{
                    
					icon = ((DevModel)plugin.getModel()).getTypeIcon();

				}	else	{
                    // use the icon for its type.
					if (type != null) {
				    	icon = ResourceManager.getTypeIcon(plugin.getClass(), type);
				    }
                    // No type, so fall back to the closed folder icon.
                    else  {
                        icon = UIManager.getIcon("Tree.closedIcon");
                    }
				}
	
				// if runtime container, start building composite icon
				if (pa.isRuntimeRoot() || pa.isStateable())	{
					// Create a color-coded icon reflecting the device state.
					Color stateColor = Color.blue;	// this is default color if the state
													// is not defined.
					if (pa.getState() != null)	{
						stateColor = StateHelper.componentStateToColor(pa.getState());
					}

					icon = new ExtendedImageIcon(new ColorIcon(stateColor), icon);
				}
				l.setIcon(icon);

                // Set the Font to bold italics if the plugin is
                // an IConfigPlugin and it is a TemplatePrototype.
                if (plugin instanceof IConfigPlugin)    {
                    IConfigPlugin configPlugin = (IConfigPlugin)plugin;
                    // A font is set on every config plugin row because the renderer label is
                    // reused across rows, so a font left from a template row would otherwise carry
                    // over.
                    l.setFont(configPlugin.isTemplatePrototype() ? getItalicFont()
                                                                 : getPlainFont());
                }
			}
		}

		return(l);
	}

    /**
     * The derived fonts are cached on first use, taken from the renderer font at that time.
     */
    private Font getPlainFont() {
        if (m_plainFont == null)    {
            m_plainFont = getFont().deriveFont(Font.PLAIN);
        }

        return m_plainFont;
    }

    private Font getItalicFont() {
        if (m_italicFont == null)   {
            m_italicFont = getFont().deriveFont(Font.BOLD | Font.ITALIC);
        }

        return m_italicFont;
    }
}
