/*
 * Sets a tree node's icon and text. The icon is looked up by plugin class and type. Runtime-root
 * or stateable plugins also get a color badge, blue when no state is known and otherwise the color
 * StateHelper maps the state to. Plugins without a type leave the label's current icon untouched.
 */
package com.bradetec.ma.gui.runtime;

import com.bradetec.ma.gui.util.ColorIcon;
import com.bradetec.ma.gui.util.ExtendedImageIcon;
import com.bradetec.ma.gui.util.ResourceManager;
import com.bradetec.ma.gui.util.StateHelper;
import com.bradetec.ma.plugin.AbstractGUIPlugin;
import com.bradetec.ma.plugin.AbstractPluginTreeCellRenderer;
import com.bradetec.ma.plugin.PluginAttributes;

import java.awt.Color;

import javax.swing.Icon;
import javax.swing.JLabel;

public class RuntimePluginTreeCellRenderer extends AbstractPluginTreeCellRenderer
{
	/**
	 * Updates the renderer
	 */
	public void updateRenderer(JLabel label, AbstractGUIPlugin plugin)
	{		
		Icon icon = null;
		PluginAttributes attribs = plugin.getAttributes();
		if (attribs.getType() != null)
		{
			icon = ResourceManager.getTypeIcon(plugin.getClass(), attribs.getType());
			if ( (attribs.isRuntimeRoot()) || attribs.isStateable() )
			{
				Color color = Color.blue;
				if (attribs.getState() != null)
				{
					color = StateHelper.componentStateToColor(attribs.getState());
				}				
				icon = new ExtendedImageIcon(new ColorIcon(color), icon);
			}
			label.setIcon(icon);
		}

		label.setText(plugin.getPluginName());
	}
}
