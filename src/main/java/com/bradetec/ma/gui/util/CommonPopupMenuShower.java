package com.bradetec.ma.gui.util;

import com.bradetec.ma.gui.MgmtConsole;
import com.bradetec.ma.gui.table.IContentPane;
import com.bradetec.ma.gui.table.ModelListTableModel;
import com.bradetec.ma.plugin.IPlugin;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.JViewport;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import modelobjects.util.swing.PopupMenuShower;

/**
 * Base for popup handlers on a table or tree: each subclass supplies the items, and this class
 * picks the selection the items act on before the menu is shown.
 */
public abstract class CommonPopupMenuShower extends PopupMenuShower 
{

	/**
	 * Constructor for CommonPopupMenuShower.
	 * @param table
	 * @param popupMenu
	 */
	public CommonPopupMenuShower(JTable table, JPopupMenu popupMenu)
	{
		super(table, popupMenu);
	}

	/**
	 * Constructor for CommonPopupMenuShower.
	 * @param tree
	 * @param popupMenu
	 */
	public CommonPopupMenuShower(JTree tree, JPopupMenu popupMenu)
	{
		super(tree, popupMenu);
	}

	/*
	 * builds and shows the popup menu when the mouse event is a popup trigger
	 */
	protected void showMenuIfPopupTrigger(MouseEvent evt)
	{
		final Component component = evt.getComponent();
		final JPopupMenu menu = getPopupMenu();
		if (menu == null)
			return;
			
		// a click on the viewport of the table (outside its rows) clears the table selection
		if (evt.getComponent() instanceof JViewport &&
			((JViewport)component).getView() == getTable())
		{
			getTable().clearSelection(); 
		}
		
		if (evt.isPopupTrigger())
		{
			// show a wait cursor while the menu is built
			final JWaitCursor waitCursor = new JWaitCursor(MgmtConsole.getMgmtConsole());
			try
			{
				List items = null;
				// The one menu instance is reused, so entries from the last popup are cleared
				// before the new set is added.
				menu.removeAll();
				
				if (component instanceof JTree)
				{
					final JTree tree = (JTree)component;
					final int row = tree.getRowForLocation(evt.getX(), evt.getY());
					
					// With no selection, or with a single selection elsewhere, the clicked row
					// becomes the selection; a multiple selection is kept so the menu acts on all
					// of it.
					if(tree.getSelectionCount() == 0 && row >= 0)
					{
						tree.setSelectionRow(row);
					}
					else if(tree.getSelectionCount() == 1 && row >= 0)
					{
						if(!tree.isRowSelected(row))
						{
							tree.setSelectionRow(row);
						}
					}

					// getRowForLocation returns -1 off a row, and isRowSelected(-1) is false, so a
					// click on empty tree space shows no menu.
					if (!tree.isRowSelected(row))
					{
						// dont do anything for single click if 
						//  the click didnt land on a row
						return;
					}

					items = getMenuItems();
				}
				else if (component instanceof JViewport)
				{
					// if the viewport is the primary table viewport, then show the
					//  parent menu items, else do not do anything - this implies 
					//  the click occurred on a table's row header
					JViewport viewport = (JViewport)component;										
					if (viewport.getView() == getTable())
					{
						items = getParentMenuItems();
					}
				}
				else if (component instanceof JTable)
				{
					final JTable table = (JTable)component;
					Point clicked = new Point(evt.getX(), evt.getY());
					final int clickRow = table.rowAtPoint(evt.getPoint());
			
					// ensure that the right click highlights the cell that was right clicked
					if (clickRow >= 0)
					{
						// Right-clicking inside an existing multi-row selection keeps that
						// selection; any other row replaces it.
						if (!table.isRowSelected(clickRow)) 
							table.setRowSelectionInterval(clickRow, clickRow);
						items = getMenuItems();				
					}
				}
		
				// if there are menu items, display them
				if (items == null)
					return;
		
				// add menu items
				for (int i = 0; i < items.size(); i++)
				{
					addMenuComponent(menu, (JComponent)items.get(i));
				}

				// Every item may have been hidden by canDisplay, or only separators offered,
				// leaving nothing to show.
				if (menu.getComponentCount() > 0)
				{
					menu.show(evt.getComponent(), evt.getX(), evt.getY());
					// Runs after show because the popup has a size and position only once it is
					// shown.
					ensurePopupFullyOnScreen(evt);
				}
			}
			finally
			{
				// Releases the cursor on every path, including the early returns above.
				waitCursor.release();
			}
		}
	}

	/**
	 * @param menu
	 * @param menuComponent
	 */
	protected void addMenuComponent(JPopupMenu menu, JComponent menuComponent)
	{
		if (menuComponent instanceof JMenuItem)
		{
			Action action = ((JMenuItem)menuComponent).getAction();
			if (action instanceof BasicAction)
			{
				BasicAction basicAction = (BasicAction)action;
				// An action that reports it cannot display is left out of the menu entirely.
				if (!basicAction.canDisplay())
					return;
			}
		}
		else if (menuComponent instanceof JSeparator)
		{
			addSeparator(menu, (JSeparator)menuComponent);
			return;
		}
		menu.add(menuComponent);
	}

	/**
	 * adds a menu separator, but only if other menu items exist, and if the last added
	 * component is not a separator
	 * @param menu
	 * @param separator
	 */
	public static void addSeparator(JPopupMenu menu, JSeparator separator)
	{
		if (menu == null)
			return;
		// A separator is never added first or twice in a row; a trailing one can still remain if
		// nothing follows it.
		if (menu.getComponentCount() <= 0)
			return;
		if (menu.getComponent(menu.getComponentCount() - 1) instanceof JSeparator)
			return;
		menu.add(separator);
	}

	/**
	 * gets the menu items to display with the popup menu
	 * @return List
	 */
	protected abstract List getMenuItems();

	/**
	 * returns parent menu items
	 */
	protected List getParentMenuItems()
	{
		// Returning null means a click on the table's blank area shows no menu.
		return null;
	}

	/*
	 * @see java.awt.event.MouseListener#mouseClicked(java.awt.event.MouseEvent)
	 */
	public void mouseClicked(MouseEvent e)
	{
		Component c = e.getComponent();

		if (e.getClickCount() == 2)
		{
			if(e.getSource() == getTree())
			{
				final JTree tree = (JTree) e.getSource();
				TreePath pathClosest = tree.getClosestPathForLocation(e.getX(), e.getY());
				TreePath pathInTree = tree.getSelectionPath();
				// The double-click must land on the selected node; a double-click beside a row may
				// resolve to a different path and is ignored.
				if (!pathClosest.equals(pathInTree))
					return;
				
				DefaultMutableTreeNode node = 
					(DefaultMutableTreeNode) tree.getSelectionPath().getLastPathComponent();
				// Only leaf nodes holding an IPlugin open the property sheet.
				if(node.isLeaf() && node.getUserObject() instanceof IPlugin)
				{
					displayPropSheet( ((IPlugin)node.getUserObject()).getDefaultAction() );
				}
			}
			else if (e.getSource() == getTable() &&
					 getTable() instanceof JRowTable &&
					 getTable().getSelectedRowCount() == 1)
			{
				final JRowTable table = (JRowTable)e.getSource();
				if (((ModelListTableModel)table.getModel()).getRowModel(table.getSelectedRow()) != null)
				{
					// Walks up the containers from the table to the first IContentPane, which
					// supplies the default action.
					Container con = getTable();
					while (con != null)
					{
						if (con instanceof IContentPane)
						{
							displayPropSheet(((IContentPane)con).getDefaultAction());
							break;
						}
						con = con.getParent();
					}
				}
			}
		}
	}

	/**
	 * display the prop sheet
	 */
	protected void displayPropSheet(BasicAction action)
	{
		Helper.logDebugMessage("displayPropSheet : " + action);

		if (action == null)
			return;
			
		// The tree is the event source when present, otherwise the table.
		Component c = getTree() != null ? (Component)getTree() : (Component)getTable();
		action.actionPerformed(
			new ActionEvent(c, 0, action.getActionCommand()));
	}
}
