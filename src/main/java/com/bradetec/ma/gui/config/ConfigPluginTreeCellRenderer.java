/*
 * Renders a plugin tree node as a label. The icon is chosen from the plugin class and attribute
 * type, template prototypes are highlighted, and the plugin name becomes the text.
 */
package com.bradetec.ma.gui.config;

import com.bradetec.ma.gui.util.ResourceManager;
import com.bradetec.ma.plugin.AbstractGUIPlugin;
import com.bradetec.ma.plugin.AbstractPluginTreeCellRenderer;
import com.bradetec.ma.plugin.IConfigPlugin;
import com.bradetec.ma.plugin.IPlugin;
import com.bradetec.ma.plugin.PluginAttributes;

import javax.swing.JLabel;

public class ConfigPluginTreeCellRenderer extends AbstractPluginTreeCellRenderer {
	
	public void updateRenderer(JLabel renderer, AbstractGUIPlugin node) {
		
		IPlugin plugin = node;
        
        PluginAttributes attributes = plugin.getAttributes();
		
		// With no attributes or no type, the icon is left unchanged.
		if (attributes != null && attributes.getType() != null) {
			renderer.setIcon(ResourceManager.getTypeIcon(plugin.getClass(), attributes.getType()));
		}
		
		highlight(plugin instanceof IConfigPlugin ? ((IConfigPlugin)plugin).isTemplatePrototype() : false);
		renderer.setText(plugin.getPluginName());
	}
}
