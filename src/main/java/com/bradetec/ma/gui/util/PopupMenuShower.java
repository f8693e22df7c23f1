package com.bradetec.ma.gui.util;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;

/**
 * Shows the popup on the platform's popup trigger. As an ActionListener it also opens the same
 * popup just below the component that fired the action.
 */
public class PopupMenuShower extends MouseAdapter implements ActionListener
{
	private JTree 	m_tree;
	private JTable 	m_table;
	private JPopupMenu 	m_popup;

	public PopupMenuShower(final JPopupMenu popup)
	{
		this((JTable)null, popup);
	}
	public PopupMenuShower(final JTable table, final JPopupMenu popup)
	{
		m_table = table;
		m_popup = popup;

		// The table's parent must be a JViewport or null. Listening on the viewport catches clicks
		// in the empty area below the last row. The tree constructor registers no listener, so the
		// caller must add this instance to the tree.
		JViewport vp = (table != null) ? (JViewport)table.getParent() : null;
		if(vp != null)
			vp.addMouseListener(this);
	}

	public PopupMenuShower(final JTree tree, final JPopupMenu menu)
	{
		m_tree = tree;
		m_popup = menu;
	}

	protected void showMenuIfPopupTrigger(final MouseEvent mouseEvent)
	{
		// Both mousePressed and mouseReleased come here because platforms differ on which of the
		// two is the popup trigger.
		if(m_popup != null && m_popup.isPopupTrigger(mouseEvent))
		{
			// With fewer than two rows selected, a right click first selects the row under the
			// pointer. A multi-row selection is kept so the menu acts on all of it.
			if(m_table != null && m_table.getSelectedRowCount() < 2)
			{
				Point pt = new Point(mouseEvent.getX(), mouseEvent.getY());
				int rcNum = m_table.rowAtPoint(pt);
				// A click outside any row gives -1 and leaves the selection unchanged.
				if(rcNum >= 0)
				{
					m_table.setRowSelectionInterval(rcNum, rcNum);
				}
			} else
			if(m_tree != null && m_tree.getSelectionCount() < 2)
			{
				int rcNum = m_tree.getRowForLocation(mouseEvent.getX(), mouseEvent.getY());
				if(rcNum >= 0)
				{
					m_tree.setSelectionRow(rcNum);
				}
			}
			// An empty menu is never shown.
			if(m_popup.getComponentCount() > 0)
			{
				Point pt = ensurePopupFullyOnScreen(mouseEvent);
				m_popup.show(mouseEvent.getComponent(), pt.x, pt.y);
			}
		}
	}
	/* The popup might go off the bottom or right of the screen otherwise.  This will
	   move the popup up or left so it's fully onscreen.  Returns the point, relative
	   to the event's component, at which to show the popup.
	*/
	protected Point ensurePopupFullyOnScreen(MouseEvent evt)
	{
		Component c = evt.getComponent();

	    Dimension sSize = c.getToolkit().getScreenSize();
	    Dimension mySize = m_popup.getSize();
	    Point thePt = new Point(evt.getX(), evt.getY());
		SwingUtilities.convertPointToScreen(thePt, c);

		// Example: screen height 1080, popup height 200, click at screen y 950. Since 950 + 200 >
		// 1080, the popup opens at y 750 so its bottom edge sits at the click.
		if(thePt.y + mySize.height > sSize.height) // bottom of screen
		{
			thePt.y -= mySize.height; // shift up
		}
		if(thePt.x + mySize.width > sSize.width) // right of screen
		{
			thePt.x -= mySize.width; // shift left
		}
		SwingUtilities.convertPointFromScreen(thePt, c);
		return thePt;
	}

	/**
	 * Invoked when a mouse button has been pressed on a component.
	 *
	 * @param $e a MouseEvent object
	 */
	public void mousePressed(MouseEvent $e)
	{
		showMenuIfPopupTrigger($e);
	}

	/**
	 * Invoked when a mouse button has been released on a component.
	 *
	 * @param $e a MouseEvent object
	 */
	public void mouseReleased(MouseEvent $e)
	{
		showMenuIfPopupTrigger($e);
	}


	////////////////////////////////////////////////////////////////
	//	ActionListener
	////////////////////////////////////////////////////////////////
	/**
	 * Invoked when an action occurs.
	 *
	 * @param $e an ActionEvent object
	 */
	public void actionPerformed(ActionEvent $e)
	{
		Component source = (Component) $e.getSource();
		// This synthetic event only carries the source and a point. It puts the popup at x 0 and
		// the last pixel row of the source, so the menu drops down below it.
		MouseEvent popupEvent = new MouseEvent(source, // source
		 	0,     // ID
			0,     // when
			0,     // modifiers
			0,     // x
			source.getHeight() -1, //y
			0,     // clickCount
			true); // popupTrigger
		if(m_popup.getComponentCount() > 0)
		{
			Point pt = ensurePopupFullyOnScreen(popupEvent);
			m_popup.show(source, pt.x, pt.y);
		}
	}

	public void setPopupMenu(JPopupMenu menu)
	{
		m_popup = menu;
	}
	public JPopupMenu getPopupMenu()
	{
		return m_popup;
	}
	public JTree getTree()
	{
		return m_tree;
	}
	public JTable getTable()
	{
		return m_table;
	}
}
