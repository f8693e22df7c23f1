package modelobjects.framework.swing;

import javax.swing.JTextArea;

import modelobjects.framework.EditRule;
import modelobjects.framework.ModelEditMediator;
import modelobjects.framework.ViewValueConverter;
import modelobjects.framework.model.ModelAspectId;

/**
 * +------+
 * | View |
 * +------+
 * The view portion of an editable multi-line text view/model. The view is an instance of
 * JTextArea, and the aspect is its text. It behaves as JTextFieldAdapter does.
 */
public class JTextAreaAdapter extends JTextFieldAdapter {

    public JTextAreaAdapter(ModelAspectId modelAspectId, JTextArea view, EditRule editRule, ViewValueConverter converter, ModelEditMediator mediator) {
        // A JTextArea is a JTextComponent, so the protected constructor takes it; nothing differs
        // from a text field.
        super(modelAspectId, view, editRule, converter, mediator);
    }
}
