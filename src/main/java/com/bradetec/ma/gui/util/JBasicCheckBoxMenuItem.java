package com.bradetec.ma.gui.util;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JCheckBoxMenuItem;

/**
 * Check box menu item whose check state follows the selected state of its BasicAction, both
 * ways: a click sets the action's state, and a change of the action's state sets the check.
 * It can also carry a user object.
 */
public class JBasicCheckBoxMenuItem extends JCheckBoxMenuItem
{
    private Object m_userObject;

    public JBasicCheckBoxMenuItem(BasicAction action)
    {
        super(action);
        // The check starts from the action's current state rather than unchecked.
        setSelected(action.isSelected());
    }

    public Object getUserObject()
    {
        return m_userObject;
    }

    public void setUserObject(Object userObject)
    {
        m_userObject = userObject;
    }

    /** Return null regardless of previously defined tool tip text.
     */
    public String getToolTipText()
    {
        return null;
    }

    public Icon getIcon()
    {
        Icon icon = super.getIcon();
        if (icon == null)
        {
            // A blank icon keeps the text aligned with the items that have icons.
            icon = ResourceManager.getIcon(getClass(), "blank");
        }
        return icon;
    }

    protected void configurePropertiesFromAction(Action a)
    {
        // The tool tip is not among these, in keeping with getToolTipText always returning null.
        String[] types = {
            Action.SMALL_ICON,
            Action.MNEMONIC_KEY,
            Action.NAME,
            Action.ACCELERATOR_KEY,
            "enabled"
        };
        Helper.configurePropertiesFromAction(this, a, types);
    }

    /**
     * The action hears of the new check state before it is performed.
     */
    protected void fireActionPerformed(ActionEvent event)
    {
        // By the time the action fires the check has already toggled, so isSelected() is the new
        // state.
        if (getAction() instanceof BasicAction)
        {
            ((BasicAction) getAction()).setSelected(isSelected());
        }
        // The action is told the new state first, so code run by the action reads it.
        super.fireActionPerformed(event);
    }

    protected PropertyChangeListener createActionPropertyChangeListener(Action a)
    {
        // This listener keeps the check following the action's selected state after construction.
        return new ButtonActionPropertyChangeListener(this, a);
    }
}
