package modelobjects.util.swing;

import java.awt.Color;
import java.awt.Font;
import java.text.DecimalFormat;
import java.util.StringTokenizer;

import javax.swing.DefaultCellEditor;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * An editor for cells containing time-offset strings, primarily for timecodes
 * such as time-indexes in a wave file or points along a timeline.
 * <p>
 * The text field is colored red while its text is not a valid time index or
 * lies outside the range of seconds given to the factory method.
 */
public class TimeCodeCellEditor extends DefaultCellEditor {

	private JTextField textField;
	private FieldValidator validator;

	private static Color GOOD = Color.white;
	private static Color BAD = new Color(255, 160, 160);

	private static DecimalFormat format1 = new DecimalFormat("#0");
	private static DecimalFormat format2 = new DecimalFormat("00");
	private static DecimalFormat format3 = new DecimalFormat("00.000");

	public static TimeCodeCellEditor makeInstance(int minTime, int maxTime) {
		return makeInstance(UIManager.getFont("TextField.font"), true, minTime, maxTime);
	}
	public static TimeCodeCellEditor makeInstance(Font font) {
		// Without a minimum and maximum, the range is 0 to 86400 seconds, which is 24 hours, and
		// fractions are allowed.
		return makeInstance(font, false, 0.0, 24 * 60 * 60.0);
	}
	public static TimeCodeCellEditor makeInstance(Font font, boolean wholeSeconds, double minTime, double maxTime) {
		final JTextField textField = new JTextField(10);
		textField.setFont(font);
		textField.setHorizontalAlignment(SwingConstants.RIGHT);
		final FieldValidator validator = new FieldValidator(textField, wholeSeconds, minTime, maxTime);
		textField.getDocument().addDocumentListener(validator);
		return new TimeCodeCellEditor(textField, validator);
	}

	private TimeCodeCellEditor(JTextField textField, FieldValidator validator) {
		super(textField);
		this.textField = textField;
		this.validator = validator;
		setClickCountToStart(1);
		// Starts at "0:00:00.000", or "0:00:00" with whole seconds.
		setTimeInSeconds(0);
	}

	/**
	 * Displays the given timeIndex (supplied in seconds) in this editor's
	 * text field.  The number is formatted as h:mm:ss, or h:mm:ss.sss when
	 * fractional seconds are allowed.
	 */
	public void setTimeInSeconds(double seconds) {
		if (seconds < 0) {
			throw new IllegalArgumentException("value must be non-negative");
		}
		textField.setText(getTimeString(seconds, validator.getWholeSeconds()));
	}

	/**
	 * Looks in the text editor for a time index (hh:mm:ss.sss or similar)
	 * and returns it as a double precision number.  Leading zeros do not
	 * need to be present.
	 */
	public double getTimeInSeconds() {
		String text = textField.getText();
		if (!validator.checkText(text)) {
			// Invalid text is reported as NumberFormatException, which the caller has to handle.
			throw new NumberFormatException(text + "is not a valid number");
		}
		if (!validator.checkRange(text)) {
			throw new NumberFormatException("'" + text + "' is outside the valid range of " + (long)validator.getMinSeconds() + " to " + (long)validator.getMaxSeconds());
		}
		return parseTimeIndex(text);
	}
	/**
	 * Parses a String, possibly obtained using getTimeString, and turns
	 * it into a double-precision floating-point count of seconds.  Leading
	 * zeros are not necessary.  Returns -1 for a null or empty string.
	 */
	public static double parseTimeIndex(String timeIndex) {
		double rv = -1;
		// Returns -1 for empty text. checkRange then rejects it whenever the minimum is 0 or more.
		if (timeIndex == null || timeIndex.length() == 0) return rv;
		// The separators are returned as tokens so each number can be read in the context of the
		// separator before it.
		StringTokenizer parser = new StringTokenizer(timeIndex, ":.", true);
		char tokenSeparator = 0;
		rv = 0;
		while (parser.hasMoreTokens()) {
			String token = parser.nextToken();
			char firstChar = token.charAt(0);
			if (firstChar == ':' || firstChar == '.') {
				tokenSeparator = firstChar;
				continue;
			} 
			if (tokenSeparator == '.') {
				//decimal separator -- just add to seconds count
				rv += Double.parseDouble("0." + token);
			} else {
				// Each colon group moves the earlier value up by 60. For example, "1:02:03" gives
				// (1*60+2)*60+3 = 3723.
				rv = 60 * rv + Double.parseDouble(token);
			}
			// Marks that digits were read last; the value only has to differ from '.'.
			tokenSeparator = '1';
		}
		return rv;
	}

	/**
	 * Gets a string representing the given <code>timeIndex</code> in seconds.  The format
	 * is an hours field, plus minutes, seconds, and (optionally)
	 * fractional seconds.  A second's fraction is shown only if <code>wholeSecondsOnly</code>
	 * is false.
	 */
	public static String getTimeString(double timeIndex, boolean wholeSecondsOnly) {
		if (wholeSecondsOnly) {
			return formatTime(timeIndex, format1, format2, format2);
		} else {
			return formatTime(timeIndex, format1, format2, format3);
		}
	}

	public static String formatTime(double timeIndex, DecimalFormat hourFormat, DecimalFormat minuteFormat, DecimalFormat secondFormat) {
		if (timeIndex < 0) {
			// A negative value is printed as a raw double, not as h:mm:ss.
			return Double.toString(timeIndex);
		} else {
			long sec = (long)timeIndex;
			long hrs = sec / 3600;
			long min = (sec / 60) % 60;
			// Keeps the fraction with the seconds. For example, 3723.5 gives 1 hour, 2 minutes and
			// 3.5 seconds, shown as "1:02:03.500".
			double secsWithFrac = (timeIndex - sec) + sec % 60;
			StringBuffer rv = new StringBuffer();
			rv.append(hourFormat.format(hrs));
			rv.append(":");
			rv.append(minuteFormat.format(min));
			rv.append(":");
			rv.append(secondFormat.format(secsWithFrac));
			return rv.toString();
		}
	}

	static class FieldValidator implements DocumentListener {
		private JTextField textField;
		private boolean wholeSeconds;
		private double minSeconds, maxSeconds;
		FieldValidator(JTextField textField, boolean wholeSeconds, double minSeconds, double maxSeconds) {
			this.textField = textField;
			this.wholeSeconds = wholeSeconds;
			this.minSeconds = minSeconds;
			this.maxSeconds = maxSeconds;
		}

		void checkDoc() {
			Color currentBackground = textField.getBackground();
			if (!(checkText(textField.getText()) && checkRange(textField.getText()))) {
				// Colors are compared by reference against the shared constants, which avoids
				// resetting the background on every keystroke.
				if (currentBackground != BAD) {
					textField.setBackground(BAD);
				}
			} else if (currentBackground != GOOD) {
				textField.setBackground(GOOD);
			}
		}

		/**
		 * The document will be colored red if the time-text is invalid.
		 * An empty string is valid.  Otherwise the string may contain only
		 * digits, colons (:) and periods (.), as groups of digits separated
		 * by single separators and starting with a group of digits.  At most
		 * two colons and one decimal point are allowed, colons may not follow
		 * the decimal point, and no decimal point is allowed when whole
		 * seconds are required.  Digit groups following a colon (minutes and
		 * seconds) may not exceed 59.
		 */
		boolean checkText(String txt) {
			// Checks the characters first so the tokenizer only ever sees digits and separators.
			int len = txt.length();
			for (int i = 0; i < len; i++) {
				char c = txt.charAt(i);
				if (c != ':' && c != '.' && (c < '0' || c > '9')) return false;
			}
			//possibly-legal (but maybe out of range!) string

			//break down into tokens to examine the string
			StringTokenizer parser = new StringTokenizer(txt, ":.", true);
			String token;
			char firstChar;
			//kind of the previous token: '1' for digits, ':' or '.' for separators
			char previous = 0;
			int numDigitGroups = 0, numColons = 0, numDecPts = 0;
			while (parser.hasMoreTokens()) {
				token = parser.nextToken();
				firstChar = token.charAt(0);
				//look for separator: can be a colon or period
				if (firstChar == ':') {
					//colon encountered
					if (previous != '1') {
						//last one was not a set of digits
						return false;
					} else if (numDecPts > 0 || numColons > 1) {
						//illegal number of colons before these number
						return false;
					} else {
						numColons++;
						previous = ':';
					}
				} else if (firstChar == '.') {
					//decimal encountered
					if (previous != '1') {
						//last one was not a set of digits
						return false;
					} else if (numDecPts > 0) {
						//already saw a decimal point
						return false;
					} else if (wholeSeconds) {
						//decimal point illegal in wholeSeconds time
						return false;
					} else {
						numDecPts++;
						previous = '.';
					}
				} else {
					//digit encountered:  a set of digits
					if (previous == '1') {
						//right after earlier digits
						return false;
					} else if (numDigitGroups > 4) {
						//too many digit groups
						return false;
					} else if (numColons > 0 && numDecPts == 0 && Integer.parseInt(token) > 59) {
						//illegal digit amount for minute or second field
						return false;
					} else {
						numDigitGroups++;
						previous = '1';
					}
				}
			}
			return true;
		}
		boolean checkRange(String txt) {
			double sec = parseTimeIndex(txt);
			return (sec >= minSeconds && sec <= maxSeconds);
		}
		/**
		 * Attribute changes do not alter the text, so nothing needs to be checked.
		 */
		public void changedUpdate(DocumentEvent e) {
		}
		public void insertUpdate(DocumentEvent e) {
			checkDoc();
		}
		public void removeUpdate(DocumentEvent e) {
			checkDoc();
		}
		public boolean getWholeSeconds() {
			return wholeSeconds;
		}
		public double getMinSeconds() {
			return minSeconds;
		}
		public double getMaxSeconds() {
			return maxSeconds;
		}
	}


}
