package com.bradetec.ma.gui.table;

import com.bradetec.ma.gui.util.ExtendedJTable;

import java.awt.Component;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.List;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

import modelobjects.framework.EditRule;
import modelobjects.framework.ModelEditMediator;
import modelobjects.framework.ViewAspectAdapter;
import modelobjects.framework.model.ModelAspectId;
import modelobjects.util.ObjectCopier;

/**
 * AspectAdapter for collections of objects. The aspect-value is a List of rowModels.
 * 
 */

public class JRowTableAspectAdapter extends ViewAspectAdapter implements TableModelListener
{
	public static final String EDITABLE_PROPERTY = "editable";
			
	protected ExtendedJTable table;
	
	// used to get a copy of the row when adapter is committed
	// to the model
	protected ObjectCopier rowModelCopier;
	private boolean editable;
	private PropertyChangeSupport propertyChangeSupport;
	
	
	/** Construct a new ViewAspectAdapter that wraps the specified table.
	 */

	public JRowTableAspectAdapter (ModelAspectId aspectId, ExtendedJTable table, ObjectCopier rowModelCopier, EditRule rule, ModelEditMediator editMediator)
	{
		super (aspectId, rule, null /*no converter*/, editMediator);
		// use the aspect id as name for the table
		table.setName(aspectId.toString());
		this.table = table;
		this.rowModelCopier = rowModelCopier;
		table.getModel().addTableModelListener(this);
		propertyChangeSupport = new PropertyChangeSupport(this);
	}

	public Component getViewComponent()
	{
		return table;
	}

	public boolean isEditable()
	{
		return editable;
	}
	
	/** Sets the editable flag and notifies property change listeners if it changed.
	 */
	public void setEditable( boolean isEditable )
	{
        boolean oldIsEditable = this.editable;
		this.editable = isEditable;
        
		// Listeners hear only real changes; setting the same value again fires nothing.
		if (isEditable != oldIsEditable)
			propertyChangeSupport.firePropertyChange(EDITABLE_PROPERTY, oldIsEditable, isEditable);
	}

	public Object getViewAspectValue()
	{
		// return a reference to the backing model, don't copy
		return ((IModelTableModel)table.getModel()).getContents();
	}
	
	public String getViewAspectStringValue() 
	{
		throw new IllegalArgumentException("String values not supported");
	} 

	protected void setViewAspectValue(Object aspectValue)
		throws IllegalArgumentException
	{
		// for setting as the table model, we need to copy all the domain objects
		// This is because we don't want changes in the UI propagated to the domain level objects.
		List list = (List)aspectValue;
		// A null value clears the table rather than throwing.
		int size = list == null ? 0 : list.size();
		List clones = new ArrayList(size);

		for (int i=0; i<size; i++)
			clones.add(rowModelCopier.copyObject(list.get(i)));
		
		IModelTableModel tableModel = (IModelTableModel) table.getModel();

		tableModel.setContents(clones);
	}

	protected void setViewAspectStringValue(String aspectValue)
		throws IllegalArgumentException
	{
		throw new IllegalArgumentException("String values not supported");
	}

	/** Implement TableModelListener method.
	 */
	public void tableChanged(TableModelEvent e) 
	{
		// A structure change that covers only the header row and all columns is not reported as an
		// edit.
		if (e.getFirstRow() == TableModelEvent.HEADER_ROW &&
			e.getLastRow() == TableModelEvent.HEADER_ROW &&
			e.getColumn() == TableModelEvent.ALL_COLUMNS)
		{
			return;
		}

		fireChangeEvent();
	}

    public void addPropertyChangeListener(PropertyChangeListener propertyChangeListener) 
    {
        propertyChangeSupport.addPropertyChangeListener(propertyChangeListener);
    }
     
    public void removePropertyChangeListener(PropertyChangeListener propertyChangeListener)
    {
        propertyChangeSupport.removePropertyChangeListener(propertyChangeListener); 
    }
	
}
