/*
 * Checks two sorted collections: a list that keeps its elements ordered and unique as they are
 * added, and an indexed set whose positions, insert results and range views follow its comparator.
 * Both are then given the reversed comparator, and the test expects the existing elements to
 * reorder at once and later inserts and ranges to follow the new order.
 */
package modelobjects.util;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class SortedCollectionsTest {

    @Test
    public void sortedArrayListKeepsItsOrderOnAddAndResort() {
        SortedArrayList list = new SortedArrayList();
        // Five inputs with "apple" twice, so four elements are expected.
        for (String s : new String[] { "pear", "apple", "fig", "banana", "apple" })
            list.add(s);
        // equal elements are kept once
        assertEquals(Arrays.asList("apple", "banana", "fig", "pear"), list);
        // Index in sorted order: apple 0, banana 1, fig 2.
        assertEquals(2, list.indexOf("fig"));

        list.setSortComparator(ReverseComparator.makeReverseComparator(DefaultComparator.getInstance()));
        assertEquals(Arrays.asList("pear", "fig", "banana", "apple"), list);
        // In descending order "cherry" falls between "fig" and "banana", at index 2.
        list.add("cherry");
        assertEquals(Arrays.asList("pear", "fig", "cherry", "banana", "apple"), list);
    }

    @Test
    public void indexedSortedSetPositionsRangesAndResort() {
        IndexedSortedSet set = new IndexedSortedSet(Arrays.asList("d", "b", "f", "a", "e", "c"));
        assertEquals(Arrays.asList("a", "b", "c", "d", "e", "f"), Arrays.asList(set.toArray()));
        // An element already present gives -1 and is not added again.
        assertEquals(-1, set.addElement("c"));
        assertEquals(3, set.indexOf("d"));
        // "cc" is not in the set; 3 is where it would sort, after "c" at 2 and before "d" at 3.
        assertEquals(3, set.indexFrom("cc"));

        // As in SortedSet, the lower bound is included and the upper one excluded, so "e" is left
        // out.
        List<?> view = Arrays.asList(set.subSet("b", "e").toArray());
        assertEquals(Arrays.asList("b", "c", "d"), view);
        // a view of a view stays inside the outer view
        assertEquals(Arrays.asList("c"), Arrays.asList(set.subSet("b", "e").subSet("c", "d").toArray()));
        assertEquals(Arrays.asList("b", "c"), Arrays.asList(set.subSet("b", "e").headSet("d").toArray()));
        assertEquals("d", set.subSet("b", "e").last());

        set.sortBy(ReverseComparator.makeReverseComparator(DefaultComparator.getInstance()));
        assertEquals("f", set.first());
        // After the re-sort the bounds follow the new order, so "e" comes first and "b" is the
        // excluded end.
        assertEquals(Arrays.asList("e", "d", "c"), Arrays.asList(set.subSet("e", "b").toArray()));
        // In the reversed order "0" comes after every letter, so it goes to the end, index 6.
        assertEquals(6, set.addElement("0"));
    }
}
