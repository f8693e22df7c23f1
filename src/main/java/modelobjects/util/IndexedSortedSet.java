package modelobjects.util;

import java.io.Serializable;
import java.util.AbstractSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.SortedSet;

/**
 * Elements are kept in an ArrayList in ascending order under the comparator, or under natural
 * ordering when it is null. Lookups are binary searches and elements can be read by position. Two
 * elements that compare as 0 count as the same element, so only the first one is kept.
 */
public class IndexedSortedSet
    extends AbstractSet
    implements SortedSet, IndexedSet, ResortableSortedSet, Serializable
{
    private static final int DEFAULT_INITIAL_CAPACITY = 8;
    private static final int DEFAULT_MINIMUM_CAPACITY = 4;

    private ArrayList arrayList;
    private Comparator comparator;

    public IndexedSortedSet()  { this(null, DEFAULT_INITIAL_CAPACITY); }
    public IndexedSortedSet(Comparator comparator)  { this(comparator, DEFAULT_INITIAL_CAPACITY); }
    public IndexedSortedSet(int initialCapacity)  { this(null, initialCapacity); }
    public IndexedSortedSet(Collection c)
    {
        // The capacity is at least 4, so an empty collection still gets 4 slots. A collection of
        // 100 gets 100 slots, so addAll never has to grow the list.
        this(null, Math.max(c.size(), DEFAULT_MINIMUM_CAPACITY));
        // Each element goes through add, which binary-searches and inserts it. The input therefore
        // needs no particular order.
        addAll(c);
    }
    public IndexedSortedSet(Comparator comparator, Collection c)
    {
        this(comparator, Math.max(c.size(), DEFAULT_MINIMUM_CAPACITY));
        addAll(c);
    }

    public IndexedSortedSet(Comparator comparator, int initialCapacity)
    {
        arrayList = new ArrayList(initialCapacity);
        this.comparator = comparator;
    }

    public Comparator comparator()
    {
        return comparator;
    }

    /** Sort the list using a different comparator. */
    public void sortBy(Comparator comparator)
    {
        // The copy is sorted before anything changes. If the new comparator throws, the list and
        // the old comparator are left as they were.
        Object[] sortarray = arrayList.toArray();
        // Arrays.sort is stable, so elements the new comparator calls equal keep their previous
        // relative order.
        Arrays.sort(sortarray, comparator);
        this.comparator = comparator;
        arrayList.clear();
        // Appending in sorted order keeps the ascending invariant without a search per element.
        for (int i = 0, n = sortarray.length; i < n; i++)
            arrayList.add(sortarray[i]); // No need to bother with adds, the array is already sorted
    }

    public int size()
    {
        return arrayList.size();
    }

    public Iterator iterator()
    {
        return arrayList.iterator();
    }

    /** Return an array of the values in ascending order. */
    public Object[] toArray()
    { 
        return arrayList.toArray();
    }

    public Object[] toArray(Object[] a)
    { 
        return arrayList.toArray(a);
    }

    public void clear()
    {
        arrayList.clear();
    }

    /** Add element to this set.  Return true if the element was added, or false if
        this set already contained that element. */
    public boolean add(Object element)
    {
        // A result of -1 - p means "absent, belongs at p". For example, -3 means insert at 2 and
        // -1 means insert at the front.
        int where = binarySearch(element);
        if (where < 0) {
            arrayList.add(-1 - where, element);
            return true;
        } else {
            return false;
        }
    }

    public boolean remove(Object element)
    {
        int where = binarySearch(element);
        if (where >= 0) {
            arrayList.remove(where);
            return true;
        }
        else
            return false;
    }

    /** Add element to this set.  Return the index where it was added, or -1 if
        this set already contained that element. */
    public int addElement(Object element)
    {
        int where = binarySearch(element);
        if (where < 0) {
            where = -1 - where;
            arrayList.add(where, element);
            return where;
        } else {
            return -1;
        }
    }

    /** Remove the given element and return its
        location, or return -1 if the given element was not found.
    */
    public int removeElement(Object element)
    {
        int where = binarySearch(element);
        if (where >= 0) {
            arrayList.remove(where);
            return where;
        } else {
            return -1;
        }
    }

    /** Remove the indexed element and return it. */
    public Object removeElementAt(int index)
    {
        // A bad index makes ArrayList.get throw before anything is removed.
        Object element = getElementAt(index);
        arrayList.remove(index);
        return element;
    }


    public Object first()
    {
        // On an empty set, ArrayList.get throws IndexOutOfBoundsException.
        return arrayList.get(0);
    }

    public Object last()
    {
        return arrayList.get(arrayList.size()-1);
    }

    /** Return the index of the given element in this set, or -1 */
    public int indexOf(Object element)
    {
        int where = binarySearch(element);
        return where < 0 ? -1 : where;
    }

    /** Return the index of the given element in this set if it were to be
        found, even if it is not actually present.  This can range from 0 for
        anything <= the smallest one, to the size of the set for anything >
        the largest one.
    */
    public int indexFrom(Object element)
    {
        int where = binarySearch(element);
        // For the set [b, d], "c" searches to -2 and maps to 1, "d" gives 1, and "e" gives 2,
        // which is the size.
        return where < 0 ? -1 - where : where;
    }


    public Object getElementAt(int index)
    {
        return arrayList.get(index);
    }


    /** Return a range view of this set, starting at fromElem, and stopping
        just _before_ toElem.
    */
    public SortedSet subSet(Object fromElem, Object toElem)
    {
        // Null bounds are rejected here because SubSet uses null to mean unbounded on that side.
        if (fromElem == null || toElem == null)
            throw new NullPointerException();
        // The order check uses this set's ordering. Under a reverse comparator, ("zebra", "a") is
        // a valid range.
        if (compare(fromElem,toElem) > 0)
            throw new IllegalArgumentException("fromElem > toElem");

        // This is a live view. Later adds and removes on this set show up in it.
        return new SubSet(this, fromElem, toElem);
    }
   

    /** Return a range view of this set, starting at the beginning and stopping
        just before toElem.
    */
    public SortedSet headSet(Object toElem)
    {
        if (toElem == null)
            throw new NullPointerException();

        return new SubSet(this, null, toElem);
    }
   
    /** Return a range view of this set, starting with fromElem and going to the
        end.
    */
    public SortedSet tailSet(Object fromElem)
    {
        if (fromElem == null)
            throw new NullPointerException();

        return new SubSet(this, fromElem, null);
    }
  
    // --- Private/internal methods ---

    /** A binary search that works with or without a comparator.  Return the
        index if the object was already in set, or -1 - (insertion
        point) if the object needs to be inserted at (insertion point).
    */
    protected int binarySearch(Object key)
    {
        // This relies on arrayList being sorted under the current compare().
        int left = 0;
        int right = arrayList.size() - 1;

        while (right >= left) {
            int mid = (left + right) / 2;
            int cmp = compare(key, arrayList.get(mid));
            if (cmp > 0)
                left = mid + 1;
            else if (cmp < 0)
                right = mid - 1;
            else
                return mid;
        }
        // left is the insertion point. -1 - left is always negative, even when left is 0, so it
        // cannot be confused with a found index.
        return -1 - left;
    }

  
    protected int compare(Object a, Object b)
    {
        // Without a comparator, elements must be Comparable, or this throws ClassCastException.
        return comparator != null ? comparator.compare(a,b) : ((Comparable)a).compareTo(b);
    }



    // --- SubSet ---
    // A subset mirrors the parent (as opposed to a copy of it) because it is just a view on the elements in a specified interval

    static class SubSet
        extends AbstractSet
        implements SortedSet, Serializable
    {
        /**
         * The bounds are resolved against the parent on every call. Nothing is cached, so the view
         * follows changes to the parent.
         */
        private IndexedSortedSet parent;
        private Object loBound;
        private Object hiBound;

        SubSet(IndexedSortedSet parent, Object loBound, Object hiBound)
        {
            this.parent = parent;
            this.loBound = loBound;
            this.hiBound = hiBound;
        }

        /** Return size of the subset, computed from the positions of the bounds in the parent. */
        public int size()
        {
            // hiBound is exclusive. For parent [a, c, e] with bounds b and e, the start is 1 and
            // the end is 2, so the size is 1.
            int startIndex = loBound == null ? 0 : parent.indexFrom(loBound);
            int endIndex = hiBound == null ? parent.size() : parent.indexFrom(hiBound);
            return endIndex-startIndex;
        }


        public Iterator iterator()
        {
            return new SubsetIterator(parent, loBound, hiBound);
        }

  
        public Comparator comparator()
        {
            return parent.comparator();
        }

        public Object first()
        {
            // indexFrom gives the position of the first element that is >= loBound.
            int where = loBound == null ? 0 : parent.indexFrom(loBound);
            if (where < (hiBound == null ? parent.size() : parent.indexFrom(hiBound)))
                return parent.getElementAt(where);
            else
                throw new NoSuchElementException();
        }


        public Object last()
        {
            // This is the position just before the first element >= hiBound, because hiBound
            // itself is excluded.
            int where = hiBound == null ? parent.size()-1 : parent.indexFrom(hiBound)-1;
            if (where >= (loBound == null ? 0 : parent.indexFrom(loBound)))
                return parent.getElementAt(where);
            else
                throw new NoSuchElementException();
        }


        public SortedSet subSet(Object fromElem, Object toElem)
        {
            if (fromElem == null || toElem == null)
                throw new NullPointerException();
            if (loBound != null && parent.compare(loBound, fromElem) > 0)
                fromElem = loBound;
            if (hiBound != null && parent.compare(hiBound, toElem) < 0)
                toElem = hiBound;

            return parent.subSet(fromElem, toElem);
        }


        public SortedSet headSet(Object toElem)
        {
            if (toElem == null)
                throw new NullPointerException();

            if (hiBound != null && parent.compare(hiBound, toElem) < 0)
                toElem = hiBound;

            return loBound == null ? parent.headSet(toElem) : parent.subSet(loBound, toElem);
        }
        
   
        public SortedSet tailSet(Object fromElem)
        {
            if (fromElem == null)
                throw new NullPointerException();
            if (loBound != null && parent.compare(loBound, fromElem) > 0)
                fromElem = loBound;

            return hiBound == null ? parent.tailSet(fromElem) : parent.subSet(fromElem, hiBound);
        }
     
    }


    /**
     * Walks the parent's own iterator from the beginning, skipping elements below loBound.
     * Changing the parent mid-walk makes the ArrayList iterator throw
     * ConcurrentModificationException.
     */
    static class SubsetIterator
        implements Iterator, Serializable
    {
        SubsetIterator(IndexedSortedSet parent, Object loBound, Object hiBound)
        {
            this.parent = parent;
            this.loBound = loBound;
            this.hiBound = hiBound;
            this.iter = parent.iterator();
            // The first element is fetched ahead of time, so hasNext only has to compare against
            // the sentinel.
            advanceToFirst();
        }

        public boolean hasNext()
        {
            return nextElem != NO_NEXT_VALUE;
        }

        public Object next()
        {
            if (nextElem == NO_NEXT_VALUE)
                throw new NoSuchElementException();
            Object result = nextElem;
            advanceToNext();
            return result;
        }

        public void remove()
        {
            throw new java.lang.UnsupportedOperationException();
        }

        private void advanceToFirst()
        {
            nextElem = NO_NEXT_VALUE;
            for (;iter.hasNext();) {
                Object candidate = iter.next();
                if (loBound == null || parent.compare(candidate, loBound) >= 0) {
                    if (hiBound == null || parent.compare(candidate, hiBound) < 0)
                        nextElem = candidate;
                    break;
                }
                // Else skip the element, keep looking
            }
        }

        private void advanceToNext()
        {
            nextElem = NO_NEXT_VALUE;
            if (iter.hasNext()) {
                Object candidate = iter.next();
                // Iteration ends at the first element >= hiBound, and everything after it is
                // ignored because the list is sorted.
                if (hiBound == null || parent.compare(candidate, hiBound) < 0)
                    nextElem = candidate;
            }
        }

        /**
         * The sentinel is compared by identity, so no stored element can be taken for the end of
         * iteration.
         */
        private static final Object NO_NEXT_VALUE = new Object(); // Used to signal end of iteration. 
    
        private IndexedSortedSet parent;
        private Object loBound;
        private Object hiBound;

        private Iterator iter;
        private Object nextElem;
    }



  
    // --- Testing ---
    public static void main(String[] argv)
    {
        Comparator myReverse = new Comparator()
            {
                public int compare(Object o1, Object o2) {
                    return -((Comparable)o1).compareTo(o2);
                }

                public boolean equals(Object c)
                {
                    return false;
                }
            };

        IndexedSortedSet arr = new IndexedSortedSet();

        // Insert out of order:
        arr.add("this");
        arr.add("is");
        arr.add("a");
        arr.add("zebra");
        arr.add("test");
        arr.add("of");
        arr.add("IndexedSortedSet");

        // Show sorted result:
        System.out.println(arr);

        System.out.println(arr.subSet("a", "z"));
        System.out.println(arr.subSet("a", "zebra"));

        // Test indexOf:
        System.out.println("indexOf(of) = " + arr.indexOf("of"));
        System.out.println("indexOf(foo) = " + arr.indexOf("foo"));

        // Head/tail tests:
        System.out.println(arr.headSet("test"));
        System.out.println(arr.tailSet("test"));

        // Test inverse sort:
        System.out.println("Reversing...");
        // After this call, the order and every bound check use the reversed comparator.
        arr.sortBy(myReverse);
        System.out.println(arr);

        // This range is valid only under the reversed order, where "zebra" comes first.
        System.out.println(arr.subSet("zebra", "a"));
    }
}
