package modelobjects.util;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Representation of an group of enumeration values.  EnumGroups are
 * created and registered by name by application code,
 * and then allow associated integer/string pairs to be set up.  You
 * can also convert between these two representations by looking up
 * values in the group, by name or by code.
 */
public class EnumGroup 
{
    private String enumGroupName;
    /**
     * Each value is held twice, once under its String name and once under its Integer code.
     * Because the key types differ, names and codes never clash.
     */
    private HashMap instanceMap;
    private EnumValue defaultValue;
    private boolean sealed;
    private EnumGroup parentGroup;
    private transient Constructor enumValueCtor;
    private transient boolean constructSubclassInstance = true;

    // Keeps track of all of the defined EnumGroups in the current
    // class loader. By saving the string name of the enum values,
    // we can later reconstruct these values as they are 
    // deserialized from an output stream.
    private static HashMap ENUM_GROUP_EXTENT = new HashMap();

    /**
     * Create a new enumeration group with the given name.   
     * EnumGroups are registered globally by name, and this
     * constructor should only be called once for a any particular 
     * enumGroupName.
     *
     * @throws IllegalStateException If a group by the same name was
     * defined previously.
    **/
    public EnumGroup(String enumGroupName)
    { this(enumGroupName, false); }

    /**
     * Create a new (optionally sealed) enumeration group with the
     * given name.   
     * EnumGroups are registered globally by name, and this
     * constructor should only be called once for a any particular 
     * enumGroupName.
     *
     * @throws IllegalStateException If a group by the same name was
     * defined previously.
    **/
    public EnumGroup(String enumGroupName, boolean sealed)
    { this(enumGroupName, null, sealed); }

    /**
     * Create a new (optionally sealed) enumeration group with the
     * given name, inheriting values from the optional parent.  
     * EnumGroups are registered globally by name, and this
     * constructor should only be called once for a any particular 
     * enumGroupName.
     *
     * @throws IllegalStateException If a group by the same name was
     * defined previously.
    **/
    public EnumGroup(String enumGroupName, EnumGroup parentGroup, boolean sealed)
    { 
	// Names are registered globally. A second group with the same name fails here, before any
	// field is set.
	if (getEnumGroup(enumGroupName) != null)
	    throw new IllegalStateException("duplicate EnumGroup name: " +
					    enumGroupName);
	this.enumGroupName = enumGroupName;
	this.parentGroup = parentGroup;
	this.sealed = sealed;
	instanceMap = new HashMap();
	// The group can be found by name from the moment it exists, and it stays registered in the
	// static map.
	ENUM_GROUP_EXTENT.put(enumGroupName, this);
    }


    /**
     * Internal method that records an enum value in our namespace. 
     * Called from the EnumValue constructor.
    **/
    void recordEnumValue(EnumValue ev)
    { recordEnumValue(ev, true, true); }


    /**
     * Internal method that records an enum value in our namespace, 
     * optionally omitting the name or code in the hash table. 
     *
     * @param ev  the value to record
     * @param lookByName  if true, values are retrievable by name 
     * @param lookByCode  if true, values are retrievable by code 
    **/
    void recordEnumValue(EnumValue ev, boolean lookByName, boolean lookByCode)
    { 
	// A later value with the same name or code replaces the earlier entry for that key.
	if (lookByName)
	    instanceMap.put(ev.getName(), ev); 
	if (lookByCode)
	    instanceMap.put(new Integer(ev.getCode()), ev); 
    }

    /**
     * Return the name of this enumeration group.
     *
     * @return  this object's name, which may be null
    **/
    public String getEnumGroupName () {
    	return enumGroupName; 
    }


    /**
     * Look up and return the enum value corresponding to a given code,
     * if any, searching the parent group if no match is found here.
     *
     * @return  the value if found, else null.
    **/ 
    public EnumValue getByCode (int code) { 
    	EnumValue result = (EnumValue)(instanceMap.get(new Integer(code)));
	// A value here shadows a parent value with the same code. Names are resolved the same way
	// below.
	if (result == null && parentGroup != null)
	    result = parentGroup.getByCode(code);
	return result;
    }


    /**
     * Look up and return the enum value corresponding to a given name,
     * if any, searching the parent group if no match is found here.
     *
     * @return  the value if found, else null.
    **/ 
    public EnumValue getByName (String name) {
    	EnumValue result = (EnumValue)(instanceMap.get(name));
	if (result == null && parentGroup != null)
	    result = parentGroup.getByName(name);
	return result;
    }


    /**
     * Creates a new instance of the EnumValue subclass named like this
     * group, using reflection on its (int, String) constructor.  If
     * that fails, a plain EnumValue is created instead.  Returns null
     * if the group is sealed.
     */
    protected EnumValue makeEnumValue(String name, int code) {
	if (isSealed()) return null;	// no values allowed

	if(constructSubclassInstance) {
	    try { 
		if (enumValueCtor == null) {
		    // The group name is used as a class name. That class needs a public (int, String)
		    // constructor and must produce an EnumValue, otherwise the catch falls back to a plain
		    // value.
		    Class subclass = Class.forName(enumGroupName);
		    Class[] ctorArgs = new Class[] {Integer.TYPE, String.class};
		    enumValueCtor = subclass.getConstructor(ctorArgs);
		}
		Object[] args = { new Integer(code), name };
		return (EnumValue) enumValueCtor.newInstance(args);
	    } catch (Exception e) {
		// Failing to construct new instance of subclass
		// due to ClassNotFound, SecurityException, or whatever.
		// Only report exception once.
		System.err.println("Unable to make instance of " + 
		  enumGroupName + ": " + e);
		// After one failure reflection is never tried again for this group. Every later call makes
		// a plain EnumValue.
		constructSubclassInstance = false;
	    }
	}
	// The EnumValue constructor records the new value in this group.
	return new EnumValue(this, code, name);
    }

    public EnumValue findOrCreateEnumValue(String name, int code) { 
	EnumValue result = getByName(name);
	// A name bound to a different code gets a new value. When recorded, it takes over the name
	// entry, and the old value stays reachable by its code. A sealed group gives null.
	if (result == null || result.getCode() != code) {
	    result = makeEnumValue(name, code);
	}
	return result;
    }

    public Set getValues() { 
    	// Each call builds a new set, with parent values first and then this group's. The HashSet
    	// merges the name and code entries of one value through equals.
    	Set result = (parentGroup != null) 
			? parentGroup.getValues() : new HashSet();
	result.addAll(instanceMap.values());
	return result;
    }

    public static EnumGroup getEnumGroup (String name) {
    	return getEnumGroup(name, false);
    }

    public static EnumGroup getEnumGroup (String name, boolean create) { 
	// one instance per string name
	EnumGroup result = (EnumGroup)ENUM_GROUP_EXTENT.get(name);
	// A group created on demand is unsealed and has no parent.
	if (result == null && create) {
	    result = new EnumGroup(name);
	}
	return result;
    }

    /**
     * Returns the default value for this enum group.
     *
     * @return  the default value
    **/
    public EnumValue getDefaultValue() 
	{ return defaultValue; }


    /**
     * Sets the default value for this enum group.
     *
     * @param dft  the default value, or null if none
    **/
    public void setDefaultValue(EnumValue dft) 
	{ this.defaultValue = dft; }


    /**
     * Returns true iff this enum group is sealed.  If a group
     * is sealed, no new instances can be created through
     * makeEnumValue(), which then always returns null.
    **/
    public boolean isSealed() { 
	return sealed; 
    }


    /**
     * Set the sealedness of this enum group, after construction.
     *
     * @param seal  true iff the group is to be sealed 
     * @see #isSealed
    **/
    public void setSealed(boolean seal) { 
	this.sealed = seal; 
    }


    public String toString() {
	String pname = (parentGroup == null) 
		    ? "" : (" parentGroup=" + parentGroup.enumGroupName);
	return "<EnumGroup " + enumGroupName + pname + ">"; 
    }

}
