/*
 * Placeholder content pane that is itself a label, showing a message under the "logo" icon in
 * place of real content. It behaves as a pane that is always empty. Selection queries report
 * nothing selected, and refresh, insert and remove do nothing. The toolbar items, menu items and
 * default action are all null.
 */
package com.bradetec.ma.gui.table;

import com.bradetec.ma.gui.util.BasicAction;
import com.bradetec.ma.gui.util.ResourceManager;
import com.bradetec.ma.plugin.IPlugin;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

/**
 * MessageContentPane is a component that serves as a place holder that can display a
 * message when there is some sort of problem such as a container plugin not being valid.
 * 
 *
 */
public class MessageContentPane extends JLabel implements IContentPane
{
    private IPlugin         m_plugin;
    private String          m_message;

    public MessageContentPane(IPlugin plugin, String message)
    {
        m_plugin = plugin;
        m_message = message;
        initUI();
    }

    public IPlugin getPlugin()
    {
        return m_plugin;
    }

    public Object getSelectedItem()
    {
        return null;
    }

    public Object[] getSelectedItems()
    {
        // Empty arrays rather than null, so a caller can loop over the result directly.
        return new Object[0];
    }

    public int[] getSelectedIndices()
    {
        return new int[0];
    }

    public Object getSelected( int index )
    {
        return null;
    }

    public int getSelectedCount()
    {
        return 0;
    }

    public void refresh()
    {
        
    }

    public void insert( Object obj )
    {
        
    }

    public void remove( Object obj )
    {
        
    }

	public JComponent getComponent() 
	{
		return this;
	}

    public AbstractButton[] getToolbarItems()
    {
        return null;
    }
    
    public JComponent[] getMenuItems(int menuType)
    {
        return null;
    }

	/* (non-Javadoc)
	 * @see com.bradetec.ma.gui.util.IActionProvider#getDefaultAction()
	 */
	public BasicAction getDefaultAction()
	{
		return null;
	}
    
    /**
     * Called from the constructor after m_message is set, so the text shown is the message passed
     * in.
     */
    protected void initUI()
    {
        setLayout( new BorderLayout());
        // A label is not opaque by default, so without this the white background would not be
        // painted.
        setOpaque(true);
        this.setBackground(Color.white);
        this.setHorizontalAlignment( SwingConstants.CENTER );
        // Text is centred below the icon, in a bold version of the label's current font.
        this.setVerticalTextPosition( SwingConstants.BOTTOM);
        this.setHorizontalTextPosition( SwingConstants.CENTER);
        this.setFont(this.getFont().deriveFont( Font.BOLD ));
        this.setIcon( ResourceManager.getIcon( getClass(), "logo" ));
        this.setText( m_message );        
    }
}
