/*
 * Converts Boolean model values to one of two configurable display strings and back. View strings
 * are matched exactly or ignoring case, depending on the caseSensitive flag, which is off unless
 * the three-argument constructor turns it on.
 */
package modelobjects.framework;

public class BooleanToStringConverter implements ViewValueConverter {
    private String trueString, falseString;
    private boolean caseSensitive;

    public BooleanToStringConverter() {
        // Arguments run false string first, then true string.
        this("false", "true", false);
    }

    // By default, value checking is case insensitive.
    public BooleanToStringConverter(String falseString,
                                    String trueString) {
        this(falseString, trueString, false);
    }

    public BooleanToStringConverter(String falseString,
                                    String trueString,
                                    boolean caseSensitive) {
        this.falseString = falseString;
        this.trueString = trueString;
        this.caseSensitive = caseSensitive;
    }

    public String[] getViewStringValues() {
        // Index 0 holds the false string and index 1 the true string.
        return new String[] { falseString, trueString };
    }

    public Class getModelClass() {
        return Boolean.class;
    }

    public Class getViewClass() {
        return String.class;
    }

    public String getTrueString() {
        return trueString;
    }

    public void setTrueString(String trueString) {
        this.trueString = trueString;
    }

    public String getFalseString() {
        return falseString;
    }

    public void setFalseString(String falseString) {
        this.falseString = falseString;
    }

    public boolean isCaseSensitive() {
        return caseSensitive;
    }

    public void setCaseSensitive(boolean caseSensitive) {
        this.caseSensitive = caseSensitive;
    }

    public Object viewValueToModel(Object viewValue)
                                    throws ViewValueConversionException {
        if (viewValue instanceof String) {
            String v = (String)viewValue;
            // The true string is tested first, so if both strings are equal (ignoring case when
            // insensitive) the result is TRUE. Example: "YES" with true string "yes" gives TRUE
            // when insensitive and an exception when sensitive.
            if (caseSensitive) {
                if (v.equals(trueString))
                    return Boolean.TRUE;
                else if (v.equals(falseString))
                    return Boolean.FALSE;
            } else {
                if (v.equalsIgnoreCase(trueString))
                    return Boolean.TRUE;
                else if (v.equalsIgnoreCase(falseString))
                    return Boolean.FALSE;
            }
        }
        // Reached for non-String input or a string matching neither value.
        throw new ViewValueConversionException(
                "value not " + falseString + " or " + trueString);
    }

    public Object modelValueToView(Object modelValue)
                                    throws ViewValueConversionException {
        if (modelValue == null) {
            // null shows as the false string.
            modelValue = Boolean.FALSE;
        }
        if (modelValue instanceof Boolean) {
            return modelValue.equals(Boolean.TRUE) ? trueString : falseString;
        }
        throw new ViewValueConversionException("value not boolean");
    }

    public boolean isViewValueToModelSupported() {
        return true;
    }
}
