package com.bradetec.ma.gui.util;

import com.bradetec.ma.gui.MgmtConsole;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.net.URL;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.KeyStroke;

/**
 * An action that can delegate to a target action. While a target is set, the enabled state lives
 * in the target, and performing this action forwards to the target. It also keeps its own selected
 * flag.
 */
public class BasicAction extends AbstractAction implements PropertyChangeListener {

    public static final String  LARGE_ICON                      = "LargeIcon";

    public static final String  PROP_SELECTED_STATE             = "PROP_SELECTED_STATE";

    private boolean             m_selected                      = false;

    private boolean             m_checkTargetValue              = false;

    private Action              m_targetAction                  = null;

    /**
     * construct a basic action
     */
    public BasicAction() {
        this(null);
    }
    
    /**
     * Passing null gives a stand-alone action that uses AbstractAction's own enabled state.
     */
    public BasicAction(Action targetAction) {
        setTargetAction(targetAction);
    }

    /**
     * set whether to check the target action if a property value is not
     * present. If false, the target action will not be checked (the default
     * behavior).
     * 
     * @param checkTargetValue
     *            whether to check value in the target action
     */
    public void setCheckTargetValue(boolean checkTargetValue) {
        m_checkTargetValue = checkTargetValue;
    }

    /**
     * get whether to check the target action if a property value is not
     * present. If false, the target action will not be checked (the default
     * behavior).
     * 
     * @return whether to check value in the target action
     */
    public boolean getCheckTargetValue() {
        return m_checkTargetValue;
    }

    /**
     * get the action command key for the action
     * 
     * @return the action command key for the action
     */
    public String getActionCommand() {
        return (String) getValue(Action.ACTION_COMMAND_KEY);
    }

    /**
     * get the name for the action
     * 
     * @return the name for the action
     */
    public String getName() {
        return (String) getValue(Action.NAME);
    }

    /**
     * get the short description for the action
     * 
     * @return the short description for the action
     */
    public String getShortDescription() {
        return (String) getValue(Action.SHORT_DESCRIPTION);
    }

    /**
     * get the long description for the action
     * 
     * @return the long description for the action
     */
    public String getLongDescription() {
        return (String) getValue(Action.LONG_DESCRIPTION);
    }

    /**
     * get the mnemonic key for the action
     * 
     * @return the mnemonic key the action
     */
    public Integer getMnemonicKey() {
        return (Integer) getValue(Action.MNEMONIC_KEY);
    }

    /**
     * get the accelerator key for the action
     * 
     * @return the accelerator key the action
     */
    public Integer getAcceleratorKey() {
        Object value = getValue(Action.ACCELERATOR_KEY);
        if (value instanceof KeyStroke)
            return Integer.valueOf(((KeyStroke) value).getKeyCode());
        return (Integer) value;
    }

    /**
     * get the small icon for the action
     * 
     * @return the small icon for the action
     */
    public Icon getSmallIcon() {
        return (Icon) getValue(Action.SMALL_ICON);
    }
    
    /**
     * get the large icon for the action
     * 
     * @return the large icon for the action
     */
    public Icon getLargeIcon() {
        return (Icon) getValue(LARGE_ICON);
    }

    /**
     * load the icon resource at the specified path. Returns null if icon could
     * not be loaded.
     * 
     * @param resourcePath
     *            the resource path
     * @return the icon if loaded, null if failed
     */
    protected Icon loadIcon(final String resourcePath) {

        /*
         * load icon resource
         */
        ImageIcon icon = null;
        // Looks the path up on the system class loader, so the path is relative to the classpath
        // root, not to this class's package.
        URL iconUrl = ClassLoader.getSystemResource(resourcePath);
        if (null != iconUrl) {
            icon = new ImageIcon(iconUrl);

            // This check never fires, because a constructor result is never null. A broken image
            // still gives a non-null icon.
            if (null == icon)
                debugErrorOutput("Failed to load icon: " + iconUrl);

        } else {
            debugErrorOutput("Failed to locate icon: " + resourcePath);
        }

        return icon;
    }

    /*
     * (non-Javadoc)
     * 
     * @see javax.swing.Action#getValue(java.lang.String)
     */
    public Object getValue(String key) {
        Object value = super.getValue(key);

        // Falls back to the target only when this action has no value of its own and fallback has
        // been turned on.
        if (m_checkTargetValue && value == null && m_targetAction != null)
            value = m_targetAction.getValue(key);

        return (value);
    }

    /**
     * get the target action for this action. Changes to this target action are
     * forwarded to this action.
     * 
     * @return the target action for this action.
     */
    public Action getTargetAction() {
        return (m_targetAction);
    }

    /**
     * set the target action for this action. Changes to this target action are
     * forwarded to this action.
     * 
     * @param targetAction
     *            the target action for this action. Pass null to clear.
     */
    public void setTargetAction(Action targetAction) {

        // Stops listening to the old target first, so it can no longer change this action's
        // enabled state.
        if (m_targetAction != null)
            m_targetAction.removePropertyChangeListener(this);

        m_targetAction = targetAction;

        if (m_targetAction != null)
            m_targetAction.addPropertyChangeListener(this);

        // Copies the new target's enabled state into the stored state, so listeners of this action
        // see a change event if the state differs.
        if (m_targetAction != null)
            super.setEnabled(isEnabled());
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.beans.PropertyChangeListener#propertyChange(java.beans.PropertyChangeEvent)
     */
    public void propertyChange(PropertyChangeEvent evt) {
        // Only "enabled" changes from the current target are mirrored. Other properties of the
        // target are not re-fired here.
        if (m_targetAction != null && evt.getSource() == m_targetAction) {
            if (evt.getPropertyName().equals("enabled"))
                super.setEnabled(isEnabled());
        }
    }

    public void actionPerformed(ActionEvent e) {
        // Does nothing without a target or while the target is disabled. A stand-alone BasicAction
        // therefore has no behaviour unless a subclass overrides this.
        if (m_targetAction != null && m_targetAction.isEnabled()) {
            m_targetAction.actionPerformed(e);
        }
    }

    public boolean isEnabled() {
        return m_targetAction != null ? m_targetAction.isEnabled() : super.isEnabled();
    }

    public void setEnabled(boolean newValue) {
        // With a target, the new state goes to the target. This action's stored state then follows
        // through propertyChange.
        if (m_targetAction != null)
            m_targetAction.setEnabled(newValue);
        else
            super.setEnabled(newValue);
    }

    public boolean isSelected() {
        return m_selected;
    }

    public void setSelected(boolean newValue) {
        if (m_selected != newValue) {
            boolean oldValue = m_selected;
            m_selected = newValue;

            // Fires under the name "selected", which ButtonActionPropertyChangeListener uses to
            // update the button's selection. PROP_SELECTED_STATE is not used here.
            firePropertyChange("selected", new Boolean(oldValue), new Boolean(newValue));
        }

    }

    /**
     * return whether this action can be displayed. Default is true
     */
    public boolean canDisplay() {
        return true;
    }

    private void debugErrorOutput(String errorMsg) {

        /*
         * if developer mode, report error messages
         */
        if (MgmtConsole.DEVELOPER_MODE)
            System.err.println(errorMsg);
    }
}
