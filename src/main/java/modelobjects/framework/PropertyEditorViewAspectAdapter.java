package modelobjects.framework;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyEditor;
import java.beans.PropertyEditorManager;

import javax.swing.JComboBox;
import javax.swing.JTextField;

import modelobjects.framework.model.ModelAspectId;
import modelobjects.framework.swing.JComboBoxAdapter;
import modelobjects.framework.swing.JTextFieldAdapter;

/**
 * Creates a view aspect whose view type is defined by use of
 * the PropertyEditor mechanism in JavaBeans.
 *
 * @see java.beans.PropertyEditor
 * @see java.beans.PropertyEditorManager
 */
public class PropertyEditorViewAspectAdapter extends ViewAspectAdapter
	implements PropertyChangeListener
{
  /**
   * Creates a new aspect adapter using the PropertyEditor supplied
   * by the 'editor' argument.  The editor's custom editor component is
   * used if it has one; otherwise a combo box is used if the editor
   * supplies tags, and a text field if it does not.
   */
	public static ViewAspectAdapter makeViewAspectAdapter(
		ModelAspectId modelAspectId, EditRule editRule,
		PropertyEditor editor, ModelEditMediator modelEditor)
  {
  	// getCustomEditor is only asked for when the editor claims to support one. A custom editor
  	// wins even if the editor also supplies tags.
  	Component customEditor = editor.supportsCustomEditor() ? editor.getCustomEditor() : null;
  	String[] enumStrings = editor.getTags();
    if (customEditor != null) {
    	return new PropertyEditorViewAspectAdapter(
    		modelAspectId, editRule, editor, modelEditor, customEditor);
		} else if (enumStrings != null) {
    	// Only the custom-editor branch returns this class. The combo box and text field branches
    	// return plain Swing adapters whose converter routes values through the same property
    	// editor.
    	JComboBox comboBox = new JComboBox(enumStrings);
    	PropertyEditorViewValueConverter converter =
    		new PropertyEditorViewValueConverter(Object.class, editor);
			return new JComboBoxAdapter(modelAspectId, comboBox, editRule, converter, modelEditor);
		} else {
    	JTextField tf = new JTextField(20);
    	PropertyEditorViewValueConverter converter =
    		new PropertyEditorViewValueConverter(Object.class, editor);
			return new JTextFieldAdapter(modelAspectId, tf, editRule, converter, modelEditor);
		}
	}

	private PropertyEditor propertyEditor;
	private Component viewComponent;

  private PropertyEditorViewAspectAdapter(
  	ModelAspectId modelAspectId, EditRule editRule, PropertyEditor editor,
  	ModelEditMediator modelEditor, Component viewComponent)
  {
  	// No converter is passed, because values are read and written through the property editor
  	// itself.
  	super(modelAspectId, editRule, null, modelEditor);
    propertyEditor = editor;
    this.viewComponent = viewComponent;
    // This registration makes edits inside the custom component raise change events. It is never
    // removed, so the editor keeps a reference to this adapter.
    propertyEditor.addPropertyChangeListener(this);
  }

	public Component getViewComponent()
	{
		return viewComponent;
	}

	public boolean isEditable()
	{
		// Editability is tied to the component's enabled state.
		return viewComponent.isEnabled();
	}

	public void setEditable(boolean editable)
	{
		viewComponent.setEnabled(editable);
	}

	public Object getViewAspectValue()
	{
		return propertyEditor.getValue();
	}

	public String getViewAspectStringValue()
	{
		return propertyEditor.getAsText();
	}

	protected void setViewAspectValue(Object newValue) throws IllegalArgumentException
	{
		// The editor may notify its listeners here, which leads back to propertyChange and
		// fireChangeEvent.
		propertyEditor.setValue(newValue);
	}

	public void setViewAspectStringValue(String newValue)
	{
		propertyEditor.setAsText(newValue);
	}

	/**
	 * Called when the underlying property editor has been changed.  Makes
	 * sure anyone who needs to know about this gets to know about it through
	 * the change event mechanism.
	 */
	public void propertyChange(PropertyChangeEvent e)
	{
		fireChangeEvent();
	}


	/**
	 * For testing only.
	 */
	public static void main(String[] args)
	{
		// The primitive type is tried first, then the wrapper class.
		PropertyEditor booleanEditor = PropertyEditorManager.findEditor(boolean.class);
		System.out.println("bolean editor = " + booleanEditor);
		if (booleanEditor == null) {
			booleanEditor = PropertyEditorManager.findEditor(Boolean.class);
			System.out.println("second try - boolean editor = " + booleanEditor);
		}
		if (booleanEditor != null) {
			ViewAspectAdapter adapter = makeViewAspectAdapter(
				ModelAspectId.forName("Foo"), EditRule.ALWAYS, booleanEditor, null);
			System.out.println("aspect adapter = " + adapter);
		}
		System.exit(0);
	}

}
