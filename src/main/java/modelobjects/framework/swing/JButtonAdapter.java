package modelobjects.framework.swing;

import java.awt.Component;

import javax.swing.JButton;

import modelobjects.framework.EditRule;
import modelobjects.framework.ModelEditMediator;
import modelobjects.framework.ViewAspectAdapter;
import modelobjects.framework.ViewValueConverter;
import modelobjects.framework.model.ModelAspectId;

/**
 * +------+
 * | View |
 * +------+
 * The view portion of an editable field type of view/model. In this case the
 * view is an instance of JButton, and the aspect is the button text.
 *
 * This class presents hooks for communicating the value of the button but does not support
 * editing.
 */
public class JButtonAdapter extends ViewAspectAdapter {

    /**
     * Extension-friendly adapter constructor. Creates a new button adapter.
     *
     * @param modelAspectId
     *            model aspect id
     * @param jButton
     *            button to be adapted
     */
    public JButtonAdapter(ModelAspectId modelAspectId, JButton jButton) {
        super(modelAspectId);
        // Called after super so the base adapter is set up before the button is attached.
        construct(modelAspectId, jButton);
    }

    /**
     * Extension-friendly adapter constructor. Creates a new button adapter.
     *
     * @param modelAspectId
     *            model aspect id
     * @param jButton
     *            button to be adapted
     * @param editRule
     *            edit rule
     * @param converter
     *            view/model converter
     * @param mediator
     *            model edit mediator
     */
    public JButtonAdapter(ModelAspectId modelAspectId, JButton jButton, EditRule editRule, ViewValueConverter converter,
            ModelEditMediator mediator) {
        super(modelAspectId, editRule, converter, mediator);
        construct(modelAspectId, jButton);
    }

    protected void construct(ModelAspectId modelAspectId, JButton jButton) {
        // The button's component name is the aspect id, so it can be found by name.
        jButton.setName(modelAspectId.toString());
        setViewComponent(jButton);
    }

    protected void setViewComponent(JButton jButton) {
        viewComponent = jButton;
    }

    public Component getViewComponent() {
        return viewComponent;
    }

    /** Returns false */
    public boolean isEditable() {
        // A button's text is shown but never edited, so this adapter reports itself read-only.
        return false;
    }

    /** Do nothing */
    public void setEditable(boolean value) {
    }

    public Object getViewAspectValue() {
        // The aspect value is the button text itself; no conversion is done here.
        return viewComponent.getText();
    }

    public String getViewAspectStringValue() {
        return viewComponent.getText();
    }

    protected void setViewAspectValue(Object value) throws IllegalArgumentException {
        if (value == null) {
            // Null clears the label, so getViewAspectValue never returns null after this.
            viewComponent.setText("");
        } else if (value instanceof String) {
            viewComponent.setText((String)value);
        } else
            throw new IllegalArgumentException("value must be a String");
    }

    protected void setViewAspectStringValue(String value) throws IllegalArgumentException {
        if (value == null)
            viewComponent.setText("");
        else
            viewComponent.setText(value);
    }

    protected JButton viewComponent;
}
