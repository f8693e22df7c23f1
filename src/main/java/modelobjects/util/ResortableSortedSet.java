package modelobjects.util;

import java.util.Comparator;
import java.util.SortedSet;

/**
 * A SortedSet whose ordering can be changed after creation.
 *
 * @see IndexedSortedSet
 */
public interface ResortableSortedSet extends SortedSet
{
    /** Sort the elements by the given comparator, which then becomes this set's comparator
        (null for natural ordering). */
    void sortBy(Comparator comparator);
}
