package modelobjects.framework.swing;

import java.awt.Component;

import javax.swing.JTextField;
import javax.swing.text.JTextComponent;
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
 * +------+
 * | View |
 * +------+
 * The view portion of an editable text view/model. The view is an instance of JTextField
 * (or JPasswordField), and the aspect is its text.
 *
 * Every change of the text fires a change event, and the document's undoable edits are passed
 * on, so the mediator can undo typing that has not been applied yet.
 */
public class JTextFieldAdapter extends ViewAspectAdapter implements DocumentListener, UndoableEditListener {

    public JTextFieldAdapter(ModelAspectId modelAspectId, JTextField view, EditRule editRule, ViewValueConverter converter, ModelEditMediator mediator) {
        // The cast selects the protected JTextComponent constructor instead of calling this one
        // again.
        this(modelAspectId, (JTextComponent)view, editRule, converter, mediator);
    }

    /** For the other text views (JTextAreaAdapter), which behave the same way. */
    protected JTextFieldAdapter(ModelAspectId modelAspectId, JTextComponent view, EditRule editRule, ViewValueConverter converter, ModelEditMediator mediator) {
        super(modelAspectId, editRule, converter, mediator);
        // The component name is the aspect id, the same as in the other adapters.
        view.setName(modelAspectId.toString());
        viewComponent = view;
        // Only the document present now is listened to.
        view.getDocument().addDocumentListener(this);
        view.getDocument().addUndoableEditListener(this);
    }

    public Component getViewComponent() {
        return viewComponent;
    }

    public boolean isEditable() {
        // Checks isEditable, not isEnabled, to match setEditable below.
        return viewComponent.isEditable();
    }

    /** A read-only field stays enabled, so its text can still be selected and copied. */
    public void setEditable(boolean editable) {
        viewComponent.setEditable(editable);
    }

    public Object getViewAspectValue() {
        // Always the raw text as a String, before conversion.
        return viewComponent.getText();
    }

    public String getViewAspectStringValue() {
        return viewComponent.getText();
    }

    /** Null clears the field; other values show as their toString(). */
    protected void setViewAspectValue(Object value) throws IllegalArgumentException {
        setViewAspectStringValue(value == null ? null : value.toString());
    }

    protected void setViewAspectStringValue(String value) throws IllegalArgumentException {
        // setText can replace the text as a removal and an insertion, so one set may fire two
        // change events and pass on undoable edits as well.
        viewComponent.setText(value == null ? "" : value);
        // Long values are shown from their start.
        viewComponent.setCaretPosition(0);
    }

    public void insertUpdate(DocumentEvent e) {
        fireChangeEvent();
    }

    public void removeUpdate(DocumentEvent e) {
        fireChangeEvent();
    }

    public void changedUpdate(DocumentEvent e) {
        // attribute changes only, the text is the same
    }

    public void undoableEditHappened(UndoableEditEvent e) {
        // The document's own edit is passed on, so undoing it changes the field's text directly.
        fireUndoableEditEvent(e.getEdit());
    }

    private JTextComponent viewComponent;
}
