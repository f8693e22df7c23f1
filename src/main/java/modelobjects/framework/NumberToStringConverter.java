package modelobjects.framework;

import java.lang.reflect.Constructor;

/**
 * A view value converter that converts between numbers and Strings. Can be
 * used for number classes that have a String constructor, such as Shorts,
 * Integers, Longs, Doubles and Floats.
 *
 * @see ViewValueConverter
 */
public class NumberToStringConverter implements ViewValueConverter {

    protected boolean m_allowNull;
    protected Class m_modelClass;

    /**
     * @param modelClass a number class with a String constructor, e.g. Short,
     *        Integer, Long, Float or Double; empty strings convert to null
     */
    public NumberToStringConverter(Class modelClass) {
        this(modelClass, true);
    }

    /**
     * @param modelClass a number class with a String constructor, e.g. Short,
     *        Integer, Long, Float or Double
     * @param allowNull allow empty strings to convert to null
     */
    public NumberToStringConverter(Class modelClass, boolean allowNull) {
        m_modelClass = modelClass;
        m_allowNull = allowNull;
    }

    /**
     * @throws ViewValueConversionException exception is thrown if
     *         viewValue is not a String or is not parseable into m_modelClass
     */
    public Object viewValueToModel(Object viewValue)
    throws ViewValueConversionException {
        // Only Strings are accepted; null fails the instanceof check, so the null test below is
        // never true and null input always throws.
        if ( viewValue instanceof String ) {
            // With allowNull set an empty string becomes null; otherwise it reaches the
            // constructor, which rejects it and throws.
            if (m_allowNull && (viewValue == null || viewValue.equals("")))
                return null;
            else {
                try {
                    String aString = (String)viewValue;
                    // The model class must have a public constructor taking one String, e.g.
                    // Integer turns "42" into 42; any failure is reported as a conversion error.
                    Constructor number_ctor = m_modelClass.getConstructor(getViewClass());
                    return number_ctor.newInstance( new Object[] {(String)viewValue} );
                } catch (Exception e) {
                    throw new ViewValueConversionException("Failed to convert <" + viewValue + "> to a " + m_modelClass.getName() );
                }
            }
        } else {
            String aString = "null";
            if (viewValue != null)
                aString = viewValue.getClass().getName();
            throw new ViewValueConversionException(aString + " is not an allowed type - expecting " + getViewClass().getName() + " (" + viewValue + ")" );
        }
    }

    public Object modelValueToView(Object modelValue)
    throws ViewValueConversionException {
        // Null model values are shown as an empty string, which converts back to null when
        // allowNull is set.
        return modelValue == null ? "" : modelValue.toString();
    }

    public String[] getViewStringValues() {
        // Returns null because numbers have no fixed set of view values.
        return null;
    }

    public boolean isViewValueToModelSupported() {
        return true;
    }

    public Class getModelClass() {
        return m_modelClass;
    }

    public Class getViewClass() {
        return String.class;
    }
}
