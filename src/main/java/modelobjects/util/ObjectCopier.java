package modelobjects.util;

/**
 * Makes a copy of an object that can be changed without touching the original, for example a
 * row of a table that is edited before it is applied. Immutable objects may be returned as they
 * are.
 */
public interface ObjectCopier
{
    /**
     * For a mutable object the result must not be the argument itself.
     */
    Object copyObject(Object object);
}
