package modelobjects.framework.swing;

import java.awt.Component;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Enumeration;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.ButtonModel;

import modelobjects.framework.EditRule;
import modelobjects.framework.ModelEditMediator;
import modelobjects.framework.ViewAspectAdapter;
import modelobjects.framework.ViewValueConverter;
import modelobjects.framework.model.ModelAspectId;

/**
 * +------+
 * | View |
 * +------+
 * The view portion of a singleton-selection view/model. In this case the view
 * is an instance of ButtonGroup, and the aspects are the buttons.
 *
 * An example would be an aspect "Gender" in a Person object, with a choice of
 * 2 (Male/Female) or 3 (Male/Female/Unknown) radio buttons in the ButtonGroup.
 *
 * ButtonGroupAdapter translates between the selected button and a string value.
 *
 */
public class ButtonGroupAdapter extends ViewAspectAdapter implements ItemListener {

    /**
     * Create adapter for the given button group.
     * @param modelAspectId the model aspect id
     * @param buttonGroup the button group to be adapted
     */
    public ButtonGroupAdapter(ModelAspectId modelAspectId, ButtonGroup buttonGroup) {
        super(modelAspectId);
        // Every button present now gets this adapter as item listener; buttons added to the group
        // later are not listened to.
        setButtonGroup(buttonGroup);
        // Set after setButtonGroup so the first setEditable(false) sees a change and disables the
        // buttons.
        editable = true;
    }

    public ButtonGroupAdapter(ModelAspectId modelAspectId, ButtonGroup buttonGroup,
            EditRule editRule, ViewValueConverter converter, ModelEditMediator mediator) {

        super(modelAspectId, editRule, converter, mediator);
        setButtonGroup(buttonGroup);
        editable = true;
    }

    protected void setButtonGroup(ButtonGroup buttonGroup) {
        this.buttonGroup = buttonGroup;
        // The group must not be null here; each element must be an AbstractButton or the cast
        // fails.
        Enumeration buttons = buttonGroup.getElements();
        while (buttons.hasMoreElements()) {
            AbstractButton button = (AbstractButton) buttons.nextElement();
            button.addItemListener(this);
        }
    }

    public Component getViewComponent() {
        // A ButtonGroup is not a Component, so there is no single view component to return.
        return null;
    }

    public boolean isEditable() {
        return editable;
    }

    public void setEditable(boolean editable) {
        // Buttons are only touched when the state actually flips, so repeated calls with the same
        // value do nothing.
        if (editable != this.editable) {
            Enumeration buttons = buttonGroup.getElements();
            while (buttons.hasMoreElements()) {
                AbstractButton button = (AbstractButton) buttons.nextElement();
                button.setEnabled(editable);
            }
            this.editable = editable;
        }
    }

    public Object getViewAspectValue() {
        return getViewAspectStringValue();
    }

    public String getViewAspectStringValue() {
        // With no button selected the aspect value is null rather than an empty string.
        ButtonModel model = buttonGroup.getSelection();
        if (model == null) {
            return null;
        } else {
            // The action command of the selected button is the string value of the aspect.
            Enumeration buttons = buttonGroup.getElements();
            while (buttons.hasMoreElements()) {
                AbstractButton button = (AbstractButton) buttons.nextElement();
                if (button.getModel() == model) {
                    return button.getActionCommand();
                }
            }
            return model.getActionCommand();
        }
    }

    protected void setViewAspectValue(Object value) throws IllegalArgumentException {
        setViewAspectStringValue((String) value);
    }

    protected void setViewAspectStringValue(String value) throws IllegalArgumentException {
        buttonGroup.clearSelection();
        Enumeration buttons = buttonGroup.getElements();
        ButtonModel model = null;
        while (buttons.hasMoreElements()) {
            AbstractButton button = (AbstractButton) buttons.nextElement();
            String actionCommand = button.getActionCommand();
            // A null value or an unmatched value deselects every button; buttons without an action
            // command are never selected.
            boolean selected = actionCommand != null && actionCommand.equals(value);
            button.setSelected(selected);
        }
    }

    public void itemStateChanged(ItemEvent e) {
        // Both the deselected and the selected button raise an item event, so one user click
        // usually fires two change events.
        fireChangeEvent();
    }

    private ButtonGroup buttonGroup;
    private boolean editable;
}
