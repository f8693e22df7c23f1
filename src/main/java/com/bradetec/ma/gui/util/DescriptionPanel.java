package com.bradetec.ma.gui.util;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;

public class DescriptionPanel extends JPanel
{
	/**
	 * Appended to the description text while an extended description is shown, and removed once it
	 * is cleared.
	 */
	private static final String SEPARATOR = " - ";

	protected JLabel m_labelDescription = null;
	protected JLabel m_labelExtendedDescription = null;
	protected JLabel m_labelImage = null;

	protected Font m_fontDescription = new Font("Dialog", Font.BOLD, 16);
	protected Font m_fontExtendedDescription = new Font("Dialog", Font.PLAIN, 16);

	/**
	 * sets up a default description panel
	 * @param description
	 */
	public DescriptionPanel(String description)
	{
		this(description, Color.gray, Color.white);
	}

	/**
	 * sets up a default description panel
	 * @param description
	 */
	public DescriptionPanel(String description, Color background)
	{
		this(description, background, Color.white);
	}

	/**
	 * sets up a default description panel
	 * @param description
	 */
	public DescriptionPanel(String description, Color background, Color foreground)
	{
		super();
		setupGUI(background, foreground);
		setText(description);
	}

	/**
	 * sets the text of the description label
	 */
	public void setText(String description)
	{
		m_labelDescription.setText(description);
	}

	/**
	 * sets the extended text of the description label
	 */
	public void setExtendedText(String description)
	{
		// The separator follows whether there is extended text, so the two labels read
		// "Description - extended".
		if (description == null || description.equals(""))
		{
			removeSeparator();
		}
		else
		{
			ensureDescriptionSeparator();
		}
		
		m_labelExtendedDescription.setText(description);
		m_labelExtendedDescription.setToolTipText(description);
	}
	
	/**
	 * gets the description font
	 */
	public Font getDescriptionFont()
	{
		return m_fontDescription;
	}
	
	/**
	 * sets the description font; the label created by the constructor keeps its font
	 */
	public void setDescriptionFont(Font font)
	{
		m_fontDescription = font;
	}

	/**
	 * gets the description extended font
	 */
	public Font getExtendedDescriptionFont()
	{
		return m_fontExtendedDescription;
	}
	
	/**
	 * sets the extended description font; the label created by the constructor keeps its font
	 */
	public void setExtendedDescriptionFont(Font font)
	{
		m_fontExtendedDescription = font;
	}

	/**
	 * sets the icon to display
	 */
	public void setIcon(Icon icon)
	{
		m_labelImage.setIcon(icon);
	}

	/**
	 * gets the description label
	 */
	public JLabel getDescriptionLabel()
	{
		return m_labelDescription;
	}
	/**
	 * the description needs to end with a separator, so that the extended
	 * description can be shown
	 */
	protected void ensureDescriptionSeparator()
	{
		if (m_labelDescription != null &&
			!m_labelDescription.getText().endsWith(SEPARATOR))
		{
			// Checks the ending first, so repeated calls add the separator once.
			m_labelDescription.setText(m_labelDescription.getText() + SEPARATOR);
		}
	}

	/**
	 * removes the separator between descriptions
	 */
	protected void removeSeparator()
	{
		if (m_labelDescription != null &&
			m_labelDescription.getText().endsWith(SEPARATOR))
		{
			// Example: "Queues - " becomes "Queues", dropping the three separator characters.
			String text = m_labelDescription.getText().substring(
				0, m_labelDescription.getText().length() - SEPARATOR.length());
			m_labelDescription.setText(text);
		}
	}

	/**
	 *	setup the GUI
	 */
	private void setupGUI(Color background, Color foreground)
	{
		// this panel
		setLayout(new BorderLayout(0, 0));

		//
		// description labels and image
		// the description is a label and an image
		//
		m_labelDescription = new JLabel();
		m_labelDescription.setFont(m_fontDescription);
		m_labelDescription.setBorder(new CompoundBorder(
			m_labelDescription.getBorder(),
			new EmptyBorder(
				0, // top 
				JPartitionPanel.BORDER_SIZE, // left 
				0, // bottom 
				0) // right
			)
		);
		m_labelDescription.setForeground(foreground);

		m_labelExtendedDescription = new JLabel();
		m_labelExtendedDescription.setFont(m_fontExtendedDescription);
		// The border is built from the description label's border, so it includes that label's
		// left padding too.
		m_labelExtendedDescription.setBorder(new CompoundBorder(
			m_labelDescription.getBorder(),
			new EmptyBorder(
				0, // top 
				0,
				0,
				JPartitionPanel.BORDER_SIZE) // right
			)
		);
		// The extended label is always white, whatever foreground the constructor was given.
		m_labelExtendedDescription.setForeground(Color.white);
		// A zero minimum width lets the centre label shrink under a narrow panel; the tooltip
		// still holds the full text.
		m_labelExtendedDescription.setMinimumSize(
			new Dimension(0, m_labelExtendedDescription.getMinimumSize().height));

		final JPanel labelPanel = new JPanel();
		labelPanel.setLayout(new BorderLayout(0, 0));
		labelPanel.add(BorderLayout.WEST, m_labelDescription);
		labelPanel.add(BorderLayout.CENTER, m_labelExtendedDescription);
		labelPanel.setBackground(background);
		labelPanel.setBorder(BorderFactory.createEmptyBorder(2, 0, 2, 0));
		
		add(BorderLayout.NORTH, labelPanel);

		m_labelImage = new JLabel();
		m_labelImage.setBorder(new CompoundBorder(
			m_labelImage.getBorder(),
			new EmptyBorder(
				1, 
				JPartitionPanel.BORDER_SIZE, 
				1, 
				JPartitionPanel.BORDER_SIZE)
			)
		);
		labelPanel.add(BorderLayout.EAST, m_labelImage);
	}
}
