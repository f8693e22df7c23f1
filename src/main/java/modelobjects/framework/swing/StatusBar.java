package modelobjects.framework.swing;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.DateFormat;
import java.util.Date;
import java.util.TimeZone;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.border.Border;

import modelobjects.layout.PartitionLayout;

/**
 * A configurable status bar, with text and progress bar.
 * The progress bar does not do anything more than show
 * an animation. The intended usage is to provide visual
 * feedback that some operation is occurring when that 
 * operation cannot provide more detailed progress
 * information.  The StatusBar can optionally include a
 * wall clock display in its text.  
 */
public class StatusBar 
                extends JPanel
                implements ActionListener, PropertyChangeListener {
	
	/** the number of extra status fields that can be configured */
	private int numExtras = 11; // extra 1 if no progress bar
	/** the index of the wall clock display */
	private int timeFieldIndex = 10; // minus 1 if there is a progress bar
	/** the notifier for the wall clock display, if any */
	private transient Timer wallclockTimer;
	/** the progress bar anim timer */
	private transient Timer progressTimer;
	/** the text display */
	private JTextField statusArea;
	/** the extra status fields */
	private JLabel[] extras;
	/** optional cancel button, can be null */
	private JButton cancelButton;
	/** the optional progress bar, can be null */
	private JProgressBar progressBar;
	/** whether the cancel button is linked to the progress bar */
	private boolean progressBarTracksCancelButton;
	/** the border for all status fields */
	private static Border STATUS_FIELD_BORDER 
		= BorderFactory.createCompoundBorder(
				BorderFactory.createLoweredBevelBorder(),
				BorderFactory.createEmptyBorder(0, 2, 0, 2)
			);

	/** 
	 * Create a new status bar with no cancel button and the
	 * default progress bar.
	 */
	public StatusBar() {
		this(null);
	}
	/**
	 * Create a new StatusBar with the specified cancel button and
	 * the default progress bar.
	 * 
	 * @param cancelButton the button, may be null
	 */
	public StatusBar(JButton cancelButton) {
		// The default progress bar is built before this object exists, so it is a static factory
		// call rather than an instance method.
		this(cancelButton, makeDefaultProgressBar());
	}
	/**
	 * Create a new StatusBar.
	 * @param cancelButton the optional cancel button, shown on the
	 * left side of the status bar; may be null.
	 * 
	 * @param progressBar the optional progress bar, shown on the
	 * right side of the status fields; may be null.
	 */
	public StatusBar(JButton cancelButton, JProgressBar progressBar) {
		this.cancelButton = cancelButton;
		this.progressBar = progressBar;
		buildComponents();
	}
	/**
	 * @return the progress bar, may be null
	 */
	public JProgressBar getProgressBar() {
		return progressBar;
	}
	/**
	 * @return the optional cancel button, may be null
	 */
	public JButton getCancelButton() {
		return cancelButton;
	}
	/**
	 * @return a new progress bar for display on the status bar
	 */
	public static JProgressBar makeDefaultProgressBar() {
		// Range 0 to 8 gives the progressTimer branch of actionPerformed nine steps, 0 through 8,
		// before it wraps back to 0.
		JProgressBar result = new JProgressBar(0, 8);
		result.setBorder(BorderFactory.createLoweredBevelBorder());
		result.setString("Working...");
		return result;
	}
	/**
	 * @return whether the progress bar animates
	 * whenever the cancel button is enabled
	 */
	public boolean getProgressBarTracksCancelButton() {
		return progressBarTracksCancelButton;
	}
	/**
	 * Enable or disable the link between the progress bar and the
	 * cancel button. While linked, enabling the cancel button starts
	 * the progress animation and disabling it stops the animation.
	 * 
	 * @param b whether to link the cancel button and 
	 * the progress bar.
	 */
	public void setProgressBarTracksCancelButton(boolean b) {
		// Only a real change touches the listener, so repeated calls with the same value never add
		// this object to the button twice.
		if(progressBarTracksCancelButton != b) {
			progressBarTracksCancelButton = b;
			// With either part absent the flag is still stored, but no listener is registered, so
			// enabling the button drives nothing.
			if(cancelButton != null && progressBar != null) {
				if(b) {
					cancelButton.addPropertyChangeListener(this);
				} else {
					cancelButton.removePropertyChangeListener(this);
				}
			}
		}
	}
	/**
	 * Display a status message in the status field.
	 * 
	 * @param msg the new message to display
	 */
	public void showStatusMessage(String msg) {
		// A null message is shown as an empty field instead of reaching setText.
		if(msg == null) {	// allow for null tolerance in calling code
			msg = "";
		}
		// The text is applied later on the event thread, so a read right after this call may still
		// see the old text.
		updateText(statusArea, msg);
	}
	/**
	 * Set the preferred size of an extra status field to the specified
	 * number of 'N' width characters, plus all inset spaces. A width of
	 * zero or less hides the field.
	 * 
	 * @param field the index of a field to configure
	 * @param charWidth the width in char widths 
	 */
	public void setStatusFieldSizeInChars(int field, int charWidth) {
		// Fallback size used when the field is hidden or no font metrics are available; the insets
		// are still added to it.
		Dimension prefSize = new Dimension(40, 16);  		
		JComponent f = extras[field];
		Insets i = f.getInsets();
		// Example: with an 'N' 7 pixels wide, 10 chars and left and right insets of 3 each, the
		// preferred width is 70 + 6 = 76.
		if(charWidth > 0) {
			Font font = f.getFont();
			if(font != null) {
				FontMetrics metrics = getFontMetrics(font);
				if(metrics != null) {
					prefSize = new Dimension(
						metrics.charWidth('N') * charWidth, 
						metrics.getHeight()
					);
				}
			}
		}
		prefSize.width += i.left + i.right;
		prefSize.height += i.top + i.bottom;
		f.setPreferredSize(prefSize);
		// Zero or a negative width hides the field but still stores a preferred size for it.
		f.setVisible(charWidth > 0);
		// Invalidating and then validating lays the bar out again at once so the new width takes
		// effect.
		invalidate();
		validate();
	}
	/**
	 * Index must be below the extras array length, 10 with a progress bar and 11 without; a larger
	 * one throws ArrayIndexOutOfBoundsException.
	 */
	public String getStatusField(int i) {
		return extras[i].getText();
	}
	public void setStatusField(int i, String msg) {
		updateText(extras[i], msg);
	}
	/**
	 * This method enables or disables the wall clock display
	 * in the StatusBar.  When enabled, the wall clock field is
	 * sized to 10 characters; when disabled, it is hidden.
	 * 
	 * @param b whether to display the wall clock
	 */
	public void showTimeOfDay(boolean b) {
		if(b) {
			// timeFieldIndex is the last extra slot in both layouts, because it was decremented
			// together with numExtras.
			extras[this.timeFieldIndex].setHorizontalAlignment(JLabel.CENTER);
			setStatusFieldSizeInChars(this.timeFieldIndex, 10);
			// use the timer to update the wall time
			if(wallclockTimer == null) {
				// One tick per second; actionPerformed skips the write when the formatted time has
				// not changed.
				wallclockTimer = new Timer(1000, this);
				wallclockTimer.setRepeats(true);
			}
			wallclockTimer.start();
		} else {
			if(wallclockTimer != null) {
				wallclockTimer.stop();
			}
			setStatusFieldSizeInChars(this.timeFieldIndex, 0);
		}
	}
	/* (non-Javadoc)
	 * @see java.awt.Component#removeNotify()
	 */
	public void removeNotify() {
		// Both timers are stopped and dropped once the bar leaves its hierarchy; showTimeOfDay
		// builds a new wall clock timer when called again.
		if(progressTimer != null) {
			progressTimer.stop();
			progressTimer = null;
		}
		if(wallclockTimer != null) {
			wallclockTimer.stop();
			wallclockTimer = null;
		}
		super.removeNotify();
	}
	/**
	 * Update the text in the specified component, or the specified
	 * status label, on the event thread.
	 *  
	 * @param comp the component to update
	 * @param newText the new text to display
	 */
	protected void updateText(JComponent comp, String newText) {
		SwingUtilities.invokeLater(
			new TextUpdater(
				comp,
				newText
			)
		);
	}
	/**
	 * Turn the progress bar animation on or off. 
	 * 
	 * @param b the new state of the progress bar
	 */
	public synchronized void monitorProgress(boolean b) {
		// Indeterminate mode animates by itself, so the progressTimer step logic is not needed for
		// this animation; progressBar must not be null here.
		if(b) {
			progressBar.setStringPainted(true);
			progressBar.setIndeterminate(true);
		} else {
			progressBar.setStringPainted(false);
			progressBar.setIndeterminate(false);
		}
	}
	
	
	// evaluates to: progressBar != null &&
	// cancelButton != null &&
	// evt.getSource() == cancelButton &&
	// evt.getPropertyName().equals("enabled")
	public void propertyChange(PropertyChangeEvent evt) {
		if(cancelButton != null 
					&& progressBar != null 
					&& evt.getSource() == cancelButton 
				) {
			// Only the button's enabled property is tracked; other button property changes are
			// ignored.
			if(evt.getPropertyName().equals("enabled")) {
				monitorProgress(cancelButton.isEnabled());
			}
		} 
	}
	
	public void actionPerformed(ActionEvent evt) {
			if(evt.getSource() == wallclockTimer) {
				// A new formatter is made on each tick, so the default time zone is read afresh
				// every second.
				DateFormat fmt = DateFormat.getTimeInstance(DateFormat.MEDIUM);
				fmt.setTimeZone(TimeZone.getDefault());
				String now = fmt.format(new Date());
				if(!getStatusField(timeFieldIndex).equals(now)) {
					setStatusField(timeFieldIndex, now);
				}
			} else if(evt.getSource() == progressTimer) {
				// Steps 0, 1, ... up to the maximum, then wraps to 0.
				if(progressBar.getValue() < progressBar.getMaximum()) {
					progressBar.setValue(progressBar.getValue()+1);
				} else {
					progressBar.setValue(0);
				}
			}
	}
	/**
	 * The builder of this bean, called from the constructor
	 */
	private void buildComponents() {
		setLayout(new BorderLayout(2,2));
		JPanel container = new JPanel();
		// The layout spec has one R followed by eleven p entries, one per slot: the status area
		// plus up to eleven extras or ten extras and the progress bar.
		container.setLayout(new PartitionLayout(
			false, 
			"Rppppppppppp", 
			2, 1, 1, "status"
		));
		add(container, BorderLayout.CENTER);
		statusArea = new JTextField("");
		statusArea.setEditable(false);
		statusArea.setOpaque(true);
		statusArea.setBackground(Color.white);
		statusArea.setBorder(STATUS_FIELD_BORDER);
		if(cancelButton != null) {
			add(cancelButton, BorderLayout.WEST);
		}
		container.add(statusArea);
		
		// if progress bar is present, it occupies the last extra slot
		if(progressBar != null) {
			// The progress bar takes the last of the eleven slots, so the extras array and the
			// clock index both shrink by one.
			numExtras--;  // adjust LOOP/ARRAY param
			timeFieldIndex--;
		}
		
		extras = new JLabel[numExtras];
		for(int i = 0; i < numExtras; i++) {
			extras[i] = new JLabel();
			extras[i].setBorder(STATUS_FIELD_BORDER);
			// Extras stay hidden until setStatusFieldSizeInChars gives one a positive width.
			extras[i].setVisible(false);
			container.add(extras[i]);
		}
		// Added after the extras so it stays rightmost of the status fields.
		if(progressBar != null) {
			container.add(progressBar);
		}

	}
	
	public static void main(String[] args) {
		final JFrame frame = new JFrame("StatusBar Test");
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.setBounds(300, 300, 700, 400);
		
		final JButton cancelButton = new JButton("Cancel");

		final StatusBar statusBar = new StatusBar(cancelButton);
		statusBar.setStatusFieldSizeInChars(0, 2);
		statusBar.setStatusFieldSizeInChars(1, 4);
		statusBar.setStatusFieldSizeInChars(2, 6);
		statusBar.setStatusFieldSizeInChars(3, 8);
		statusBar.setStatusField(0, "NN");
		statusBar.setStatusField(1, "NNNN");
		statusBar.setStatusField(2, "NNNNNN");
		statusBar.setStatusField(3, "Whassup?");
		statusBar.showTimeOfDay(true);
		
		cancelButton.addActionListener(new ActionListener() {
			boolean running = false;
			public void actionPerformed(ActionEvent e) {
				running = !running;
				statusBar.monitorProgress(running);
			}
		});
		
		frame.getContentPane().add(statusBar, BorderLayout.SOUTH);
		frame.setVisible(true);
	}
	/**
	 * Updates the text in the specified component on the event thread.
	 * This ensures that the components are updated without incident.
	 */
	static class TextUpdater implements Runnable {
		private Component comp;
		private String text;
		
		public TextUpdater(JComponent comp, String text) {
			this.comp = comp;
			this.text = text;
		}
		
		public void run() {
			// Components of any other type are left unchanged.
			if(comp instanceof JTextField) {
				((JTextField) comp).setText(text);
			} else if(comp instanceof JLabel) {
				((JLabel) comp).setText(text);
			}
		}
	}
}
