package modelobjects.framework;

import java.math.BigDecimal;

/**
 * Converts between BigDecimal model values and Strings; empty strings convert to null.
 *
 * @see NumberToStringConverter
 */
public class BigDecimalToStringConverter extends NumberToStringConverter {

    public BigDecimalToStringConverter() {
        // true lets empty strings convert to null, as in the other number converters.
        super(BigDecimal.class, true);
    }
}
