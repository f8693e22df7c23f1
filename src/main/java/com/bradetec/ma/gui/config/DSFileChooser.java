/*
 * Extends the component chooser with a combo box of file-filter strings in its general panel.
 * Choosing an entry passes it to the chooser's filter, which must be a FileElementFilter or the
 * cast fails, and rebuilds the tree.
 */
package com.bradetec.ma.gui.config;

import com.bradetec.ma.gui.propsheets.JPropSheetDialog;
import com.bradetec.ma.gui.util.JMAFrame;
import com.bradetec.ma.gui.util.JPartitionPanel;
import com.bradetec.ma.plugin.IPluginContext;
import com.bradetec.ma.plugin.IPluginFilter;
import com.bradetec.mx.config.IConfigServer;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

/**
 *	Chooser to allow selection of a data service based component
 *
 */
public class DSFileChooser extends ComponentChooserDialog
{
	private JComboBox m_fileFilter;
	private String[] m_filters = null;

	public DSFileChooser(JPropSheetDialog parent, String title, IPluginContext context, IConfigServer server, IPluginFilter filter, String[] filters, boolean multiSelect)
	{
		super(parent,title,context,server,filter,multiSelect);
		m_filters = filters;
	}

	public DSFileChooser(JMAFrame parent, String title, IPluginContext context, IConfigServer server, IPluginFilter filter, String[] filters, boolean multiSelect)
	{
		super(parent,title,context,server,filter,multiSelect);
		m_filters = filters;
	}

	public void initUI() throws Exception
	{
		// The base UI is built first, then the combo box is created, and only after that is the
		// listener attached.
		super.initUI();

		addFieldsToGeneralPanel();

		// Attached after addFieldsToGeneralPanel sets the initial selection, so that setting does
		// not trigger a tree update.
		m_fileFilter.addItemListener(new ItemListener()
			{
			public void itemStateChanged(ItemEvent ie)
			{
				// Deselection events are ignored; only the newly selected filter string updates
				// the tree.
				if (ie.getStateChange() == ItemEvent.SELECTED)
				{
					String fileFilter = (String) ie.getItem();
					((FileElementFilter)getFilter()).setSelectedFilter(fileFilter);
					updateTree();
				}
			}
			}
		);

	}

	private void addFieldsToGeneralPanel()
	{
		JPartitionPanel titledPanel1 = new JPartitionPanel(false,"p,r",null,5,0,0);

		// The combo box entries are the filters array given to the constructor.
		m_fileFilter = new JComboBox(new DefaultComboBoxModel(m_filters));
		titledPanel1.addRow("File filters",m_fileFilter);

		// Starts the combo box on the filter's current selection, which is "*.*" until changed.
		String selectedFilter = ((FileElementFilter)getFilter()).getSelectedFilter();
		m_fileFilter.getModel().setSelectedItem(selectedFilter);

		getGeneralPanel().add(titledPanel1);
	}

}
