package modelobjects.util;

import java.awt.Component;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyEditorSupport;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.swing.JComboBox;

/**
 * A property editor designed to support editing JavaBeans
 * properties that take enumerated type values on input. It is
 * created with corresponding String view values (used to build the
 * combo box selections) and the arbitrary objects that will be
 * set as bean property values.
 */
public class EnumeratedTypePropertyEditor extends PropertyEditorSupport 
	implements ItemListener
{
    // view values correspond by index to the model values
    private JComboBox comboBox;
    private String propertyName;
    private List viewValues;
    private List modelValues;

    public EnumeratedTypePropertyEditor() { 
	this("", new ArrayList(), new ArrayList());
    }

    public EnumeratedTypePropertyEditor(String name, HashMap values) { 
    	// Pairs are added in HashMap iteration order, so the combo box order is unspecified.
    	this(name, new ArrayList(values.size()), new ArrayList(values.size()));
	for (Iterator it = values.keySet().iterator(); it.hasNext(); ) {
	    String key = (String) it.next();
	    Object value = values.get(key);
	    addViewAndModelPair(key, value);
	}
    }

    /**
     * Create a new property editor from parallel arrays of view
     * strings and model values.
     */
    public EnumeratedTypePropertyEditor(String propName, String[] items, Object[] values) {
	// makeList copies the arrays into new lists, so later changes to the arrays have no effect.
	this(propName, makeList(items), makeList(values));
    }

    public EnumeratedTypePropertyEditor(String propName, List items, List values) {
	propertyName = propName;
	// The lists are kept by reference, so addViewAndModelPair also appends to the caller's lists.
	viewValues = items;		
	modelValues = values;

	// The view item at index i pairs with the model value at index i, so the two lengths must
	// match.
	if (viewValues.size() != modelValues.size())
	    throw new IllegalArgumentException(
		"view and model value lists must have the same length");

	// the combo box constructor takes an array
	Object[] itemObjects = viewValues.toArray();
	comboBox = new JComboBox(itemObjects);
	// look out for user changes
	comboBox.addItemListener(this);
    }

    public void addViewAndModelPair(String itemKey, Object keyValue) 
    { 
    	viewValues.add(itemKey);
	modelValues.add(keyValue);
	comboBox.addItem(itemKey);
    }

    public boolean supportsCustomEditor() { return true; }
    
    public Component getCustomEditor() {	return comboBox;    }
	    
    /**
     * The value is not stored in the superclass. getValue always derives it from the current
     * selection.
     */
    public void setValue(Object value) {
	if (value == null) { 
	    // A non-editable JComboBox ignores an item not in its list. Unless "" is one of the view
	    // values, the previous selection therefore stays.
	    comboBox.setSelectedItem("");
	} else { 
	    // Matching uses equals, and with duplicate model values the first one wins.
	    int index = modelValues.indexOf(value);
	    if (index == -1) { 
		comboBox.setSelectedItem("");
	    } else { 			
		comboBox.setSelectedItem(viewValues.get(index));
	    }
	}
    }

    public void setAsText(String value) { comboBox.setSelectedItem(value);}

    public Object getValue() { 
	String str = getAsText();
	if (str == null) {
	    return null;
	} else { 
	    int index = viewValues.indexOf(str); 
	    // Selected text that is not among the view values yields null.
	    return (index == -1) ? null : modelValues.get(index);
	}
    }

    public String getAsText() { return (String) comboBox.getSelectedItem();}

    public String getPropertyName() { return propertyName;  }

    public void setPropertyName(String name) {	propertyName = name;  }

    public void itemStateChanged(ItemEvent evt) {
    	// JComboBox reports both the deselection and the selection, so one user change fires two
    	// property changes.
    	firePropertyChange();
    }
    
    private static List makeList(Object[] items) {
    	int len = items.length;
	List result = new ArrayList(len);
	for (int i = 0; i < len; i++) {
	    result.add(items[i]);
	}
	return result;
    }
}
