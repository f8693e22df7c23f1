package modelobjects.util;

import java.io.Serializable;
import java.text.Collator;
import java.util.Comparator;

/**
 * Utility implementation of the Java Comparator interface, to be used
 * as a default comparator when you really don't care about the details.
 * The method compare(o1, o2) tries in order:
 * <UL>
 * <LI> If the two inputs are the identical object, return 0.
 * <LI> If one input is null, return negative or positive depending on
 *		which input was null
 * <LI> If both inputs are instances of String, compare them with the
 * default Locale's Collator.
 * <LI> If the first input is an instance of Comparable, return its
 * compareTo() result; otherwise, if the second input is Comparable,
 * return the negated result of its compareTo().
 * <LI> Otherwise, compare the string representations as follows:
 * <PRE>
 *	return Collator.getInstance()
 *			.compare(o1.toString(), o2.toString());
 * </PRE>
 * </UL>
 *
 * <p> Creation of a new instance is generally a waste of time and space
 * for all clients, so instances should be shared via the getInstance()
 * access method, rather than created directly.
 *
 * @see java.text.Collator
 */
public class DefaultComparator implements Comparator, Serializable 
{
    private static DefaultComparator instance = null;
    /**
     * Set at class load and again by every constructor call, so it is non-null whenever compare can run on an instance.
     */
    private static Collator collator = Collator.getInstance();
    

    /**
     * Return the system-wide universal instance of DefaultComparator.
    **/
    public static Comparator getInstance()
    {
	if (instance == null) {
	    instance = new DefaultComparator();
	}
	return instance;
    }

    public int compare(Object o1, Object o2) {
	if (o1 == o2)
	    return 0;
	else if (o1 == null)
	    return -1;
	else if (o2 == null)
	    return 1;
	else if (o1 instanceof String && o2 instanceof String)
	    return collator.compare(o1, o2);
	else if (o1 instanceof Comparable) {
	    // o2 may be of an unrelated class. A compareTo that casts its argument then throws
	    // ClassCastException.
	    return ((Comparable)o1).compareTo(o2);
	} else if (o2 instanceof Comparable) {
	    // negate the result, whatever it is
	    return 0 - ((Comparable)o2).compareTo(o1);
	} else {
	    // The fallback compares toString text under the default locale's collation.
	    return collator.compare(o1.toString(), o2.toString());
	}
    }

    /**
     * All instances behave alike, so any DefaultComparator equals any other.
     */
    public boolean equals(Object obj) {	return (obj instanceof DefaultComparator); }

    private DefaultComparator() {
	collator = Collator.getInstance();
    }
}
