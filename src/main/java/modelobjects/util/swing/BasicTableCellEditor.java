/*
 * Builds Swing table cell editors that turn typed text into a typed value through a pluggable
 * StringConverter. The static factories pair a component with a converter: a text field in most
 * cases, or a non-editable combo box for Boolean. makeCellEditor picks the factory from the column
 * class. For text fields, a FieldValidator runs the converter on every document change and tints
 * the field, and stopCellEditing runs it once more so that an invalid value keeps the editor open.
 * The BAD and GOOD colors are static and shared by all editors.
 */
package modelobjects.util.swing;

import java.awt.Color;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

//--............................................................................

/**
 * Editor factory for class-specific editors of typical JavaBean properties.
 *
 */
public class BasicTableCellEditor 
                extends DefaultCellEditor {

//--------------------------------------------------------------------------
// BasicTableCellEditor implementation
//--------------------------------------------------------------------------

    public static BasicTableCellEditor makeCellEditor (Class cls) {
        // Comparison is by identity. Primitive types such as boolean.class do not match and fall
        // through to the string editor.
        if (cls == Boolean.class)
            return makeBooleanEditor();
        if (cls == String.class)
            return makeStringEditor();
        if (cls == Integer.class)
            return makeNumericEditor(new IntegerConverter());
        if (cls == Long.class)
            return makeNumericEditor(new LongConverter());
        if (cls == Float.class)
            return makeNumericEditor(new FloatConverter());
        if (cls == Double.class)
            return makeNumericEditor(new DoubleConverter());
        if (cls == Byte.class)
            return makeNumericEditor(new ByteConverter());
        if (cls == Short.class)
            return makeNumericEditor(new ShortConverter());
        // Any other class, including a null argument, gets a plain text editor that returns the
        // text unchanged.
        return makeStringEditor();
    }
    
    public static BasicTableCellEditor makeBooleanEditor() {
        // Offers the two Boolean constants. The combo box branch of getCellEditorValue returns the
        // chosen constant directly, so the NoopConverter here is never consulted.
        Object items[] =
            new Object[] { Boolean.FALSE, Boolean.TRUE };
        JComboBox cbox = new JComboBox(items);
        cbox.setEditable(false);
        StringConverter converter = new NoopConverter();
        return new BasicTableCellEditor (cbox, converter);
    }
    
    public static BasicTableCellEditor makeStringEditor() {
        StringConverter converter = new NoopConverter();
        JTextField fld = new JTextField();
        return new BasicTableCellEditor (fld, converter);
    }
    
    /**
     * Text editor whose value must be a valid Java identifier; JavaIdentifierConverter decides
     * what is rejected.
     */
    public static BasicTableCellEditor makeJavaIdentifierEditor() {
        JavaIdentifierConverter converter = new JavaIdentifierConverter();
        JTextField fld = new JTextField();
        return new BasicTableCellEditor (fld, converter);
    }
    
    public static BasicTableCellEditor makeNumericEditor
                                        (StringConverter converter) {
        JTextField fld = new JTextField();
        return new BasicTableCellEditor (fld, converter);
    }
    
    /**
     * Text editors return the converter's result, so this throws whatever the converter throws on
     * bad text, such as Integer.decode on "12a". Combo editors return the selected item as it is.
     */
    public Object getCellEditorValue() {
        if (textField != null)
            return converter.convert(textField.getText());
        else
        if (comboBox != null)
            return comboBox.getSelectedItem();
        else
            return null;
    }
    
    public void setAlignment (int alignment) {
        if (textField != null)
            textField.setHorizontalAlignment (alignment);
    }
    
    /**
     * Validates by converting the current text before committing. A RuntimeException from the
     * converter tints the field and returns false, so the table keeps the editor open instead of
     * storing a bad value. Only a successful conversion lets the superclass stop editing and
     * notify its listeners.
     */
    public boolean stopCellEditing() {
        try {
            getCellEditorValue();
            return super.stopCellEditing();
        }
        catch (RuntimeException e) {
            if (textField != null)
                textField.setBackground(BAD);
            return false;
        }
    }
    
    /**
     * DefaultCellEditor must receive the component at construction. Only one of comboBox and
     * textField is ever set, which is how getCellEditorValue tells the two kinds apart.
     */
    private BasicTableCellEditor (JComboBox cbox, StringConverter converter) {
        super (cbox);
        this.comboBox = cbox;
        this.converter = converter;
    }
    
    private BasicTableCellEditor (JTextField fld, StringConverter converter) {
        super (fld);
        this.textField = fld;
        this.converter = converter;
        // Live validation: the listener recolors the field on every insert, removal or attribute
        // change, before the user tries to commit.
        FieldValidator validator = new FieldValidator (fld, converter);
        fld.getDocument().addDocumentListener (validator);
    }
    
    public static Color getInvalidInputBackgroundColor() {
        return BAD;
    }
    
    /**
     * The color is read at each check, so fields already on screen pick up the new color the next
     * time their text fails conversion.
     */
    public static void setInvalidInputBackgroundColor (Color color) {
        BAD = color;
    }
    
    private JComboBox comboBox;
    private JTextField textField;
    private StringConverter converter;
    /**
     * Light red background for text that fails conversion; GOOD is the white used when conversion
     * succeeds.
     */
    private static Color BAD = new Color (0xff, 0xc0, 0xc0);
    private static Color GOOD = Color.white;

//--------------------------------------------------------------------------
// Auxiliary classes
//--------------------------------------------------------------------------
    
    public static abstract class StringConverter {

        /**
         * Implementations turn the edited text into a value, or throw to mark it invalid. Both
         * FieldValidator and stopCellEditing treat a throw as rejection.
         */
        public abstract Object convert (String s);
        
    }
    
    public static class NoopConverter extends StringConverter {
        
        public Object convert (String s) {
            return s;
        }
        
    }
    
    public static class BooleanConverter extends StringConverter {
        
        public Object convert (String s) {
            return Boolean.valueOf(s);
        }
        
    }
    
    public static class IntegerConverter extends StringConverter {
        
        public Object convert (String s) {
            // decode accepts decimal, hex with 0x, 0X or #, and octal with a leading 0. For
            // example, "0x1F" gives 31 and "010" gives 8, while empty or out-of-range text throws
            // NumberFormatException.
            return Integer.decode(s);
        }
        
    }
    
    public static class LongConverter extends StringConverter {
        
        public Object convert (String s) {
            return Long.decode(s);
        }
        
    }
    
    public static class ShortConverter extends StringConverter {
        
        public Object convert (String s) {
            return Short.decode(s);
        }
        
    }
    
    public static class ByteConverter extends StringConverter {
        
        public Object convert (String s) {
            // Same rules as Integer.decode but limited to -128..127, so "200" is rejected and the
            // field turns red.
            return Byte.decode(s);
        }
        
    }
    
    public static class FloatConverter extends StringConverter {
        
        public Object convert (String s) {
            // valueOf ignores surrounding whitespace and accepts exponent forms, so " 1e3 " gives
            // 1000.0.
            return Float.valueOf(s);
        }
        
    }
    
    public static class DoubleConverter extends StringConverter {
        
        public Object convert (String s) {
            return Double.valueOf(s);
        }
        
    }
    
    public static class JavaIdentifierConverter extends StringConverter {
        
        public Object convert (String s) {
            // Null and empty text are both rejected. Otherwise the first character must be a legal
            // identifier start and every later one an identifier part, so "a1" and "_x" pass while
            // "1a" and "a-b" throw.
            int len = s == null ? 0 : s.length();
            if (len == 0)
                throw new IllegalArgumentException ("null name");
            for (int i=0; i < len; i++) {
                char c = s.charAt(i);
                if (i == 0) {
                    if (!Character.isJavaIdentifierStart(c))
                        throw new IllegalArgumentException
                            ("bad first character in name");
                }
                else
                if (!Character.isJavaIdentifierPart(c))
                    throw new IllegalArgumentException
                        ("bad character in name");
            }
            return s;
        }
        
    }
    
//--------------------------------------------------------------------------
// Auxiliary classes
//--------------------------------------------------------------------------
    
    static class FieldValidator
            implements DocumentListener {

        FieldValidator (JTextField fld, StringConverter converter) {
            this.textField = fld;
            this.converter = converter;
        }
        

        /**
         * Runs the converter only for its exception and discards the result. setBackground is
         * called only when the current color object differs from the target, so repeated
         * keystrokes with the same outcome don't reset it.
         */
        void checkDoc() {
            Color current = textField.getBackground();
            String value = textField.getText();
            try {
                converter.convert(value);
                if (current != GOOD)
                    textField.setBackground(GOOD);
            }
            catch (Exception e) {
                if (current != BAD)
                    textField.setBackground(BAD);
            }
        }
        
        /**
         * All three document event kinds lead to the same check, so typing, deleting and attribute
         * changes all revalidate.
         */
        public void changedUpdate (DocumentEvent e) {
            checkDoc();
        }
        
        public void insertUpdate (DocumentEvent e) {
            checkDoc();
        }
        
        public void removeUpdate (DocumentEvent e) {
            checkDoc();
        }
        
        private JTextField textField;
        private StringConverter converter;
        
    }

}
