package modelobjects.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Superclass providing support for annotated objects, which maintain a
 * set of arbitrary user-defined attribute-value pairs (called "properties"),
 * plus an arbitrary text description as annotations.  Provides property
 * access methods.
 *
 * Annotated objects are also XML-writable.  Multiple properties are
 * stored as &lt;Property&gt; subelements, whose values are written
 * out using their toString() representation.
**/
public abstract class AnnotatedObject extends XmlWritable 
{
    protected String descriptionTagName = "Description";
    protected String propertyTagName = "Property";

    protected String description;
    /**
     * Created lazily by the first setProperty call. Null means no property was ever set, and every
     * reader must allow for that.
     */
    protected HashMap properties;

    protected AnnotatedObject()
	{ this("?"); }

    protected AnnotatedObject(String tag)
	{ super(tag); }

    /**
     * Return the user-defined description text (if any) associated
     * with this model object.
     *
     * @return  a description string, or null
    */
    public String getDescription()
	{ return description; }

    /**
     * Set the user-defined description text associated with this
     * modelobject.
     *
     * @param  desc  a description string, or null if none
    */
    public void setDescription(String desc)
	{ this.description = desc; }

    /**
     * Return the value of a user-defined property.
     *
     * @param propName  the property name 
     * @return  the value of the property, or null if no value or if
     *		the value was explicitly set to null
    */
    public Object getProperty(String propName)
	{ return getProperty(propName, null); }

    /**
     * Return the value of a user-defined property.
     *
     * @param propName  the property name 
     * @param dflt  a default value to return if no property value has been set
     * @return  the value of the property, or the specified default if
     *		no value was set
    */
    public Object getProperty(String propName, Object dflt)
    {
	// A null value is never stored, because setProperty removes the entry instead. So a null here
	// always means "absent", and the default is returned.
	Object value = (properties == null ?
			null : properties.get(propName));
	return (value != null ? value : dflt);
    }

    /**
     * Set a user-defined property to a given value.  Setting a 
     * property to null effectively removes the property.
     *
     * @param propName  the property name 
     * @param value   the new value, or null to remove the property
    */
    public void setProperty(String propName, Object value)
    {
	if (properties == null)
	    properties = new HashMap();
	// Storing no nulls keeps the null-means-absent rule of getProperty exact.
	if (value == null)
	    properties.remove(propName);
	else
	    properties.put(propName, value);
    }

    /**
     * Removes a user-defined property from the object.  This is equivalent to
     * setProperty(propName, null);
     * 
     * @param propName the name of the property to remove.
    */
    public void removeProperty(String propName)
    {
	if (properties != null)
	    properties.remove(propName);
    }

    /**
     * Return the set of names of defined properties.
    */
    public Set getPropertyNames()
	{
	// The live key set is returned, so callers see later changes, and removing a name through it
	// removes that property. The shared empty set cannot be modified.
	return ((properties == null) ?
		Collections.EMPTY_SET : properties.keySet());
	}

    /**
     * Write the object's properties and description as a set of 
     * subelements of the model XML.
     *
     * @return  a List consisting of a Description element followed by 
     *		Property elements, as appropriate.
    */
    public List getChildren()
    {
	// The Description element comes first. One Property element follows per name, in HashMap
	// iteration order, which is unspecified and may change as properties are added.
	ArrayList result = new ArrayList();

	if (description != null)
	    result.add(makePCDataElement(descriptionTagName, description, true));

	Set pnames = getPropertyNames();
	for (Iterator iter = pnames.iterator(); iter.hasNext(); ) {
	    final String propName = (String) iter.next();
	    // properties cannot be null here. When it is null, getPropertyNames returns the empty set
	    // and the loop body never runs.
	    Object pval = properties.get(propName);
	    // Tag names are read at output time, so setPropertyTagName affects all output produced
	    // after it is called.
	    result.add(new NamedProperty(propertyTagName, propName, pval));
	}

	return result;
    }

    /**
     * Return the tag name to use for the description subelement
     * under XML output.  The default is "Description".
     *
     * @return the tag	
    */
    public String getDescriptionTagName()  { return descriptionTagName; }

    /**
     * Set the tag name to use for the description subelement
     * in XML output.  The default is "Description".
     *
     * @param tag  a String to use as an XML tag
    */
    public void   setDescriptionTagName(String tag)  { descriptionTagName = tag; }

    /**
     * Return the tag name to use for property subelements
     * under XML output.  The default is "Property".  Each
     * property is represented as a &lt;Property&gt; element
     * declaring a property name and value.
     *
     * @return the tag
    */
    public String getPropertyTagName()  { return propertyTagName; }

    /**
     * Set the tag name to use for property subelements
     * under XML output.  The default is "Property".
     *
     * @param tag  a String to use as an XML tag
    */
    public void   setPropertyTagName(String tag)  { propertyTagName = tag; }

    // XML element holding a single property name-value pair.

    public static class NamedProperty extends XmlWritable {
	private String propertyName;
	private Object propertyValue;


	/**
	 * The name is required, but the value may be null.
	 */
	public NamedProperty(String tagName, String propName, Object propValue) {
	    super(tagName);
	    if (propName == null)
		throw new IllegalArgumentException("null propertyName");
	    this.propertyName = propName;
	    this.propertyValue = propValue;
	}

	public String getPropertyName() {
	    return propertyName;
	}

	public Object getPropertyValue() {
	    return propertyValue;
	}

	public Map getAttributes() {
	    Map attrs = super.getAttributes();
	    // String.valueOf writes a null value as the text "null". Any other value is written with
	    // its own toString.
	    String val = String.valueOf(propertyValue);
	    attrs.put("name", propertyName);
	    attrs.put("value", val);
	    return attrs;
	}

	public List getChildren() {
	    return Collections.EMPTY_LIST;
	}
    }

}


//EMACS
//	Local Variables:
//	mode:java
//	c-basic-offset:4
//	fill-column:70
//	End:
