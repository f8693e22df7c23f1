/*
 * Gives text fields a right-click popup menu with Cut, Copy and Paste. createUI returns a new
 * delegate for each component. installUI runs the standard setup and then adds a mouse listener to
 * that component, and uninstallUI removes the listener again. When the listener sees a popup
 * trigger, it builds a new menu from three inner actions, which call cut, copy and paste on the
 * component they get from getComponent().
 */
package com.bradetec.ma.gui.plaf;

import com.bradetec.ma.gui.util.BasicGuiAction;
import com.bradetec.ma.gui.util.JBasicMenuItem;

import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicTextFieldUI;

public class EditTextFieldUI extends BasicTextFieldUI
{
	/**
	 Creates the UI delegate for a text field.

	 @param c the text field (ignored)
	 @return a plain ui
	 */
	public static ComponentUI createUI(JComponent c)
	{
		return new EditTextFieldUI();
	}

	public EditTextFieldUI()
	{

	}

	public void installUI(JComponent c)
	{
		super.installUI(c);
		// The listener is created here, not in the constructor, so each call to installUI attaches
		// a listener to the component it is given.
		listener = new MouseAdapter()
		{
				public void mousePressed(MouseEvent mouseEvent)
				{
					// isPopupTrigger is true on press on some platforms and on release on others,
					// so both events go through the same check.
					mouseReleased(mouseEvent);
				}

				public void mouseReleased(MouseEvent mouseEvent)
				{
					if (mouseEvent.isPopupTrigger())
					{
						// The menu and its actions are built anew on every trigger and shown at
						// the click point, relative to the component that sent the event.
						JPopupMenu popup = new JPopupMenu();
						popup.add(new JBasicMenuItem(new EditCutAction()));
						popup.add(new JBasicMenuItem(new EditCopyAction()));
						popup.add(new JBasicMenuItem(new EditPasteAction()));
						popup.show((JComponent)mouseEvent.getSource(), mouseEvent.getX(),
							mouseEvent.getY());
					}
					 
				}
		};
		c.addMouseListener(listener);
	}

	public void uninstallUI(JComponent c)
	{
		super.uninstallUI(c);
		if (listener != null)
		{
			c.removeMouseListener(listener);
		}
	}

	/**
	 * Holds the listener added in installUI so that uninstallUI can remove that same instance.
	 */
	private MouseListener listener = null;

	class EditCutAction extends BasicGuiAction
	{
		public EditCutAction()
		{
			super("edit.cut");
		}

		public void actionPerformed(ActionEvent evt)
		{
			getComponent().cut();
		}//end method

		public boolean isEnabled()
		{
			// Cut is enabled only when the selection holds at least one non-whitespace character.
			// A selection of three spaces trims to length 0 and disables it.
			String str = getComponent().getSelectedText();
			return str != null && str.trim().length() > 0;
		}//end method

	} //end class
//*******************************************************************************************************
	class EditCopyAction extends BasicGuiAction
	{
		public EditCopyAction()
		{
			super("edit.copy");
		}

		public void actionPerformed(ActionEvent evt)
		{
			getComponent().copy();
		}//end method

		public boolean isEnabled()
		{
			// Copy uses the same rule as cut, so a missing or blank selection disables it.
			String str = getComponent().getSelectedText();
			return str != null && str.trim().length() > 0;
		}//end method

	} //end class
//*******************************************************************************************************
	class EditPasteAction extends BasicGuiAction
	{
		public EditPasteAction()
		{
			super("edit.paste");
		}

		public void actionPerformed(ActionEvent evt)
		{
			getComponent().paste();
		}//end method

		public boolean isEnabled()
		{
			// Paste ignores the selection and depends only on the component being both enabled and
			// editable.
			return getComponent().isEnabled() && getComponent().isEditable();
		}//end method

	} //end class
//*******************************************************************************************************
}
