package modelobjects.framework;

import java.text.DateFormat;
import java.text.MessageFormat;
import java.util.Date;

/**
 * A ViewValueConverter that converts from a Long to a String and back. The value
 * to be reflected is the number of milliseconds since the epoch, a duration in milliseconds, or zero.
 * The string that is reflected onto the user interface is either null for zero, a date/time stamp,
 * or, in uptime mode, a text string indicating a duration in days, hours and minutes.
 */

 public class LongDateToStringConverter implements ViewValueConverter  {
	/**
	 * Argument indices for the message format: {0} is days, {1} hours, {2} minutes.
	 */
	private static final int ITEM_DAYS = 0;
	private static final int ITEM_HOURS = 1;
	private static final int ITEM_MINUTES = 2;

	boolean         m_allowNull;        // blank view values are accepted
	boolean         m_uptime;           // show durations instead of dates
	DateFormat      m_dateFormat;       // only used in non-uptime support
	String          m_msgFormat; 				// used for uptime support only


	/*
	 * Default constructor.  Sets up the default date formatting.
	 */
	public LongDateToStringConverter() {
		// Blank view values are accepted, and dates use the default locale's date-time format.
		this(true, DateFormat.getDateTimeInstance());
	}

  public LongDateToStringConverter(boolean isNullAllowed, DateFormat format) {
		setNullAllowed(isNullAllowed);
		setDateFormat(format);
	}

/**
 * Special constructor used when you want the display to show as days, hours and minutes with a long as the underlying
 * value.  When this is used, the date format is nulled.
 * @param uptimeOnly - true if only support uptime in the conversions, the default is dates
 * @param msgStringFmt - the message format string for the days, hours and minutes
 */

	public LongDateToStringConverter(boolean uptimeOnly, String msgStringFmt) {
		// No date format is set in this mode. Output relies on the message format instead.
		this(true, (DateFormat)null);
		setUptimeMode(uptimeOnly);
		setMsgFormat(msgStringFmt);
	}



	/**
	 * Specifies whether a blank view value is accepted as zero.
	 *
	 * @param isNullAllowed - true if blank values should be accepted
	 */
	public void setNullAllowed(boolean isNullAllowed) {
		m_allowNull = isNullAllowed;
	}

	/**
	 * Returns whether a blank view value is accepted.
	 */
	public boolean isNullAllowed() {
		return m_allowNull;
	}



// ** CONTEXT CHANGERS **


	/**
	 * Allows changing the DateFormat held for output on view-value
	 * generating conversions.  This change is immediate.
	 */
	public void setDateFormat(DateFormat format) {
		m_dateFormat = format;
	}
	/**
	 * Returns the DateFormat currently held.
	 */
	public DateFormat getDateFormat() {
		return m_dateFormat;
	}

	/**
	 * Sets the message format used for uptime conversions.
	 */
	public void setMsgFormat(String fmt) {
		m_msgFormat = fmt;
	}

	/**
	 * Returns the message format used for transfer to a uptime string.
	 */
	public String getMsgFormat() {
		return( m_msgFormat);
	}

	/**
	 * Sets whether values are shown as durations (uptime) rather than dates.
	 */
	public void setUptimeMode(boolean yesno) {
		m_uptime = yesno;
	}

	/**
	 * Returns the mode used to indicate if this object is being used for an uptime report, rather than a date report or not.
	 */
	public boolean isUptimeMode() {
		return( m_uptime);
	}



// ** VIEWER  CONVERTER INTERFACE IMPLEMENTATION **

	/**
	 * Converts the String view-value back to a Long; any string currently yields zero.
	 *
	 * @throws ViewValueConversionException
	 * if the incoming value is not a string, or is null when null is not allowed
	 */
	public Object viewValueToModel(Object value)
		throws ViewValueConversionException
	{
		Long        lResult;            // result value

		lResult = null;

		if( value instanceof String || ( value == null && isNullAllowed()))
		{
			// A blank string maps to zero only when null is allowed.
			if( isNullAllowed() && ( value == null || value.equals( "")))
				lResult = new Long( 0);

			else
			{
				String strTime = (String)value;
				lResult = new Long( 0);
			}
		}
		else
			throw new ViewValueConversionException( "expected a string");

		return( lResult);
	}

	/**
	 * Converts the Long model-value to a formatted value.
	 * This conversion is affected by the context
	 * established and fails if the incoming value is not a Long.
	 */
	public Object modelValueToView(Object value)
		throws ViewValueConversionException
	{
	long  lTime;
	String strS=null;

		if( value instanceof Long)
		{
			lTime = ((Long)value ).longValue();
			// zero is shown as no value
			if( lTime == 0 )
				strS =  null;
			else
			if( isUptimeMode())
			{
				long    tmpTime;        // temporary time value
				Integer aVals[];                // arguments for the call
				long  days, hours, minutes;

				aVals = new Integer[3];
				// Worked example: 90,061,000 ms is 1501 whole minutes, giving 1 day, 1 hour, 1
				// minute. Division truncates toward zero, so a negative input gives negative
				// parts.
				tmpTime = lTime/(1000*60); // get whole minutes
				minutes = tmpTime % 60; // leftover minutes
				tmpTime /= 60;          // get whole hours
				hours = tmpTime % 24;   // leftover hours
				tmpTime /= 24;
				days = tmpTime;

				aVals[ITEM_DAYS] = new Integer( (int)days);
				aVals[ITEM_HOURS] = new Integer( (int)hours);
				aVals[ITEM_MINUTES] = new Integer((int)minutes);

				// A new MessageFormat is built on every call. A null or malformed pattern throws
				// here, not in setMsgFormat.
				strS = new MessageFormat( getMsgFormat()).format( aVals);
			}
			else
				strS  = getDateFormat().format( new Date( lTime));
		}
		else
			throw new ViewValueConversionException( value + " is not an acceptable type");

		return( strS );
	}

	/**
	 * This routine is not implemented by this converter.
	 */
	public String[] getViewStringValues() {
		return null;
	}

	/**
	 * This converter always returns true to enable moving from
	 * view value to model value.
	 * @return true always
	 */
	public boolean isViewValueToModelSupported() {
		return true;
	}


	/**
	 * Returns the internal class for the model (Long) type.
	 */
	public Class getModelClass()
	{
		return Long.class;
	}

	/**
	 * Returns the internal class for the view (String) type.
	 */
	public Class getViewClass()
	{
		return String.class;
	}

}
