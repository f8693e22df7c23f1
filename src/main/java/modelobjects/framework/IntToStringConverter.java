package modelobjects.framework;

/**
 * Converts between Integer model values and Strings.
 *
 * @see NumberToStringConverter
 */
public class IntToStringConverter extends NumberToStringConverter {

    /** Empty strings convert to null. */
    public IntToStringConverter() {
        this(true);
    }

    /**
     * @param allowNull allow empty strings to convert to null
     */
    public IntToStringConverter(boolean allowNull) {
        // With allowNull false, an empty string does not convert to null.
        super(Integer.class, allowNull);
    }
}
