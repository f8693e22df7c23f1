/*
 * Renders each cell of a plugin tree. The default label is configured first. Selection colours
 * then follow whether the tree has focus. Plugin nodes get folder icons plus subclass-specific
 * text and icons through updateRenderer, while any other node shows a loading placeholder. A gray
 * level is reset at the start of every call, raised for the node held by a pending cut, and
 * applied whenever the icon is read.
 */
package com.bradetec.ma.plugin;

import com.bradetec.ma.gui.MgmtConsole;
import com.bradetec.ma.gui.util.Helper;

import java.awt.Component;
import java.awt.Font;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.tree.DefaultTreeCellRenderer;

public abstract class AbstractPluginTreeCellRenderer extends DefaultTreeCellRenderer
{
	public Component getTreeCellRendererComponent ( JTree _tree, 
	                                                Object _node, 
	                                                boolean _selected, 
	                                                boolean _expanded, 
	                                                boolean _leaf, 
													int _row, 
													boolean _hasFocus 
												  ) 
	{

		super.getTreeCellRendererComponent( _tree, _node, _selected, _expanded, _leaf, _row, _hasFocus ) ;

        // The same renderer instance paints every cell, so the gray level left by the previous
        // cell must be cleared before this one is drawn.
        setGrayIcon( 0 ) ;
        
        if( highlightFont == null )
        {
            //our own defined font extended from the tree font
            highlightFont = _tree.getFont().deriveFont(Font.ITALIC + Font.BOLD);
        }

        //for a tree, the model is not disabled
        //only the selection background, so highlight the selection color for a disabled tree    
        if ( !_tree.isFocusOwner() )
        {
            setBackgroundSelectionColor( UIManager.getColor("ComboBox.disabledBackground") );
            // Without focus, the selected cell gets a muted background and the ordinary text
            // colour, so it does not look actively selected.
            setForeground(getTextNonSelectionColor());
        }
        else
        {
            setBackgroundSelectionColor( UIManager.getColor("Tree.selectionBackground") );
        }
        
        //set the font
        setFont( _tree.getFont() );

        if ( _node instanceof AbstractGUIPlugin )
        {
            setIcon(UIManager.getIcon(_expanded ? "Tree.openIcon" : "Tree.closedIcon"));

            updateRenderer( this, (AbstractGUIPlugin) _node );

            //check clipboard for a cut (action 0) of this node
            if( MgmtConsole.getMgmtConsole().getClipboardAction() == MgmtConsole.CLIP_ACTION_CUT )
            {
                Object cutObj = MgmtConsole.getMgmtConsole().getClipboardObject();
                if( cutObj != null )
                {
                    if( cutObj.equals( _node ) )
                    {
                        // Only the node equal to the clipboard object of a pending cut is drawn
                        // faded.
                        setGrayIcon( 40 );
                    }
                }
            }
        }
        else
		{
			setIcon(null) ;
			setText( "Loading..." ) ;
		}
    
        return this ;
    }
    
    public void highlight(boolean highlight)
    {
        if( highlight )
        {
            // Passing false does nothing here; the next render call restores the tree font anyway.
            setFont( highlightFont );
        }
    }
    
    //---------------------------------------------------------------
    //Render the node for the given plugin

    public abstract void updateRenderer( JLabel renderer, AbstractGUIPlugin entity );

    //---------------------------------------------------------------
    // Sets the gray level applied to the icon; 0 leaves it unchanged.
    
    public void setGrayIcon( int grayLevel )
    {
        m_gray = grayLevel ;
    }
    
    public Icon getIcon() 
    {   
        Icon icon = super.getIcon() ;
        // A level of zero, as set at the start of each render, returns the icon unchanged; any
        // positive level passes it to Helper.createDisabledIcon on every read.
        if (m_gray > 0)
        {
            icon = Helper.createDisabledIcon( icon, m_gray ) ;
        }    
        return icon ;
    }

    private int m_gray = 0;

    private Font highlightFont = null;
}
