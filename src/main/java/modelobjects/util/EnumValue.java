package modelobjects.util;

import java.io.ObjectStreamException;
import java.io.Serializable;

/**
 * Representation of an enumeration value. This class, and subclases,
 * model enumeration types, each consisting of related sets of (name, integer code)
 * pairs.
 *
 * <p> To use the EnumValue facility is fairly simple: create a new
 * EnumGroup instance for each such group of related names/codes.
 * Define each value in the group by simply creating an EnumValue for
 * that name and code.  The EnumGroup.getByName() and
 * EnumGroup.getByCode methods can be used to find these values at 
 * run-time, rather than hard-coding particular values.
 *
 * <p> If you wish to introduce additional behavior, then
 * you can extend this class for your particular needs, making
 * use of features such as the protected
 * neutralizeSubclassInstancesOnDeserialization() method.
**/
public class EnumValue 
	implements Serializable, Comparable 
{
    static final long serialVersionUID = -7751142842063816257L;
    
    /**
     * Unlike group, this field survives serialization, so the group can be found again by name.
     */
    private String groupName;		// used to find the group again
					// after deserialization
    private transient EnumGroup group;
    private int code;
    private String name;

    /**
     * Creates a new instance of this class from the specified values.
     *
     * @param enumGroup group for this value;
     * @param intCode  integer code for this value;
     * @param strName  name for this value.
     */
    public EnumValue(EnumGroup enumGroup, int intCode, String strName) {
	group = enumGroup;
	// enumGroup must not be null.
	groupName = enumGroup.getEnumGroupName();
	code = intCode;
	name = strName;
	// place this instance into the namespace.  make it
	// searchable by both name and code.
	enumGroup.recordEnumValue(this);
    }

    /**
     * Returns my enclosing group, looking it up by name if the
     * transient field is not set.
     *
     * @return that group 
    **/
    public EnumGroup getGroup () { 
	// After deserialization group is null. It is restored from the registry on first use, and
	// stays null if no group of that name is registered.
	if (group == null && groupName != null)
	    group = EnumGroup.getEnumGroup(groupName);
	return group; 
    }

    /**
     * Returns my integer code.
     *
     * @return that code
    **/
    public int getCode () { 
	return code; 
    }

    /**
     * Returns my unique name, as a string.
     *
     * @return that name
    **/
    public String getName () { 
	return name;
    }

    public int hashCode() {
	// Consistent with equals, which requires equal codes.
	return code;
    }

    /** 
     * This comparison method sorts by code. Names are only
     * considered if the codes match.
    **/
    public int compareTo(Object o) { 
	EnumValue that = (EnumValue) o;
	int cdiff = this.code - that.code;
	// For example, codes 3 and 5 give -2. Equal codes fall back to name order.
	return (cdiff != 0) ? cdiff : this.name.compareTo(that.name);
    }
    
    public boolean equals(Object o) { 
	if (this == o)
	    return true;
	else if (o instanceof EnumValue) {
	    EnumValue that = (EnumValue) o;
	    // Groups are compared by reference through the transient field, not by group name.
	    return (this.group == that.group 
		    && this.code == that.code 
		    && this.name.equals(that.name));
	} else
	    return false;
    }

    /**
     * Return a string representing the enum value, including the name
     * of the group, the name and the code.  This implementation emits
     * the short group name (that is, the portion following the last
     * "."), with a colon, the name of this particular value, then an
     * equal sign followed by the string rep of the code.
    **/
    public String toString() {
	// For example, group "app.Color", name "RED" and code 1 give "Color:RED=1".
	int lastDot = groupName.lastIndexOf('.');
	String shortname = (lastDot == -1) 
		? groupName : groupName.substring(lastDot+1);
	return shortname + ":" + name + "=" + code;
    }

    /**
     * Look up (or create) the value with this name and code in the
     * group registered under this value's group name, creating the
     * group if needed.  Falls back to the group's default value if
     * no value could be made.
     */
    public EnumValue getRecordedEnumValue () {
	EnumGroup enumGroup = EnumGroup.getEnumGroup(groupName);
	if(enumGroup == null) {
	    // An unknown group name is registered on the spot, unsealed and without a parent.
	    enumGroup = new EnumGroup(groupName);
	}
	EnumValue result = enumGroup.findOrCreateEnumValue(name, code);
	// Null comes only from a sealed group. The group's default value, which may also be null, is
	// used instead.
	return (result != null) ? result : enumGroup.getDefaultValue();
    } 


    /**
     * Return true if deserialized instances of subclasses of
     * EnumValue should be replaced by new plain EnumValue instances.
     * The default implementation returns true.
     *
     * @return true if subclass instances should be replaced on
     * deserialization
     */
    protected boolean neutralizeSubclassInstancesOnDeserialization ()
	{ return true; }

    // Replaces a deserialized value with the one recorded in its
    // enum group, or with a plain EnumValue for subclass instances
    // that are to be neutralized.
    protected Object readResolve() throws ObjectStreamException { 
	// An exact EnumValue is swapped for the recorded instance, so each name and code maps to one
	// instance.
	if (this.getClass() == EnumValue.class) {
	    return getRecordedEnumValue();
	}
	if (neutralizeSubclassInstancesOnDeserialization()) {
	    // The new plain value records itself, replacing the group's entries for its name and code.
	    // If no group of that name is registered, one is registered on the spot.
	    EnumGroup enumGroup = getGroup();
	    if (enumGroup == null)
		enumGroup = new EnumGroup(groupName);
	    return new EnumValue(enumGroup, code, name);
	} else {
	    EnumValue result = getRecordedEnumValue();
	    // The deserialized object itself is kept only when neither a recorded value nor a default
	    // exists.
	    return (result != null) ? result : this;
	}
    }

    /**
     * Finds or creates a value in the same group as this one, with
     * the same integer code but the given name.
     *
     * @param newName  the derived name to set on the new instance
     *
     * @return the matching value in this value's group.
     */
    public EnumValue makeDerivedValue(String newName) { 
	// This local shadows the field. getGroup restores the field first if it is unset.
	EnumGroup group = getGroup();
	return group.findOrCreateEnumValue(newName, code);
    }

}

//EMACS
//	Local Variables:
//	mode:java
//	c-basic-offset:4
//	fill-column:70
//	End:
