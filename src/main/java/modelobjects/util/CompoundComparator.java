package modelobjects.util;

import java.io.Serializable;
import java.util.Comparator;

/**
 * <p> Compare objects based on a sequence of sub-comparators, which
 * are compared in order (i.e. "lexicographically").  The first
 * non-equal result of the comparisons determines the result of the
 * compare() call.  If all comparisons are 0, then the overall
 * result is also 0.
**/
public class CompoundComparator implements Comparator, Serializable 
{
    private Comparator[] subComparators;
    private int numSubs;

    /**
     * Create a two-level compound comparator, consisting of the given
     * child comparators.
    */
    public CompoundComparator (Comparator primary, Comparator secondary)
    {
	this(new Comparator[]{primary, secondary});
    }

    /**
     * Create a compound comparator based on the given array of 
     * child comparators.
    */
    public CompoundComparator (Comparator[] comps)
    {
	subComparators = comps;
	// A null array gives zero sub-comparators, so every pair compares as 0. The array is kept, not
	// copied, so later changes to it affect this comparator.
	numSubs = (comps == null ? 0 : comps.length);
    }

    public int compare (Object oval, Object nval)
    {
	// For example, with (byLastName, byFirstName), first names decide only when last names compare
	// equal.
	for (int i = 0; i < numSubs; i++) {
	    int change = subComparators[i].compare(oval, nval);
	    if (change != 0)
		return change;
	}
	return 0;
    }

    public boolean equals (Object obj)
    {
	if (obj == this)
	    return true;
	else if	(! (obj instanceof CompoundComparator))
	    return false;
	else {
	    CompoundComparator other = (CompoundComparator) obj;
	    // Two compound comparators are equal only with the same length and pairwise-equal
	    // sub-comparators in the same order.
	    if (numSubs != other.numSubs)
		return false;
	    else {
		for (int i = 0; i < numSubs; i++) {
		    if (! subComparators[i].equals(other.subComparators[i]))
			return false;
		}
		return true;
	    }
	}
    }
}
