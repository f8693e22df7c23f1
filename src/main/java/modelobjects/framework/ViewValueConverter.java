package modelobjects.framework;

/**
 * Converts an aspect value between its model representation and the representation a view
 * shows, for example an Integer model value and the String in a text field.
 *
 * @see ViewAspectAdapter
 */
public interface ViewValueConverter {

    /**
     * @throws ViewValueConversionException if viewValue cannot be converted to the model class
     */
    Object viewValueToModel(Object viewValue) throws ViewValueConversionException;

    /**
     * @throws ViewValueConversionException if modelValue is not of the model class
     */
    Object modelValueToView(Object modelValue) throws ViewValueConversionException;

    /**
     * @return the view values that convert, for views offering a fixed choice, or null if there
     *         is no such list
     */
    String[] getViewStringValues();

    /** @return false if only model to view conversion is possible */
    boolean isViewValueToModelSupported();

    /**
     * The class viewValueToModel returns and modelValueToView accepts.
     */
    Class getModelClass();

    /**
     * The class the view shows, for example String for PropertyEditorViewValueConverter.
     */
    Class getViewClass();
}
