/*
 * Formats Date model values as text in the default locale's date-time format, showing null as an
 * empty string. viewValueToModel returns null for any input, so nothing is parsed back.
 */
package modelobjects.framework;

import java.text.DateFormat;
import java.util.Date;

public class DateToStringConverter implements ViewValueConverter {
  protected boolean m_allowNull;

  public DateToStringConverter() {
      this(true);
  }

  public DateToStringConverter(boolean allowNull) {
      m_allowNull = allowNull;
  }

  public Object viewValueToModel(Object viewValue)
          throws ViewValueConversionException {
      return null;
  }

  public Object modelValueToView(Object modelValue)
          throws ViewValueConversionException {
      if (modelValue == null) {
          return "";
      } else if (modelValue instanceof Date) {
          Date date = (Date)modelValue;
          // A new formatter with default style and locale is obtained on each call.
          return DateFormat.getDateTimeInstance().format(date);
      }

      // Any non-null value that is not a Date is rejected.
      throw new ViewValueConversionException(
              "Failed to convert value: " + modelValue);
  }

  public String[] getViewStringValues() {
      return null;
  }

  public boolean isViewValueToModelSupported() {
      return true;
  }

  public Class getModelClass() {
      return Date.class;
  }

  public Class getViewClass() {
      return String.class;
  }
}
