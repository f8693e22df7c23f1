/*
 * Renders a config element's text cell in bold italics when the element is a template (prototype),
 * and in a plain font otherwise. It adds an HTML tooltip with the type hint, the name read from
 * the given path, the configuration, whether the element is a template, and the template it is
 * linked to. Each renderer derives its two fonts once and keeps them.
 */
package com.bradetec.ma.gui.table;

import com.bradetec.ma.gui.util.ExtendedJTable;
import com.bradetec.ma.plugin.ConfigBeanModel;
import com.bradetec.mx.config.IConfigElement;
import com.bradetec.mx.config.IConfigPath;
import com.bradetec.mx.config.IConfigPrototype;

import java.awt.Component;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JTable;

public class ConfigElementTableCellRenderer extends ExtendedJTable.ExtendedTableCellRenderer
{
	protected Font m_plainFont;
	protected Font m_italicFont;
	protected String m_typeTip;
	protected IConfigPath m_namePath;
	
	public ConfigElementTableCellRenderer(IConfigPath namePath)
	{
		this( null, namePath );
	}

		
	public ConfigElementTableCellRenderer( String typeTip, IConfigPath namePath )
	{
		setHorizontalAlignment( JLabel.LEFT );
		m_typeTip = typeTip;
		m_namePath = namePath;
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) 
	{
		//first set the text and colors
		Component result = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

		// The row model is looked up by row index and unwrapped from a ConfigBeanModel to its
		// data. Tables without a ModelListTableModel, and rows that are not config elements, get
		// no tooltip.
		if( table.getModel() instanceof ModelListTableModel )
		{
			Object rowModel = ((ModelListTableModel)table.getModel()).getRowModel(row);
			if( rowModel instanceof ConfigBeanModel )
				rowModel = ((ConfigBeanModel)rowModel).getData();
				
			if( rowModel instanceof IConfigElement )
			{
		 		IConfigElement element = (IConfigElement)rowModel;
				
				String elementName = null;
				if( m_namePath != null )
					elementName = (String)element.getAttribute( m_namePath );
				
				// templates are shown in bold italics
				if( element instanceof IConfigPrototype )
				{
					// The font is derived once, from the first component rendered, and is then
					// reused for all later cells, even if the table's font changes.
					if( m_italicFont == null )
						m_italicFont = result.getFont().deriveFont( Font.BOLD | Font.ITALIC );
					
					result.setFont( m_italicFont );
				}
				else
				{
					if( m_plainFont == null )
						m_plainFont = result.getFont().deriveFont( Font.PLAIN );

					result.setFont( m_plainFont );
				}
				
				setToolTipText( buildToolTipText(element, elementName) );
			}
			else
			{
				setToolTipText( null );
			}
		}
		else
			setToolTipText( null );
			
		// The cell value is cast to String, so this column must hold strings or null.
		setText( (String)value );
		return this;
	}
	
	/**
	 * For the type hint "Server", the name "s1", and a prototype named "cfg/x_Default", the result
	 * is "<html>Type: Server<br>Name: s1<br>Configuration: cfg<br>Template: yes</html>". A null
	 * hint or name leaves its line out.
	 */
	private String buildToolTipText( IConfigElement element, String elementName )
	{
		StringBuffer tip = new StringBuffer( );
		tip.append( "<html>" );
		
		if( m_typeTip != null )
		{
			tip.append( "Type: " + m_typeTip ).append( "<br>" );
		}
		
		if ( elementName != null )
		{
				tip.append( "Name: " + elementName ).append( "<br>" );
		}
		
		String configuration = element.getName();
		if( configuration.endsWith( "_Default"  ) )
			configuration = configuration.substring( 0,configuration.lastIndexOf( '/') );
				
		tip.append( "Configuration: " + configuration );

		if( element instanceof IConfigPrototype )
		{
			tip.append( "<br>" ).append( "Template: yes" );
		}

		// Adds a line with the name of the linked template, after the template flag.
		if( element.isPrototypeInstance() )
		{
			tip.append( "<br>" );
			tip.append( "Linked to template: " );
			tip.append( element.getPrototype().getName() );
		}
		tip.append( "</html>" );
		
		return tip.toString();
	}
}
