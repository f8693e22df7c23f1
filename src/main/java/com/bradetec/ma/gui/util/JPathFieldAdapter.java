package com.bradetec.ma.gui.util;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.UIManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;

import modelobjects.framework.EditRule;
import modelobjects.framework.ModelEditMediator;
import modelobjects.framework.ViewAspectAdapter;
import modelobjects.framework.ViewValueConverter;
import modelobjects.framework.model.ModelAspectId;

/**
 * todo - I need to figure out the api for view pop-up validation
 */

public class JPathFieldAdapter extends ViewAspectAdapter implements ActionListener, DocumentListener, UndoableEditListener {
    /**
     * Must not be null: setViewComponent reads its document straight away.
     */
    private JPathField viewComponent;
    private boolean fireUndoableTextEvents;
    

    /**
     * Creates a new JPathFieldAdapter associated with the specified ModelAspectId.
     * Does not specify undoable text events should be fired.
     *
     * @param id the model aspect to which the adapter corresponds.
     */

    public JPathFieldAdapter(ModelAspectId id, JPathField viewComponent) {
        this(id, viewComponent, false);
    }

    /**
     * Creates a new JPathFieldAdapter associated with the specified
     * ModelAspectId, and specifies whether or not undoable text events
     * should be enabled for this component.
     *
     * @param id the model aspect to which the adapter corresponds.
     * @param fireUndoableTextEvents true if undoable text events should be fired.
     */
    public JPathFieldAdapter(ModelAspectId id, JPathField viewComponent, boolean fireUndoableTextEvents) {
        super(id);
        this.fireUndoableTextEvents = fireUndoableTextEvents;
        setViewComponent(viewComponent);
    }

    /**
     * Creates a new JPathFieldAdapter associated with the specified
     * ModelAspectId, and specifies the specified rules.  Does not fire
     * undoable text events.
     *
     * @param id the model aspect to which the adapter corresponds.
     * @param rule the edit rule to be applied (default is all edits
     *             allowed).
     * @param converter converter used to convert between view and model
     *                  values (default is GetString or SetGenericObject
     *                  depending the type of model value).
     * @param transaction used to manage transactions on the underlying ModelAspect (a default is
     *                    provided if none is supplied)
     */
    public JPathFieldAdapter(ModelAspectId id, JPathField viewComponent, EditRule
        rule, ViewValueConverter converter, ModelEditMediator transaction) {
        this(id,viewComponent,rule,converter,transaction,false);
    }

    /**
     * Creates a new JPathFieldAdapter associated with the specified ModelAspectId,
     * specifies the specified rules, and specifies whether or not undoable
     * text edits should be enabled.
     *
     * @param id the model aspect to which the adapter corresponds.
     * @param rule the edit rule to be applied (default is all edits
     *             allowed).
     * @param converter converter used to convert between view and model
     *                  values (default is GetString or SetGenericObject
     *                  depending the type of model value).
     * @param transaction used to manage transactions on the underlying ModelAspect (a default is
     *                    provided if none is supplied)
     * @param fireUndoableTextEvents true if undoable text events should be fired.
     */


    public JPathFieldAdapter(ModelAspectId id, JPathField viewComponent, EditRule
        rule, ViewValueConverter converter, ModelEditMediator transaction, boolean
        fireUndoableTextEvents) {

        super(id, rule, converter, transaction);
        this.fireUndoableTextEvents = fireUndoableTextEvents;
        setViewComponent(viewComponent);

    }

    private void setViewComponent(JPathField viewComponent) {
        this.viewComponent = viewComponent;
        // Every insert, remove or attribute change in the text raises a change event on this
        // adapter.
        this.viewComponent.getDocument().addDocumentListener(this);
        // The undoable-edit listener is attached only when the flag is set, and
        // undoableEditHappened checks the flag again.
        if(fireUndoableTextEvents) {
            this.viewComponent.getDocument().addUndoableEditListener(this);
        }
        // Registered on both the text field and the button, but actionPerformed here does nothing.
        this.viewComponent.addActionListener(this);
    }

    public Component getViewComponent() {
        return viewComponent;
    }

    public boolean isEditable() {
        return viewComponent.isEditable();
    }

    public void setEditable(boolean editable) {
        // Skips work when the state is unchanged. The background switches to the panel color when
        // the field is read-only so that it looks inactive.
        if(editable != viewComponent.isEditable()) {
            viewComponent.setEditable(editable);
            // set the backgound color
            viewComponent.setBackground(editable ? UIManager.getColor("TextField.background") : UIManager.getColor("Panel.background"));
        }
    }

    public Object getViewAspectValue() {
        // return the underlying text field value
        // - this allows this to set the value in one fell swoop as a generic object - although a String will be passed back
        return viewComponent.getText();
    }

    public String getViewAspectStringValue() {
        return viewComponent.getText();
    }

    /**
     * Null shows as empty text; any other non-String value is rejected naming the model aspect.
     */
    protected void setViewAspectValue(Object value)
        throws IllegalArgumentException {

        if(value == null) {
            viewComponent.setText("");
        } else {
            // assumption: value is a String
            if(!(value instanceof String)) {
                throw new IllegalArgumentException("value must be a String: " + getModelAspectId());
            }
            viewComponent.setText((String)value);
        }
    }

    protected void setViewAspectStringValue(String s)
        throws IllegalArgumentException {
        if(s == null) {
            viewComponent.setText("");
        } else {
            viewComponent.setText(s);
        }

    }

    //
    // ActionListener interface methods
    //

    public void actionPerformed(ActionEvent event) {
    }

    //
    // DocumentListener interface methods
    //

    public void changedUpdate(DocumentEvent e) {
        fireChangeEvent();
    }

    public void insertUpdate(DocumentEvent e) {
        fireChangeEvent();
    }

    public void removeUpdate(DocumentEvent e) {
        fireChangeEvent();
    }

    //
    // UndoableListener interface method
    //

    public void undoableEditHappened(UndoableEditEvent e) {
        // Forwards the edit only when undoable text events were requested at construction.
        if(fireUndoableTextEvents) {
            fireUndoableEditEvent(e.getEdit());
        }
    }
}
