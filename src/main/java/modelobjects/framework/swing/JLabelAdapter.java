package modelobjects.framework.swing;

import java.awt.Component;

import javax.swing.JLabel;

import modelobjects.framework.EditRule;
import modelobjects.framework.ModelEditMediator;
import modelobjects.framework.ViewAspectAdapter;
import modelobjects.framework.ViewValueConverter;
import modelobjects.framework.model.ModelAspectId;

/**
 * +------+
 * | View |
 * +------+
 * The view portion of a display-only view/model. The view is an instance of JLabel, and the
 * aspect is the label text. A label is never edited, so its EditRule is always NEVER.
 */
public class JLabelAdapter extends ViewAspectAdapter {

    public JLabelAdapter(ModelAspectId modelAspectId, JLabel view, ViewValueConverter converter, ModelEditMediator mediator) {
        // NEVER is fixed here, which is why setEditable below does nothing.
        super(modelAspectId, EditRule.NEVER, converter, mediator);
        view.setName(modelAspectId.toString());
        viewComponent = view;
    }

    public Component getViewComponent() {
        return viewComponent;
    }

    /** Returns false */
    public boolean isEditable() {
        return false;
    }

    /** Do nothing */
    public void setEditable(boolean editable) {
    }

    public Object getViewAspectValue() {
        // The shown text, not the model value; converting it back is the converter's part.
        return viewComponent.getText();
    }

    public String getViewAspectStringValue() {
        return viewComponent.getText();
    }

    /** Null clears the label; other values show as their toString(). */
    protected void setViewAspectValue(Object value) throws IllegalArgumentException {
        setViewAspectStringValue(value == null ? null : value.toString());
    }

    protected void setViewAspectStringValue(String value) throws IllegalArgumentException {
        // Null becomes the empty string, so getText gives "" rather than null for a cleared label.
        viewComponent.setText(value == null ? "" : value);
    }

    private JLabel viewComponent;
}
