package com.bradetec.ma.gui.util;

import javax.swing.JComboBox;

import modelobjects.framework.EditRule;
import modelobjects.framework.ModelEditMediator;
import modelobjects.framework.ViewValueConverter;
import modelobjects.framework.model.ModelAspectId;
import modelobjects.framework.swing.JComboBoxAdapter;

/**
 * adapts combo boxes
 */
public class DomainComboBoxAdapter extends JComboBoxAdapter
{
	/**
	 * Shown in place of null or an empty string; to be displayed, the combo box needs a matching
	 * "<None>" entry.
	 */
	private static String NONE = "<None>";

	/**
	 * ctor
	 * @param feature
	 * @param component
	 * @param rule
	 * @param converter
	 * @param mediator
	 */
	public DomainComboBoxAdapter(ModelAspectId feature,
							  JComboBox component,
							  EditRule rule,
							  ViewValueConverter converter,
							  ModelEditMediator mediator)
	{
		super(feature, component, rule, converter, mediator);
	}

	/**
	 *  Returns the combo box selected aspect
	 */
	public Object getViewAspectValue()
	{
		return ((JComboBox) getViewComponent()).getSelectedItem();
	}

	/**
	 *  Returns the combo box selected aspect
	 */
	public String getViewAspectStringValue()
	{
		// Throws NullPointerException when nothing is selected.
		return ((JComboBox) getViewComponent()).getSelectedItem().toString();
	}


	/**
	 *  Sets the combo box selected aspect
	 */
	protected void setViewAspectValue(Object value) throws IllegalArgumentException
	{
		if (value == null)
			value = NONE;

		// An empty string is treated the same as null, so both select "<None>".
		if (value instanceof String && ((String)value).length() <= 0)
			value = NONE;

		((JComboBox) getViewComponent()).setSelectedItem(value);
	}

	/**
	 *  Sets the combo box selected aspect
	 */
	protected void setViewAspectStringValue(String value) throws IllegalArgumentException
	{
		if (value == null || value.length() <= 0)
			value = NONE;

		((JComboBox) getViewComponent()).setSelectedItem(value);
	}

	/**
	 *  Replaces the combo box items with the given values
	 */
	public void setViewStringValues(String[] values)
	{
		((JComboBox) getViewComponent()).removeAllItems();
		// A null array just leaves the combo box empty.
		int count = values == null ? 0 : values.length;
		for(int i = 0; i < count; i++)
		{
			((JComboBox) getViewComponent()).addItem(values[i]);
		}
	}

}
