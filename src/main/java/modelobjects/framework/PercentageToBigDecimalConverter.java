package modelobjects.framework;

import java.math.BigDecimal;

/**
 * A converter between a percentage represented as a BigDecimal and a string
 * representing the percentage using a BigDecimalToStringConverter.
 */
public class PercentageToBigDecimalConverter implements ViewValueConverter
{
  protected BigDecimalToStringConverter m_converter;
  protected int m_scale;
  protected boolean m_allowNull;
	
	/**
	 * Creates a new converter that can transform back and forth between a model
	 * object holding a BigDecimal and a string being returned by a
	 * BigDecimalToStringConverter, converting between the two when needed.
	 */
  public PercentageToBigDecimalConverter(BigDecimalToStringConverter converter, int scale)
	{
  	this(converter, scale, true);
	}

	/**
	 * Same as other constructor, except 'allowNull' determines what is done
	 * when this converter is converting a view value to a model value, and
	 * the underlying converter yields null.  If true, null is returned.
	 */
	public PercentageToBigDecimalConverter(BigDecimalToStringConverter converter, int scale, boolean allowNull)
	{
    m_converter = converter;
    m_scale = scale;
    m_allowNull = allowNull;
	}

  /**
   * Takes a string, and returns the number representing that string divided
   * by 100 as a BigDecimal.
   */
  public Object viewValueToModel(Object viewValue) throws ViewValueConversionException
  {
    // The underlying converter's result is cast to BigDecimal, so it must return a BigDecimal or
    // null for any string it accepts.
    BigDecimal result = (BigDecimal) m_converter.viewValueToModel(viewValue);
    if (m_allowNull && (result == null)) {
      return null;
    } else if (result == null) {
      throw new ViewValueConversionException("Invalid viewValue: a value is required!");
    } else {
      // The value is divided by 100, then rounded half-up to m_scale places of the fraction, not
      // of the percentage. For example, "12.345" with scale 4 gives 0.12345 × 10000 = 1234.5,
      // which rounds to 1235 and becomes 0.1235.
      double factor = Math.pow(10.0, m_scale);
      double temp = (result.doubleValue() / 100.0) * factor;
			temp = Math.round(temp) / factor;
			// Going through Double.toString keeps the short decimal text rather than the exact
			// binary expansion. The result's scale follows that text, not m_scale, so "50" with
			// scale 2 yields 0.5, not 0.50.
			result = new BigDecimal(Double.toString(temp));
			return result;
    }
  }

	/**
	 * Converts a BigDecimal, multiplied by 100, to a string.
	 */
	public Object modelValueToView(Object modelValue) throws ViewValueConversionException
	{
		// A null model is shown as an empty string without consulting the underlying converter.
		if (modelValue == null) {
			return "";
		} else if (modelValue instanceof BigDecimal) {
      BigDecimal bigDec = (BigDecimal) modelValue;
      // The multiplication is exact, so only setScale rounds. For example, 0.12345 with scale 2
      // becomes 12.34500, then 12.35.
      bigDec = bigDec.multiply(new BigDecimal(100.0));
      bigDec = bigDec.setScale(m_scale, BigDecimal.ROUND_HALF_UP);
      return m_converter.modelValueToView(bigDec);
		} else {
			throw new ViewValueConversionException("Invalid modelValue type: expecting BigDecimal!");
		}
	}

	/**
	 * Returns null, because this converter can convert any String into a BigDecimal
	 * (provided it is a valid format).
	 */
	public String[] getViewStringValues()
	{
		return null;
	}

	/**
	 * Returns true, as this converter can always convert a string into a BigDecimal.
	 */
	public boolean isViewValueToModelSupported()
	{
		return true;
	}

  public Class getModelClass() {
    return BigDecimal.class;
  }
  public Class getViewClass() {
    return String.class;
  }
}
