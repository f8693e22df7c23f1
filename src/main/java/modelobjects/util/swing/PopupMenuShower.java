package modelobjects.util.swing;

import java.awt.Component;
import java.awt.Container;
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
 * 
 *  PopupMenuShower will pop up a menu on the JTree or JTable in response to an action
 *
 */
public class PopupMenuShower extends MouseAdapter implements ActionListener {
	private JTree tree;
	private JTable table;
	private JPopupMenu popup;

	/**
	 * Shows a popup menu without a table or tree
	 * @param menu - the popup menu to show
	 */
	public PopupMenuShower(JPopupMenu menu) {
		this((JTable) null, menu);
	}

	/**
	 * Shows a popup menu on a table if a new row is selected in a table when it is clicked on
	 * @param t - table that fires and catches events for actions from the popupmenu
	 * @param p - the popup menu to show
	 */
	public PopupMenuShower(JTable t, JPopupMenu p) {
		table = t;
		popup = p;
		// need to listen on enclosing viewport so that empty space also activates
		Container port = table != null ? table.getParent() : null;
		if (port != null && port instanceof JViewport) {
			((JViewport)port).addMouseListener(this);
		}
	}

	/**
	 * Shows a popup menu on a tree if a new row is selected in a tree when it is clicked on
	 * @param t - tree that fires and catches events for actions from the popupmenu
	 * @param p - the popup menu to show
	 */
	public PopupMenuShower(JTree t, JPopupMenu p) {
		tree = t;
		popup = p;
	}

	/** Shows the popup menu when the mouse event is a popup trigger **/
	protected void showMenuIfPopupTrigger(MouseEvent e) {
		if (popup != null && popup.isPopupTrigger(e)) {
			// With zero or one row selected, the clicked row becomes the selection first. A
			// multi-row selection is kept, so the menu acts on all of it.
			if (table != null && table.getSelectedRowCount() < 2) {
				int row = table.rowAtPoint(new Point(e.getX(), e.getY()));
				if (row >= 0) {
                    table.setRowSelectionInterval(row, row);
                }
			} else if (tree != null && tree.getSelectionCount() < 2) {
				int row = tree.getRowForLocation(e.getX(), e.getY());
				if (row >= 0) {
                    tree.setSelectionRow(row);
                }
			}
			// An empty popup is never shown.
			if (popup.getComponentCount() > 0) {
				popup.show(e.getComponent(), e.getX(), e.getY());
				ensurePopupFullyOnScreen(e);
			}
		}
	}

	/**
	 * Moves the popup menu back onto the screen if it extends past the screen edges
	 * @param e - event that activates the show of a popup menu
	 */
	protected void ensurePopupFullyOnScreen(MouseEvent e) {
		Component c = e.getComponent();
		Dimension scrDim = c.getToolkit().getScreenSize();
		Dimension popDim = popup.getSize();
		Point mouse = new Point(e.getX(), e.getY());
		SwingUtilities.convertPointToScreen(mouse, c);
		boolean okay = true;
		// Overflowing popups flip above or left of the cursor. For example, a 200-high popup
		// clicked at screen y 900 on a 1000-high screen shows at y 700.
		if (mouse.y + popDim.height > scrDim.height) {
			mouse.y -= popDim.height;
			okay = false;
		}
		if (mouse.x + popDim.width > scrDim.width) {
			mouse.x -= popDim.width;
			okay = false;
		}
		if (!okay) {
			SwingUtilities.convertPointFromScreen(mouse, c);
			if (popup.getComponentCount() > 0) {
				popup.show(e.getComponent(), mouse.x, mouse.y);
			}
		}
	}

	/** Calls the method to test for and display a popup menu **/
	public void mousePressed(MouseEvent e) {
		showMenuIfPopupTrigger(e);
	}

	/** Calls the method to test for and display a popup menu **/	
	public void mouseReleased(MouseEvent e) {
		showMenuIfPopupTrigger(e);
	}

	/** Shows the popup menu at the bottom left of the action's source component **/
	public void actionPerformed(ActionEvent e) {
		Component c = (Component) e.getSource();
		// This synthetic event only carries coordinates (0, height-1), so the menu opens at the
		// source's bottom-left edge and can reuse the on-screen adjustment.
		MouseEvent mouseEvent = new MouseEvent(c, 0, 0,
				0, 0, c.getHeight() - 1, 0, true);
		if (popup.getComponentCount() > 0) {
			popup.show(c, mouseEvent.getX(), mouseEvent.getY());
			ensurePopupFullyOnScreen(mouseEvent);
		}
	}

	/** sets the popup menu field of this class to the menu passed **/
	public void setPopupMenu(JPopupMenu menu) {
		popup = menu;
	}

	public JPopupMenu getPopupMenu() {
		return popup;
	}

	public JTree getTree() {
		return tree;
	}

	public JTable getTable() {
		return table;
	}
}
