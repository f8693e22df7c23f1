/*
 * Renders a config bean cell as its formatted name, with an icon for its type. The icon comes from
 * the plugin factory that matches the bean's type and version. Identity-only beans get that icon
 * with a lock overlaid. The overlaid icons are cached in a static map, so every renderer instance
 * shares them.
 */
package com.bradetec.ma.gui.table;

import com.bradetec.ma.gui.util.ExtendedJTable;
import com.bradetec.ma.gui.util.ImageOverlayIcon;
import com.bradetec.ma.gui.util.ResourceManager;
import com.bradetec.ma.plugin.IConfigPluginFactory;
import com.bradetec.ma.plugin.IPlugin;
import com.bradetec.mx.config.IConfigBean;
import com.bradetec.mx.config.IdentityOnlyConfigBean;

import java.awt.Component;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTable;

public class ConfigBeanTableCellRenderer extends ExtendedJTable.ExtendedTableCellRenderer
{
	protected IPlugin m_plugin;
	protected static Map typeVsOverLayIconMap = new HashMap();
 	
	public ConfigBeanTableCellRenderer( IPlugin plugin )
	{
		setHorizontalAlignment( JLabel.LEFT );
		m_plugin = plugin;
	}
	
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) 
	{
		//first set the text and colors
		Component result = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

		// For unidentifiable beans, only the name is taken from toString, and type and version
		// stay null. For values that are not beans, the name also stays empty. In both cases the
		// factory lookup below runs with a null type and version.
		String type = null;
		String version = null;
		String name = "";
		
		if( (value instanceof IConfigBean) &&
			(IdentityOnlyConfigBean.isUnidentifiable( (IConfigBean)value ) ))	    
		{
			name = value.toString();
		}
		else
		if( value instanceof IConfigBean )
		{
			IConfigBean bean = (IConfigBean)value;
			type = bean.getConfigType().getName();
			version = bean.getConfigType().getVersion();
			name = bean.getName();
		}
		
		// Cuts off everything from the last slash onward: "a/b/c_Default" has its last '/' at
		// index 3, so it becomes "a/b".
		if( name.endsWith( "_Default"  ) )
			name = name.substring( 0,name.lastIndexOf( '/') );
		
		IConfigPluginFactory configPlugin = m_plugin.getPluginContext().getConfigContext().getPluginFactory( type, version, null );

		// An identity-only bean that is unidentifiable, or that has no factory, gets the lock over
		// this class's unknown-type icon. One with a factory gets the lock over that factory's
		// type icon. Any other bean gets the plain type icon, from the factory class if there is
		// one, else from this class.
		if( value instanceof IdentityOnlyConfigBean )
		{
			if( IdentityOnlyConfigBean.isUnidentifiable((IConfigBean)value) ||
				(configPlugin == null) )
				setIcon( getNoPermsIconFor( getClass(), null ) );
			else
			if( configPlugin != null )
				setIcon( getNoPermsIconFor( configPlugin.getClass(), type ) );
		}				
		else
		if( configPlugin != null )
			setIcon( ResourceManager.getTypeIcon( configPlugin.getClass(), type ) );
		else
			setIcon( ResourceManager.getTypeIcon( getClass(), null ) );


		String displayPath = DSToViewPathStringTableColumn.formatPath(name);
		setText( displayPath  );
		setToolTipText( result, table, displayPath, column );
		return result;
	}
	
	/**
	 * The cache key is the node name alone, with null mapped to "unknown.Type". The Class argument
	 * only matters the first time a name is seen; later calls for that name reuse the icon built
	 * then.
	 */
	protected static Icon getNoPermsIconFor( Class cls, String nodeName )
	{
	    String key = nodeName == null ? "unknown.Type" : nodeName;
		Icon icon = (Icon)typeVsOverLayIconMap.get(key);
		if( icon != null )
		
			return icon;
		
		Icon lockIcon = ResourceManager.getIcon( cls, "lock3" );
		Icon baseIcon = ResourceManager.getTypeIcon( cls,  nodeName );
		ImageOverlayIcon overlay = new ImageOverlayIcon( baseIcon, lockIcon );
			
		typeVsOverLayIconMap.put( key, overlay );
		return overlay;
	}
	
}
