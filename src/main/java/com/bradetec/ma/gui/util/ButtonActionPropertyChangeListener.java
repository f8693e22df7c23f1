package com.bradetec.ma.gui.util;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JComponent;

/**
 * This class is the <code>PropertyChangeListener</code>
 * that is attached to the <code>Action</code>
 * and <code>AbstractButton</code> in <b>configurePropertiesFromAction</b>.
 * As the <code>Action</code> changes state the <code>PropertyChangeListener</code>
 * updates the button to match.
 */
public class ButtonActionPropertyChangeListener
    implements PropertyChangeListener {

    /**
     * Stores the target component of this
     * <code>PropertyChangeListener</code>.
     */
    private WeakReference target;

    /**
     * ReferenceQueue used for cleaning up
     * dead listeners.
     */
    private static ReferenceQueue queue;

    /**
     * Stores the source <code>Action</code> of the
     * <code>PropertyChangeListener</code>. This is
     * used to remove this <code>PropertyChangeListener</code>
     * from the source <code>Action</code> if
     * the target is garbage collected.
     */
    private Action action;

    /**
     * Creates a new PropertyChangeListener.
     *
     * @param target The <code>AbstractButton</code>
     *               target to update.
     * @param action The <code>Action</code> source
     *               to update from.
     */
    public ButtonActionPropertyChangeListener(JComponent target,
                                              Action action
                                              ) {


        // The target is held only weakly, so the button can be garbage-collected while the action
        // is still alive.
        setTarget(target);
        this.action = action;
    }

    /**
     * Sets the target component of this
     * <code>PropertyChangeListener</code>.
     * Also registers the reference with the shared
     * ReferenceQueue.
     */
    public void setTarget(JComponent c) {

        // The queue is static and shared by all instances. Each call to setTarget also cleans up
        // listeners whose buttons have already been collected.
        if (queue == null) {
            queue = new ReferenceQueue();
        }

        OwnedWeakReference wRef;

        /* Process any References in the ReferenceQueue
         * releasing the Objects they references.
         */
        while ((wRef = (OwnedWeakReference)queue.poll()) != null) {

            /* Retrieve the ButtonActionProperty this OwnedWeakReference
             * is feeding.
             */
            ButtonActionPropertyChangeListener listener =
                (ButtonActionPropertyChangeListener)wRef.getOwner();

            /* Remove the ButtonActionProperty from it's Action.
             */
            Action action = listener.getAction();

            if (action != null) {
                action.removePropertyChangeListener(listener);
            }

        }

        // Registers this listener as the owner, so a later queue poll can find it and remove it
        // from its action.
        target = new OwnedWeakReference(c, queue, this);
    }

    /**
     * Retrieve the target JComponent. This will return null
     * if the component has been GC.
     */
    public JComponent getTarget() {
        // Returns null once the component has been collected.
        return (JComponent) target.get();
    }

    /**
     * Retrieve the source <code>Action</code>.
     */
    public Action getAction() {
        return action;
    }

    /**
     * Updates the target's (button) state from
     * the action.
     *
     * @param e A PropertyChangeEvent containing
     *          the properties that parent's
     *          state may have changed.
     */
    public void propertyChange(PropertyChangeEvent e) {
        String propertyName = e.getPropertyName();

        // The cast assumes the target is an AbstractButton, even though setTarget accepts any
        // JComponent.
        AbstractButton  b = (AbstractButton) getTarget();

        if(b == null) {
            /* The button has been GC'ed, we should remove this
             * listener from the Action.
             */
            ((Action)e.getSource()).removePropertyChangeListener(this);
        } else {
            if (e.getPropertyName().equals(Action.NAME)) {
                // The label is changed only when "hideActionText" is absent or exactly
                // Boolean.FALSE. A separately created false Boolean would not match the identity
                // test.
                Boolean hideActionText = (Boolean) b.getClientProperty("hideActionText");
                if (hideActionText == Boolean.FALSE || hideActionText == null) {
                    String text = (String) e.getNewValue();
                    b.setText(text);
                    b.repaint();
                }
            } else if (e.getPropertyName().equals(Action.SHORT_DESCRIPTION)) {
                b.setToolTipText((String) e.getNewValue());
            } else if ( propertyName.equals("enabled") ) {
                // An "enabled" or "selected" event with a null new value makes this unboxing
                // throw.
                b.setEnabled(((Boolean)e.getNewValue()).booleanValue());
                b.repaint();
            } else if ( propertyName.equals("selected") ) {
                b.setSelected(((Boolean)e.getNewValue()).booleanValue());
                b.repaint();
            } else if (e.getPropertyName().equals(Action.SMALL_ICON)) {
                b.setIcon((Icon) e.getNewValue());
                b.invalidate();
                b.repaint();
            } else if (e.getPropertyName().equals(Action.MNEMONIC_KEY)) {
                b.setMnemonic(((Integer) e.getNewValue()).intValue());
                b.invalidate();
                b.repaint();
            } else if (e.getPropertyName().equals(Action.ACTION_COMMAND_KEY)) {
                b.setActionCommand((String) e.getNewValue());
            }
        }
    }

    /* WeakReference used to hold a reference to the
     * <code>ButtonActionPropertyChangeListener</code>
     * this <code>Reference</code> is providing a
     * <code>WeakReference</code> for.
     */
    private static class OwnedWeakReference
        extends WeakReference {

        /* Stores the <code>ButtonActionPropertyChangeListener</code>
         * this OwnedWeakReference references.
         */
        private Object owner;

        /**
         * Creates a new OwnedWeakReference.
         *
         * @param target The JComponent to maintain a WeakReference on.
         * @param queue The ReferenceQueue to register the Reference on.
         * @param owner The source ButtonActionPropertyChangeListener.
         */
        OwnedWeakReference(Object target,
                           ReferenceQueue queue,
                           Object owner
                           ) {

            super(target, queue);

            this.owner = owner;
        }

        /**
         * Retrieve the owner <code>ButtonActionPropertyChangeListener</code>.
         */
        public Object getOwner() {
            return owner;
        }

    }

}
