package modelobjects.framework;

/**
 * Converts between Long model values and Strings; empty strings convert to null.
 *
 * @see NumberToStringConverter
 */
public class LongToStringConverter extends NumberToStringConverter {

    public LongToStringConverter() {
        // true: empty strings convert to null.
        super(Long.class, true);
    }
}
