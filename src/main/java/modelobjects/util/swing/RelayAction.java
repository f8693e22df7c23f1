package modelobjects.util.swing;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractAction;
import javax.swing.Action;

/**
 * An Action whose behavior delegates to another Action.  If the
 * other Action changes behavior (i.e., by Action properties changing),
 * then the behavior of this Action may also be changed.  This class
 * can be extended to simplify the implementation of new Actions that
 * need to be based on some other Action's behavior.  This class can
 * also be used to reconfigure existing Actions that make good
 * Action implementations but whose behavior just needs to be tweaked
 * a bit.
 * <p>
 * Subclasses would most commonly override the actionPerformed method
 * with some sort of pre- or post-processing.
 *
 */

@SuppressWarnings("serial")
public class RelayAction extends AbstractAction implements PropertyChangeListener {
	private boolean allowEnable = true;
	private Action targetAction;

	/**
	 * No-arg constructor, for subclasses.
	 */
	public RelayAction() {
		// Delegates so the single-argument constructor's null handling applies; this Action stays
		// disabled until a target is set.
		this(null);
	}

	public RelayAction(Action targetAction) {
		setTargetAction(targetAction);
	}

	/**
	 * Get one of this Action's properties.  If the property is one of this
	 * Action's own properties (name, icon, etc.), then that property value
	 * is returned; else, the corresponding property of the selected Action
	 * (targetAction, as provided to the constructor or to setTargetAction) is
	 * returned.
	 */
	@Override
    public Object getValue(String key) {
		// Local properties win over the target's. A key set locally to null falls through to the
		// target's value.
		Object value = super.getValue(key);
		if (value == null && targetAction != null) {
			value = targetAction.getValue(key);
		}
		return value;
	}

	/**
	 * Get the selected Action, whose properties and behavior are delegated by
	 * this Action.
	 * @see javax.swing.AbstractAction
	 */
	public Action getTargetAction() {
		return targetAction;
	}

	/**
	 * Set the Action whose behavior will be relayed by this Action.
	 */
	public void setTargetAction(Action targetAction) {
		// Detaches from the previous target so its enabled changes stop reaching this Action.
		if (this.targetAction != null) {
			this.targetAction.removePropertyChangeListener(this);
		}
		this.targetAction = targetAction;
		if (this.targetAction != null) {
			this.targetAction.addPropertyChangeListener(this);
		}
		// Recomputes enablement at once, so a disabled or null target disables this Action.
		setEnabledInternal();
	}

	public void propertyChange(PropertyChangeEvent e) {
		// Only "enabled" changes of the current target are mirrored. Events from a former target
		// are ignored by the source check.
		if (targetAction != null && e.getSource() == targetAction && "enabled".equals(e.getPropertyName())) {
			setEnabledInternal();
		}
	}

	public void actionPerformed(ActionEvent e) {
		// Rechecks the target at call time, so the call is dropped if the target was disabled
		// after this Action was last enabled.
		if (targetAction != null && targetAction.isEnabled()) {
			targetAction.actionPerformed(e);
		}
	}

	/*
	 * Enabled only when both the local enablement flag and the targetAction's
	 * enablement allow it.
	 */

	@Override
    public boolean isEnabled() {
		// Throws NullPointerException when no target is set and the stored flag is true.
		return super.isEnabled() && allowEnable && targetAction.isEnabled();
	}

	/**
	 * Set the local disable flag.  If this method is called with "false",
	 * then this Action will always operate as disabled, regardless of the
	 * state of the targetAction.  However, the targetAction's Action
	 * properties (such as NAME and ACTION_COMMAND_KEY) will still show up as
	 * properties of this Action.  This method is typically used by subclasses.
	 */
	@Override
    public void setEnabled(boolean enable) {
		this.allowEnable = enable;
		setEnabledInternal();
	}

	private void setEnabledInternal() {
		// The stored enabled flag is true only when the local flag allows it and a non-null target
		// is enabled.
		super.setEnabled(allowEnable && targetAction != null && targetAction.isEnabled());
	}
}
