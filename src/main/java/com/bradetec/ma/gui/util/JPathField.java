package com.bradetec.ma.gui.util;

import java.awt.Color;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.text.Document;

import modelobjects.layout.PartitionLayout;

/**
 * A component for editing a file path. It consists of a
 * text field and a browse button. Action events of the
 * button are fired with this component as their source.
 */

public class JPathField extends JComponent {
    protected JTextField m_field = null;
    protected JPathButton m_btn = null;

    public JPathField() {
        // todo - make sure this is a good default
        this(null, null, 0);
    }

    public JPathField(String text) {
        // todo - make sure this is a good default
        this(text, 0);
    }

    public JPathField(int columns) {
        // todo - make sure this is a good default
        this(null, columns);
    }

    public JPathField(String text, int columns) {
        // todo - make sure this is a good default
        this(null, text, columns);
    }

    /**
     * The text field takes the remaining width and the browse button its preferred width. Both
     * parts always exist after construction, so the null checks below only matter for calls made
     * during the super constructor.
     */
    public JPathField(Document doc, String text, int columns) {
        setLayout(new PartitionLayout(false, "r,p", 2, 0, 0, "JPathField"));

        m_field = new JTextField(doc, text, columns);
        m_btn = new JPathButton();
        m_btn.setMargin(new Insets(1,1,1,1));
        add(m_field);
        add(m_btn);
    }

    /**
     * @override javax.swing.JComponent#isEnabled
     */
    public boolean isEnabled() {
        // Reports the text field's state only; setEnabled keeps the field and the button in step.
        if(m_field != null) return m_field.isEnabled();
        if(m_btn != null) return m_btn.isEnabled();
        return false;
    }

    /**
     * @override javax.swing.JComponent#setEnabled
     */
    public void setEnabled(boolean enabled) {
        if(m_field != null) m_field.setEnabled(enabled);
        if(m_btn != null) m_btn.setEnabled(enabled);
    }

    /**
     *
     * @param actionCommand
     */
    public void setButtonActionCommand(String actionCommand) {
        if(m_btn != null) m_btn.setActionCommand(actionCommand);
    }

    public String getButtonActionCommand() {
        return m_btn != null ? m_btn.getActionCommand() : null;
    }

    /**
     *
     * @param a
     */
    public void setButtonAction(Action a) {
        if(m_btn != null)
            m_btn.setAction(a);
    }

    /**
     *
     * @param a
     */
    public void setTextAction(Action a) {
        if(m_field != null)
            m_field.setAction(a);
    }

    public Action getButtonAction() {
        return (m_btn != null) ? m_btn.getAction() : null;
    }

    public Action getTextAction() {
        return (m_field != null) ? m_field.getAction() : null;
    }

    public Document getDocument() {
        return (m_field != null) ? m_field.getDocument() : null;
    }
    /**
     * @override javax.swing.text.JTextComponent#isEditable
     */
    public boolean isEditable() {
        return (m_field != null) ? m_field.isEditable() : false;
    }

    /**
     * @override javax.swing.text.JTextComponent#setEditable
     */
    public void setEditable(boolean editable) {
        if(m_field != null) m_field.setEditable(editable);
        // A non-editable field also disables the browse button, so setEnabled(true) after this can
        // turn the button back on.
        if(m_btn != null) m_btn.setEnabled(editable);
    }

    /**
     * @override javax.swing.text.JTextComponent#getText
     */
    public String getText() {
        return (m_field != null) ? m_field.getText() : null;
    }

    /**
     * @override javax.swing.text.JTextComponent#setText
     */
    public void setText(String text) {
        if(m_field != null) {
            m_field.setText(text);
        }
    }

    /**
     * @override javax.swing.AbstractButton#addActionListener
     */
    public void addActionListener(ActionListener listener) {
        // A listener gets both Enter in the text and button clicks; button events carry this
        // JPathField as their source.
        if(m_field != null) m_field.addActionListener(listener);
        if(m_btn != null) m_btn.addActionListener(listener);
    }

    /**
     * @override javax.swing.AbstractButton#removeActionListener
     */
    public void removeActionListener(ActionListener listener) {
        if(m_field != null) m_field.removeActionListener(listener);
        if(m_btn != null) m_btn.removeActionListener(listener);
    }

    /**
     * Only the text field is recolored, while the button keeps its own background.
     */
    public void setBackground(Color c) {
        if(m_field != null) m_field.setBackground(c);
    }

    public Color getBackground() {
        return (m_field != null) ? m_field.getBackground() : super.getBackground();
    }

    /**
     * fires action events with the enclosing JPathField as source if the user presses the button
     */
    class JPathButton extends JBrowseButton {

        public JPathButton() { super(); }

        /**
         * Re-sources each event to the enclosing JPathField so that listeners see one source for
         * the field and the button. The event is built lazily, only once some ActionListener is
         * present, and it keeps the original command (or the button's own command), time and
         * modifiers.
         */
        protected void fireActionPerformed(ActionEvent event) {
            // Guaranteed to return a non-null array
            Object[] listeners = listenerList.getListenerList();
            // Process the listeners last to first, notifying
            // those that are interested in this event
            ActionEvent e = null;
            // The listener list holds pairs of (listener class, listener), so the loop steps by 2
            // from the end, notifying listeners in reverse order of registration.
            for (int i = listeners.length-2; i>=0; i-=2) {
                if (listeners[i]==ActionListener.class) {
                    if(e == null) {
                        String actionCommand = event.getActionCommand();
                        if(actionCommand == null) {
                            actionCommand = getActionCommand();
                        }
                        e = new ActionEvent(JPathField.this,
                                            ActionEvent.ACTION_PERFORMED, actionCommand,
                                            event.getWhen(), event.getModifiers());

                    }
                    ((ActionListener)listeners[i+1]).actionPerformed(e);
                }
            }
        }
    }
}
