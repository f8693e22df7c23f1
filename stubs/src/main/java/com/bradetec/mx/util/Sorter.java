/* Stand-in for the domain management client API (not the vendor's code): sorts arrays by collation keys. */
package com.bradetec.mx.util;

import java.text.CollationKey;
import java.text.Collator;
import java.util.Arrays;
import java.util.Comparator;

public final class Sorter
{
    public static final Collator COLLATOR = Collator.getInstance();

    private Sorter()
    {
    }

    /** Sorts the first length elements of array in place by their collation keys and returns the array. */
    public static Object[] sort(Object[] array, ICollationKeyProvider provider, int length)
    {
        CollationKey[] keys = new CollationKey[length];
        Integer[] order = new Integer[length];
        for (int i = 0; i < length; i++)
        {
            keys[i] = provider.getCollationKey(array[i]);
            order[i] = Integer.valueOf(i);
        }
        Arrays.sort(order, Comparator.comparing(i -> keys[i]));
        Object[] sorted = new Object[length];
        for (int i = 0; i < length; i++)
        {
            sorted[i] = array[order[i].intValue()];
        }
        System.arraycopy(sorted, 0, array, 0, length);
        return array;
    }
}
