/*
 * Shows aggregated metric values (total, average, maximum, minimum) for a container, as table rows
 * and as line and bar chart series. getWatchWindow keeps one window per canonical object name in
 * the shared m_watchWindows map, and the panel's maCleanup removes it again. The panel holds two
 * maps. m_subscriptions maps a collection config ID to its identities, each identity to its
 * aggregation type texts, and each type text to its row value. m_modelMap maps a collection ID to
 * {model, identity counter}. addWatch registers the panel as a value listener once per identity,
 * and removeWatch unregisters it when that identity's last aggregation type is removed.
 */
package com.bradetec.ma.gui.runtime.metrics;

import com.bradetec.ma.gui.PreferenceManager;
import com.bradetec.ma.gui.runtime.metrics.model.AbstractMetricsModel;
import com.bradetec.ma.gui.runtime.metrics.model.AggregateMetricsModel;
import com.bradetec.ma.gui.runtime.metrics.model.AggregateValueUpdatedEvent;
import com.bradetec.ma.gui.runtime.metrics.model.IValueUpdatedEvent;
import com.bradetec.ma.gui.table.IModelTableModel;
import com.bradetec.ma.gui.table.ModelListTableModel;
import com.bradetec.ma.gui.table.RowTableColumn;
import com.bradetec.ma.gui.util.ColorIcon;
import com.bradetec.ma.gui.util.ExtendedJTable;
import com.bradetec.ma.gui.util.JRowTable;
import com.bradetec.ma.gui.util.ResourceManager;
import com.bradetec.mf.common.metrics.IMetricIdentity;
import com.bradetec.mf.common.runtime.impl.CanonicalName;

import java.awt.Component;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.management.ObjectName;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.ToolTipManager;
import javax.swing.table.TableColumn;

public class AggregateMetricsWatchWindow extends MetricsWatchWindow
{    
    
    /**
     * Each index is the aggregation type stored in an AggregateMetricValue and also indexes the
     * values array of an update event, so this order must match the event's value order.
     */
    public static final String[] AGGREGATION_TYPE_TEXT = {
		"Total", 
		"Average",
		"Maximum",
		"Minimum"
	};

    /**
     * @param objectName objectName of the container
     * @return the metrics watch window for the object
     */
    static AggregateMetricsWatchWindow getWatchWindow(ObjectName objectName)
    {
        // The canonical form of the object name is the registry key, so this lookup and the put
        // below use the same string.
        CanonicalName canonicalName = new CanonicalName(objectName.toString());             
        AggregateMetricsWatchWindow window = (AggregateMetricsWatchWindow)m_watchWindows.get(canonicalName.getCanonicalName());
    
        // The window is only created on the first request; later calls for the same name return
        // this instance until maCleanup removes it.
        if (window == null)
        {
            window = new AggregateMetricsWatchWindow(canonicalName.getCanonicalName());
            m_watchWindows.put(canonicalName.getCanonicalName(), window);
        }

        return window;
    }

    public AggregateMetricsWatchWindow(String scopeID)
    {
        super((short) 0, scopeID);

        setTitle(getTitle());
        setFrameIcon(ResourceManager.getIcon(getClass(), "linechart"));

        // Kept so maCleanup can remove this window from the shared registry under the key it was
        // stored with.
        m_scopeID = scopeID;
        getContentPane().add(m_panelMetrics = new AggregateMetricsWatchPanel(getWatchScope()));
    }

    public class AggregateMetricsWatchPanel extends MetricsWatchPanel 
    {    
    	public AggregateMetricsWatchPanel(short scope)
		{
			super(scope);
		}
			
		/**
		 * Overrides the base factory so the panel builds a table with the extra Sources and
		 * Aggregation Type columns.
		 */
		protected MetricsTable createTable(short scope)
		{
			return new AggregateMetricsTable(this, scope);
		}
		    
    	protected void createGui(short scope)
        {
    		super.createGui(scope);

    		m_chartBar.setElevatedAndRotated(true);
    	}

    	protected void maInitialize()
        {
    		// If no preference is set, the poll interval defaults to 60 seconds.
    		m_pollFrequency = PreferenceManager.getInstance().getInt("preferences.metrics", "aggrPollFrequencySecs", 60);
            // Tooltips must be registered explicitly on the table; maCleanup unregisters it when
            // the window is torn down.
            ToolTipManager.sharedInstance().registerComponent(m_table);
        }
        
        protected void maCleanup()
        {
        	// For every collection, the panel is unsubscribed from each watched identity on that
        	// collection's model before both maps are cleared.
        	Iterator i = m_subscriptions.entrySet().iterator();
        	
        	while (i.hasNext())
        	{
        		Map.Entry entry = (Map.Entry)i.next();
        		HashMap identities = (HashMap)entry.getValue();
        		// The model is element 0 of the m_modelMap entry for the same collection ID.
        		AggregateMetricsModel model = (AggregateMetricsModel)((Object[])m_modelMap.get((String)entry.getKey()))[0];
        		
        		Iterator j = identities.keySet().iterator();
        		
                while (j.hasNext())
    	    	{
    	    		model.removeValueListener((IMetricIdentity)j.next(), this);    			
    	    	}
    			
        		identities.clear();
        	}
        	
        	m_subscriptions.clear();            
            m_modelMap.clear();
            
            // Dropping the registry entry means the next getWatchWindow call for this name builds
            // a fresh window.
            m_watchWindows.remove(m_scopeID);
          
            ToolTipManager.sharedInstance().unregisterComponent(m_table);    		
        }
                                
        public void addWatch(IMetricIdentity id, AbstractMetricsModel model)
        {
        	ObjectName 	on = model.getComponentName();    	
        	String 		cid = ((AggregateMetricsModel)model).getCollectionConfigID();
            
            // The first level of subscriptions is keyed by collection config ID, not by component
            // name.
            HashMap identities = (HashMap)m_subscriptions.get(cid);
            
            if (identities == null) // need to add
            {
                identities = new HashMap();
                m_subscriptions.put(cid, identities);
            }
            
            HashMap types = (HashMap)identities.get(id);            

            // A new identity gets one row for each of the four aggregation types.
            if (types == null) //need to add
            {
            	types = new HashMap(4);
                // The entry is shared by all identities of a collection. Element 1 is a
                // one-element int array, so the identity count can be changed in place without
                // putting the entry again. For example, two watched identities on one collection
                // give a count of 2.
                Object[] objs = (Object[])m_modelMap.get(cid);
                
                if (objs == null)
                {
                    objs = new Object[] {model, new int[] {0}};
                    m_modelMap.put(cid, objs);
                }
                
                ((int[])objs[1])[0]++;
                                            
		    	for (int i = 0; i < AGGREGATION_TYPE_TEXT.length; i++)
		    	{    	    		
		    		// The loop index becomes the aggregation type, e.g. i = 1 gives an Average
		    		// row.
		    		short st = new Integer(i).shortValue();
		    		AggregateMetricValue value = new AggregateMetricValue(on, cid, id, st);
		    		// Each type row takes the next color, so the four series can be told apart in
		    		// the charts and in the table's color icon.
		    		value.setColorId(m_colors.getNextColor());		    		    			
		    		types.put(AGGREGATION_TYPE_TEXT[i], value);
		    		((IModelTableModel)m_table.getModel()).addRow(value);
		    		
		    		m_chartLine.add(value);
		    		m_chartBar.add(value);
		    	}
		    	
		    	identities.put(id, types);                
	            // The listener is registered once per identity, not once per type; this matches
	            // the single removeValueListener call when the identity's last type is removed.
	            model.addValueListener(id, this);
            }            
            else //already added the identity, but possibly all the aggregated types have been removed                
		    {	
		    	// Only types removed earlier are re-added here. The listener and the identity
		    	// counter are left alone because the identity entry still exists.
		    	if (types.size() == AGGREGATION_TYPE_TEXT.length)
		    		return; //aggregated types already added
		    	
		    	for (int i = 0; i < AGGREGATION_TYPE_TEXT.length; i++)
		    	{    
		    		if (!types.containsKey(AGGREGATION_TYPE_TEXT[i]))
		    		{
		    			short st = new Integer(i).shortValue();
		    			AggregateMetricValue value = new AggregateMetricValue(on, cid, id, st);
		    			value.setColorId(m_colors.getNextColor());		    		    			
		    			types.put(AGGREGATION_TYPE_TEXT[i], value);
		    			((IModelTableModel)m_table.getModel()).addRow(value);
		    			
		    			m_chartLine.add(value);
		    			m_chartBar.add(value);
		    		}
		    	}     	    	
		    }
        }

        public void valueUpdated(IValueUpdatedEvent event)
        {       	
        	// The event is cast to the aggregate event type, which carries the collection ID, the
        	// values array, the sources and the timestamp.
        	AggregateValueUpdatedEvent aveEvent = (AggregateValueUpdatedEvent)event;
         
            // Updates for collections or identities this panel does not watch are ignored.
            HashMap identities = (HashMap)m_subscriptions.get(aveEvent.getCollectionID());
            
        	if (identities != null)
            {
        		HashMap types = (HashMap)identities.get(event.getMetricId());
            
        		if (types != null)
        		{
        			// Every row of the identity is filled from the same array by its own type
        			// index, e.g. the Maximum row (type 2) takes values[2].
        			long[] values = aveEvent.getValues();
        			
        			Iterator i = types.keySet().iterator();
                                
        			while (i.hasNext())
        			{
        				AggregateMetricValue value = (AggregateMetricValue)types.get(i.next());
        				// The row index is looked up so the table is told of a change only if the
        				// row is still present (index >= 0).
        				int index = ((IModelTableModel)m_table.getModel()).getIndexOf(value);
                
        				//event values and object MUST be from the same aggregate type (by enum)
        				value.setValue(values[value.getAggregationType().intValue()]);                            
        				value.setCurrency(aveEvent.getCurrencyTimestamp());
        				value.setSources(aveEvent.getSources());        		
                
        				if (index >= 0)
	        				((ModelListTableModel)m_table.getModel()).rowChanged(index);
                
	        			m_chartLine.update(value);
        				// The bar chart is refreshed as a whole on each row update, while the line
        				// chart updates just this value's series.
        				m_chartBar.update();
	        		}
        		}                                       
            }
        }

        public void removeWatch(MetricValue[] values)
        {
            for (int i = 0; i < values.length; i++)
            {
                if (values[i] != null)
                {
                	boolean removeLast = false;
                	
                	// The row's collection ID and type text locate its entry in the nested maps;
                	// only that one type entry is removed.
                	String collectionID = ((AggregateMetricValue)values[i]).getCollectionID();
                    IMetricIdentity id = values[i].getMetricIdentity();
                    
                    HashMap identities = (HashMap)m_subscriptions.get(collectionID);                                                                                    
                    String typeText = ((AggregateMetricValue)values[i]).getAggregationStringType();                     
                    HashMap types = (HashMap)identities.get(id);
                    types.remove(typeText);               
                    
                    // When an identity's last type is gone, the identity is dropped and flagged so
                    // the listener is removed and the counter decremented. Removing two of four
                    // types leaves the listener in place.
                    if (types.size() == 0)
                    {
                    	identities.remove(id);
                    	removeLast = true;
                    }
                    
                    // A collection with no identities left is removed from the subscriptions map.
                    if (identities.size() == 0)
                    	m_subscriptions.remove(collectionID);                                             
                    
                    if (removeLast)
                    {
	                    Object[] objs = (Object[])m_modelMap.get(collectionID);
	                    AggregateMetricsModel model = (AggregateMetricsModel)objs[0];
	                    
	                    ((int[])objs[1])[0]--;
	                    
	                    // When the identity count for a collection reaches zero, its model entry
	                    // is dropped as well.
	                    if (((int[])objs[1])[0] == 0)
	                    	m_modelMap.remove(collectionID);
	                    
	                    model.removeValueListener(id, this);    
                    }
                    
                    // Each non-null value is taken out of both charts and the table, whether or
                    // not it was the identity's last type.
                    m_chartLine.remove(values[i]);
                    m_chartBar.remove(values[i]);
                    	
                    ((IModelTableModel)m_table.getModel()).delete(values[i]);
                }
            }
        }
        
        public void refreshWatch(MetricValue[] values)
        {
            for (int i = 0; i < values.length; i++)
            {
                if (values[i] != null)
                {               
                	// Each selected value makes its collection's model refresh that identity; two
                	// selected rows of the same identity cause two refreshes.
                	String collectionID = ((AggregateMetricValue)values[i]).getCollectionID();
                    IMetricIdentity id = values[i].getMetricIdentity();

                    Object[] objs  = (Object[])m_modelMap.get(collectionID);
                    
                    ((AggregateMetricsModel)objs[0]).refreshMetricValues(new IMetricIdentity[]{id});                    
                }
            }
        }
       
    }

    public class AggregateMetricsTable extends MetricsTable 
    {
    	public AggregateMetricsTable(AggregateMetricsWatchPanel panel, short scope)
		{
			super(panel, scope);
		}
            
    	protected void createGUI(short scope)
        {
            // Model indices run from 0 to 4; the cell renderer adds a color icon only for column 0
            // (Metric).
            TableColumn[] columns = new TableColumn[]
    		{                                                    
                new MetricColumn		(0, "Metric", 	30),                         			
                new SourcesColumn		(1, "Sources", 	10),   
                new TypesColumn			(2, "Aggregation Type", 20),   
                new ValueColumn 		(3, "Value", 	20),
                new CurrencyColumn 		(4, "Date & Time", 	20),       
    		};
                
            m_table = new JRowTable(columns, this.getClass().getName());
            m_table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
            m_table.setDefaultRenderer(Object.class, new AggregateMetricsTableCellRenderer());
        }
        
        private class SourcesColumn extends RowTableColumn
        {
            SourcesColumn(int modelIndex, String columnName, int weight)
            {
                super(modelIndex, columnName, weight);
            }
            
            public Object getColumnValue(Object object)
            {
                // Shows how many sources the last update reported, 0 before any update.
                return ((AggregateMetricValue) object).getSourcesCount();
            }
        }
        
        private class TypesColumn extends RowTableColumn
	    {
	        TypesColumn(int modelIndex, String columnName, int weight)
	        {
	            super(modelIndex, columnName, weight);
	        }
	        
	        public Object getColumnValue(Object object)
	        {
	            return ((AggregateMetricValue) object).getAggregationStringType();
	        }
	    }
        
        public class AggregateMetricsTableCellRenderer extends ExtendedJTable.ExtendedTableCellRenderer 
        {
            public AggregateMetricsTableCellRenderer()
            {
                super();
            }

            public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
            {
                JLabel renderer = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

                if (column == 0)
                {
                	ModelListTableModel model = (ModelListTableModel)((JRowTable)table).getModel();
                    // The table model's row object is read so the icon uses that value's chart
                    // color.
                    AggregateMetricValue metric = (AggregateMetricValue)model.getRowModel(row);
                
                    // A color swatch of size 14, using the same color ID as the value's chart
                    // series.
                    renderer.setIcon(new ColorIcon(metric.getColorId(), 14));
                }
                else
                {
                    // The renderer component is reused for every cell, so the icon must be cleared
                    // on other columns.
                    renderer.setIcon(null);
                }

                return renderer;
            }
        }
    }
   
    /**
     * One table row and chart series for each combination of identity, collection and aggregation
     * type.
     */
    private class AggregateMetricValue extends MetricValue
    {    	
        private String m_collectionID;
        /**
         * Starts as an empty array so the sources count is 0 before the first update sets it.
         */
        private String[] m_sources = new String[0];
        private short m_type;
        
        public AggregateMetricValue(ObjectName on, String collectionID, IMetricIdentity id, short type)
        {
            super(on, id);            
            
            m_collectionID = collectionID;
            m_type = type;
        }
        
        public String getMetricDescription()
        {
            return super.getMetricDescription() + " (" + getAggregationStringType() + ")";
        }
        
        public String getCollectionID()
        {
            return m_collectionID;
        }
        
        private void setSources(String[] sources)
        {
            m_sources = sources;
        }
        
        private String[] getSources()
        {
            return m_sources;
        }
        
        private Integer getSourcesCount()
        {
        	// Both branches give the array length, so an empty array yields 0.
        	int count = (m_sources.length == 0) ? 0 : m_sources.length;
            return new Integer(count);
        }
        
        private Short getAggregationType()
        {
        	return new Short(m_type);
        }
        
        private String getAggregationStringType()
        {
        	// The stored type indexes AGGREGATION_TYPE_TEXT, so it must be between 0 and 3.
        	return AGGREGATION_TYPE_TEXT[m_type];
        }
    }
}
