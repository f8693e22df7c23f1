package modelobjects.util;

import java.util.Set;

/**
 * A Set whose elements also have positions, so they can be read and removed by index.
 *
 * @see IndexedSortedSet
 */
public interface IndexedSet extends Set
{
    /** Return the element at the given position. */
    Object getElementAt(int index);

    /** Return the index of the given element, or -1 if it is not in this set. */
    int indexOf(Object element);

    /** Add the element and return its index, or -1 if this set already contained it. */
    int addElement(Object element);

    /** Remove the element and return the index it had, or -1 if it was not found. */
    int removeElement(Object element);

    /** Remove the element at the given position and return it. */
    Object removeElementAt(int index);
}
