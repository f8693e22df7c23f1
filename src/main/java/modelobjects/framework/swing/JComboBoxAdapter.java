package modelobjects.framework.swing;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;

import modelobjects.framework.EditRule;
import modelobjects.framework.ModelEditMediator;
import modelobjects.framework.ViewAspectAdapter;
import modelobjects.framework.ViewValueConverter;
import modelobjects.framework.model.ModelAspectId;

/**
 * +------+
 * | View |
 * +------+
 * The view portion of a choice view/model. The view is an instance of JComboBox, and the aspect
 * is the selected item.
 *
 * When the converter offers a fixed list of view values (getViewStringValues), the combo box
 * is filled with them.
 */
public class JComboBoxAdapter extends ViewAspectAdapter implements ActionListener {

    public JComboBoxAdapter(ModelAspectId modelAspectId, JComboBox view, EditRule editRule, ViewValueConverter converter, ModelEditMediator mediator) {
        super(modelAspectId, editRule, converter, mediator);
        // The aspect id names the component, as in the other adapters.
        view.setName(modelAspectId.toString());
        viewComponent = view;
        // With no converter, or no fixed list, the items stay as the caller set them.
        String[] values = converter == null ? null : converter.getViewStringValues();
        if (values != null)
            setViewStringValues(values);
        // Selections made by the user or by the program both fire a change event.
        view.addActionListener(this);
    }

    public Component getViewComponent() {
        return viewComponent;
    }

    public boolean isEditable() {
        // Editable here means enabled, so a read-only combo box is shown greyed out.
        return viewComponent.isEnabled();
    }

    public void setEditable(boolean editable) {
        viewComponent.setEnabled(editable);
    }

    public Object getViewAspectValue() {
        // The raw selected item, before any conversion; null when nothing is selected.
        return viewComponent.getSelectedItem();
    }

    /** Null when nothing is selected. */
    public String getViewAspectStringValue() {
        Object item = viewComponent.getSelectedItem();
        return item == null ? null : item.toString();
    }

    /**
     * A value not in the list of a non-editable combo box leaves the selection as it was.
     */
    protected void setViewAspectValue(Object value) throws IllegalArgumentException {
        viewComponent.setSelectedItem(value);
    }

    protected void setViewAspectStringValue(String value) throws IllegalArgumentException {
        // The string itself becomes the selection, so it matches only items equal to it.
        viewComponent.setSelectedItem(value);
    }

    /** Replaces the combo box items with the given values. */
    public void setViewStringValues(String[] values) {
        // Refilling can change the selection and so fire action events, which become change
        // events.
        viewComponent.removeAllItems();
        for (int i = 0; i < values.length; i++)
            viewComponent.addItem(values[i]);
    }

    public void actionPerformed(ActionEvent e) {
        fireChangeEvent();
    }

    private JComboBox viewComponent;
}
