package modelobjects.util;

import java.io.Serializable;
import java.util.Comparator;

public class ReverseComparator implements Comparator, Serializable {
    private Comparator baseComparator;

    /** Creates a reverse comparator for the given comparator. */
    public static Comparator makeReverseComparator(final Comparator baseComparator) {
        // Reversing a reverse returns the original comparator instead of wrapping it twice.
        if (baseComparator instanceof ReverseComparator)
            return ((ReverseComparator)baseComparator).baseComparator;
        else
            return new ReverseComparator(baseComparator);
    }

    /** True iff one of the given comparators is a ReverseComparator whose
     * base comparator equals the other one.
     */
    public static boolean areInverses(final Comparator a, final Comparator b) {
        if (a instanceof ReverseComparator)
            return ((ReverseComparator)a).baseComparator.equals(b);
        else if (b instanceof ReverseComparator)
            return ((ReverseComparator)b).baseComparator.equals(a);
        else
            return false;
    }

    // Comparator methods
    public int compare(final Object a, final Object b) {
        return -baseComparator.compare(a, b);
    }
    
    /** Returns TRUE if the argument is a ReverseComparator with a
     * base comparator that is equal to this reverse comparator's base
     * comparator.
     */
    public boolean equals(Object that) {
        if (that == this)
            return true;
        
        if (!(that instanceof ReverseComparator))
            return false;
        
        // Two reverse comparators are equal when their bases are equal, the same base test
        // areInverses uses.
        return baseComparator.equals(((ReverseComparator) that).baseComparator);
    }

    /**
     * Private, so instances come only from makeReverseComparator(), which undoes double reversal.
     */
    private ReverseComparator(final Comparator baseComparator) {
        this.baseComparator = baseComparator;
    }
}
