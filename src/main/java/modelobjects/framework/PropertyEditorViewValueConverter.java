package modelobjects.framework;

import java.beans.PropertyEditor;

/**
 * Converts between model values and their text through a JavaBeans PropertyEditor.
 *
 * @see PropertyEditorViewAspectAdapter
 */
public class PropertyEditorViewValueConverter implements ViewValueConverter {

    private Class modelClass;
    private PropertyEditor editor;

    public PropertyEditorViewValueConverter(Class modelClass, PropertyEditor editor) {
        this.modelClass = modelClass;
        this.editor = editor;
    }

    public Object viewValueToModel(Object viewValue) throws ViewValueConversionException {
        try {
            editor.setAsText((String)viewValue);
        } catch (RuntimeException e) {
            // IllegalArgumentException for unparsable text, ClassCastException for a non-String
            throw new ViewValueConversionException(e, null);
        }
        // The parsed value is read back from the editor's own state, so a setAsText and its
        // getValue must not interleave with another call.
        return editor.getValue();
    }

    public Object modelValueToView(Object modelValue) throws ViewValueConversionException {
        try {
            // Only IllegalArgumentException is converted here; other runtime exceptions from the
            // editor propagate.
            editor.setValue(modelValue);
        } catch (IllegalArgumentException e) {
            throw new ViewValueConversionException(e, null);
        }
        return editor.getAsText();
    }

    /** @return the editor's tags, or null if it has none */
    public String[] getViewStringValues() {
        // Tags of the editor make JComboBoxAdapter fill its list with them.
        return editor.getTags();
    }

    public boolean isViewValueToModelSupported() {
        // Always true; whether a text parses is only known when setAsText runs.
        return true;
    }

    public Class getModelClass() {
        return modelClass;
    }

    public Class getViewClass() {
        return String.class;
    }
}
