/*
 * Lets the user edit one setting of an INotificationWatcher, its maximum number of notifications
 * per watch window, in a property-sheet dialog. Model holds the watcher and a text copy of its
 * current value, which initForm binds to a five-column text field. On edit, Validator accepts only
 * whole numbers from 1 to 1000, and Propagator parses the text and writes it back to the watcher.
 * Creating or deleting a model through this sheet is always rejected.
 */
package com.bradetec.ma.gui.runtime.notifications;

import com.bradetec.ma.gui.propsheets.JPropSheetDialog;
import com.bradetec.ma.gui.runtime.notifications.model.INotificationWatcher;
import com.bradetec.ma.gui.util.JMAFrame;
import com.bradetec.ma.gui.util.JPartitionPanel;

import javax.swing.JPanel;
import javax.swing.JTextField;

import modelobjects.framework.EditRule;
import modelobjects.framework.model.ModelAspectId;
import modelobjects.framework.model.ModelObjectAdapter;
import modelobjects.framework.model.ModelObjectPropagator;
import modelobjects.framework.model.ModelObjectValidator;
import modelobjects.framework.model.ModelPropagationException;
import modelobjects.framework.model.ModelValidationException;
import modelobjects.framework.swing.JTextFieldAdapter;

//////////////////////////////////
/**
 *  Property sheet for editing the settings of a notification watcher.
 */

class WatchPropSheet extends JPropSheetDialog
{
	//////////////////////////////////

	public WatchPropSheet(JMAFrame owner)
	{
		super(owner, "notifications.watcher", Model.class);

		// The validator and propagator are stateless, so one instance of each serves every edit
		// made in this dialog.
		setValidator(new Validator());
		setPropagator(new Propagator());
	}

	//////////////////////////////////
	/**
	 *  Construct the UI.
	 */

	public void initUI() throws Exception
	{
		getContentPane().add(createMainPanel());
	}

	//////////////////////////////////
	/**
	 *  Bind the form fields to the model.
	 */

	public void initForm() throws Exception
	{
		// Binds the "maxNotifications" aspect, which maps to Model's getMaxNotifications and
		// setMaxNotifications pair, to the text field created in createMainPanel. So
		// createMainPanel must run before this, or the adapter receives a null field.
		new JTextFieldAdapter(
			ModelAspectId.forName("maxNotifications"),
			m_maxNotificationsField,
			EditRule.ALWAYS,
			null,
			getMediator());
	}

	//////////////////////////////////
	/**
	 *  Create and return the main panel.
	 */

	private JPanel createMainPanel()
	{
		m_maxNotificationsField = new JTextField(5);

		JPartitionPanel panel = new JPartitionPanel(false, "p,r", "Watch Data");
		panel.addRow("Max Notifications", m_maxNotificationsField);
		return JPartitionPanel.wrap(panel);
	}

	//////////////////////////////////

	private static class Validator implements ModelObjectValidator
	{
		public void validateModelCreation(ModelObjectAdapter mediator) throws ModelValidationException
		{
			// The sheet only edits an existing watcher, so creation is refused outright.
			throw new ModelValidationException("Create invalid");
		}

		public void validateModelEdit(ModelObjectAdapter mediator) throws ModelValidationException
		{
			// Integer.parseInt throws NumberFormatException on empty or non-numeric text, which
			// is reported as a ModelValidationException.
			int mn;
			try
			{
				mn = Integer.parseInt(((Model)mediator.getModelObject()).getMaxNotifications());
			}
			catch (NumberFormatException e)
			{
				throw new ModelValidationException("The maximum number of notifications per watch window must be a number");
			}
			// Worked bounds: "0" fails here, "1000" passes, "1001" fails the next check, and "abc"
			// or "" fails above with the "must be a number" message.
			if (mn < 1)
				throw new ModelValidationException("The maximum number of notifications per watch window must be > 0");
			if (mn > 1000)
				throw new ModelValidationException("The maximum number of notifications per watch window must be <= 1000");
		}

		public void validateModelDeletion(ModelObjectAdapter mediator) throws ModelValidationException
		{
			// As with creation, deletion is not allowed from this sheet.
			throw new ModelValidationException("Delete invalid");
		}
	}

	//////////////////////////////////

	private static class Propagator implements ModelObjectPropagator
	{
		public void propagateModelCreation(ModelObjectAdapter mediator) throws ModelPropagationException
		{
		}

		public void propagateModelEdit(ModelObjectAdapter mediator) throws ModelPropagationException
		{
			Model m = (Model)mediator.getModelObject();
			// Parses without its own catch, so it expects text that has already passed
			// validateModelEdit's number and range test.
			m.watcher.setMaxNotifications(Integer.parseInt(m.getMaxNotifications()));
		}

		public void propagateModelDeletion(ModelObjectAdapter mediator) throws ModelPropagationException
		{
		}
	}

	//////////////////////////////////

	public class Model
	{
		INotificationWatcher watcher;
		private String maxNotifications;

		public Model(INotificationWatcher watcher)
		{
			this.watcher = watcher;
			// Seeds the text field from the watcher, so a watcher limit of 50 opens the sheet
			// showing "50".
			maxNotifications = Integer.toString(watcher.getMaxNotifications());
		}

		public String getMaxNotifications()
		{
			return maxNotifications;
		}

		public void setMaxNotifications(String maxNotifications)
		{
			this.maxNotifications = maxNotifications;
		}
	}

	//////////////////////////////////
	/**
	 *  GUI components.
	 */

	private JTextField m_maxNotificationsField;
}
