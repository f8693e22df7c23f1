package modelobjects.util;

import java.awt.Component;
import java.beans.PropertyEditorSupport;

import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/** A PropertyEditor that edits String values with a password field.
 */
public class PasswordPropertyEditor
	extends PropertyEditorSupport
	implements DocumentListener
{

	/**
	 * The field holds the only copy of the value.
	 */
	private JTextField passwordField;

	public PasswordPropertyEditor() {
		// 12 is the field width in columns.
		this(new JPasswordField(12));
	}
	
	public PasswordPropertyEditor(JPasswordField f) {
		this.passwordField = f;
		f.getDocument().addDocumentListener(this);
	}
	
	public boolean supportsCustomEditor() {
		return true;
	}
	
	 public Component getCustomEditor() {
		return passwordField;
	}

	/**
	 * A null value shows as empty text, so getValue() then returns "" rather than null.
	 */
	public void setValue(Object value) {
		if (value == null)
			passwordField.setText("");
		else {
			String s = value.toString();
			passwordField.setText(s);
		}
	}

	public void setAsText(String s) {
		passwordField.setText(s);
	}

	public Object getValue() {
		return getAsText();
	}

	public String getAsText() {
		return passwordField.getText();
	}
	
	//--- Document Listener interface

    /** Gives notification that an attribute or set of attributes changed. */
    public void changedUpdate(DocumentEvent e)
	{
	}

    /** Gives notification that there was an insert into the document.  The
     * range given by the DocumentEvent bounds the freshly inserted region.
     */
    public void insertUpdate(DocumentEvent e)
	{
		// Every edit fires a change. Replacing the text with setText() can fire once for the
		// removal and once for the insertion.
		firePropertyChange();
	}

    /** Gives notification that a portion of the document has been
     * removed.  The range is given in terms of what the view last
     * saw (that is, before updating sticky positions).
     */
    public void removeUpdate(DocumentEvent e)
	{
		firePropertyChange();
	}

}
