package com.bradetec.ma.gui.util;

import java.awt.Component;
import java.awt.event.MouseListener;
import java.util.Arrays;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

/**
 * Menu built from an action. It listens to itself, so subclasses can rebuild their items in
 * menuSelected before calling it here, where each item is enabled as its action is now; a mouse
 * listener set with setMouseListener is attached to every item added.
 */
public class JBasicMenu extends JMenu implements MenuListener
{
    private MouseListener m_mouseListener;

    public JBasicMenu(Action action)
    {
        super(action);
        // Listening to itself makes menuSelected run each time the menu opens.
        addMenuListener(this);
    }

    /**
     * Sets the listener attached to the items added from now on, e.g. one that shows an item's
     * long description on the status bar.
     */
    public void setMouseListener(MouseListener mouseListener)
    {
        m_mouseListener = mouseListener;
    }

    /**
     * Items built for BasicActions are JBasicMenuItems.
     */
    protected JMenuItem createActionComponent(Action action)
    {
        if (action instanceof BasicAction)
        {
            return new JBasicMenuItem((BasicAction) action);
        }
        return super.createActionComponent(action);
    }

    public JMenuItem add(JMenuItem item)
    {
        // The listener goes on before the item is added; items added before setMouseListener get
        // none.
        addMouseListenerTo(item);
        return super.add(item);
    }

    public Component add(Component component)
    {
        addMouseListenerTo(component);
        return super.add(component);
    }

    // Menus are rebuilt from the same items, so the listener is added only once per item.
    private void addMouseListenerTo(Component component)
    {
        // The same listener is never added twice to one item, even when the item is added again.
        if (m_mouseListener != null && component != null &&
            !Arrays.asList(component.getMouseListeners()).contains(m_mouseListener))
        {
            component.addMouseListener(m_mouseListener);
        }
    }

    public void menuSelected(MenuEvent event)
    {
        for (Component item : getMenuComponents())
        {
            // Separators and items without an action keep their enabled state.
            if (item instanceof AbstractButton && ((AbstractButton) item).getAction() != null)
            {
                // Enabled state is refreshed from the action each time the menu opens.
                item.setEnabled(((AbstractButton) item).getAction().isEnabled());
            }
        }
    }

    public void menuDeselected(MenuEvent event)
    {
    }

    public void menuCanceled(MenuEvent event)
    {
    }
}
