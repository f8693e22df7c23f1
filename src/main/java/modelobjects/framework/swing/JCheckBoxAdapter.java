package modelobjects.framework.swing;

import java.awt.Component;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;

import modelobjects.framework.EditRule;
import modelobjects.framework.ModelEditMediator;
import modelobjects.framework.ViewAspectAdapter;
import modelobjects.framework.ViewValueConverter;
import modelobjects.framework.model.ModelAspectId;

/**
 * +------+
 * | View |
 * +------+
 * The view portion of a boolean view/model. The view is an instance of JCheckBox,
 * and the aspect is the selected state of the JCheckBox.
 *
 */
public class JCheckBoxAdapter extends ViewAspectAdapter implements ItemListener {

    /**
     * Create adapter for the given check box.
     * @param modelAspectId the model aspect id
     * @param view the check box to be adapted
     */
    public JCheckBoxAdapter(ModelAspectId modelAspectId, JCheckBox view) {
        super(modelAspectId);
        // The component name is the aspect id, the same as in JButtonAdapter.
        view.setName(modelAspectId.toString());
        setViewComponent(view);
    }

    public JCheckBoxAdapter(ModelAspectId modelAspectId, JCheckBox view, EditRule editRule, ViewValueConverter converter, ModelEditMediator mediator) {
        // By default a model change only updates the selection and does not click the box.
        this(modelAspectId, view, editRule, converter, mediator, false);
    }

    /**
     * Create adapter for the given check box.
     *
     * @param fireActionOnClick Usually false -- set true for JCheckboxes that need to "fire" on a click.
     */
    public JCheckBoxAdapter(ModelAspectId modelAspectId, JCheckBox view, EditRule editRule, ViewValueConverter converter, ModelEditMediator mediator, boolean fireActionOnClick) {
        super(modelAspectId, editRule, converter, mediator);
        view.setName(modelAspectId.toString());
        setViewComponent(view);
        setFireAction(fireActionOnClick);
    }

    private void setViewComponent(JCheckBox view) {
        this.viewComponent = view;
        // The item listener turns every selection change, user-made or programmatic, into a change
        // event.
        view.addItemListener(this);
    }

    public Component getViewComponent() {
        return viewComponent;
    }

    private void setFireAction(boolean fireAction) {
        this.fireAction = fireAction;
    }

    public boolean getFireAction() {
        return fireAction;
    }

    public boolean isEditable() {
        // Editability is the check box's enabled state; no separate flag is kept.
        return viewComponent.isEnabled();
    }

    public void setEditable(boolean editable) {
        viewComponent.setEnabled(editable);
    }

    public Object getViewAspectValue() {
        return viewComponent.isSelected() ? Boolean.TRUE : Boolean.FALSE;
    }

    public String getViewAspectStringValue() {
        return viewComponent.isSelected() ? "true" : "false";
    }

    protected void setViewAspectValue(Object value) throws IllegalArgumentException {
        boolean sel;
        // Null is taken as unselected.
        if (value == null)
            sel = false;
        else if (value instanceof Boolean)
            sel = ((Boolean)value).booleanValue();
        else
            throw new IllegalArgumentException("value must be boolean");

        // Nothing happens if the state already matches, so no click and no change event.
        if (viewComponent.isSelected() != sel) {
            if (fireAction)
                viewComponent.doClick(); // as if user clicked, but does not move focus
            else
                viewComponent.setSelected(sel); // as if changed programmatically
        }
    }

    protected void setViewAspectStringValue(String value) throws IllegalArgumentException {
        // Only the exact lower-case "true" selects the box; any other string, including null,
        // clears it.
        boolean b = "true".equals(value);
        setViewAspectValue(Boolean.valueOf(b));
    }


    public void itemStateChanged(ItemEvent e) {
        fireChangeEvent();
    }

    private JCheckBox viewComponent;
    private boolean fireAction = false;
}
