/*
 * Draws one metric as a connected line series with diamond markers. The x axis counts poll slots
 * since the chart start time. update first tracks the highest and lowest values seen. The model
 * then works out the slot from the elapsed time and stores the timestamp and value there if that
 * slot is empty, padding with nulls. It scrolls the x mapper as the data grows and fires a model
 * change. The maximum number of points and the poll interval come from preferences, with defaults
 * of 500 and 30 seconds.
 */
package com.bradetec.ma.gui.runtime.metrics;

import com.bradetec.ma.gui.PreferenceManager;
import com.bradetec.ma.gui.util.Helper;

import java.awt.BasicStroke;
import java.awt.Color;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Vector;

import lt.monarch.chart.AbstractChartDataModel;
import lt.monarch.chart.AxisMapper;
import lt.monarch.chart.ChartDataModel2D;
import lt.monarch.chart.ChartDataModelAnnotations;
import lt.monarch.chart.chart2D.Axis2D;
import lt.monarch.chart.chart2D.Axis2DX;
import lt.monarch.chart.chart2D.ConnectedSeries;
import lt.monarch.chart.mapper.ScrollableMathAxisMapper;
import lt.monarch.chart.marker.DiamondMarker;

public class MetricsChartSeries
{
	public MetricsChartSeries
		( 
			MetricValue objMetric, 
			Axis2DX axisX, 
			Axis2D axisY, 
			AxisMapper xMapper, 
			Color colorDefault 
		)
	{
		
		m_value = objMetric;							
				
		// xMapper must be a ScrollableMathAxisMapper, because updateRange casts it.
		m_model = new MetricsSeriesModel( xMapper );
		
	    m_series = new ConnectedSeries
	    	(
	    		m_model,
	    		axisX,
	    		axisY	    	 		
	    	);
	    
	    m_series.style.setStroke( m_stroke = new BasicStroke ( METRIC_LINE_STROKE ) ); 
	    m_series.showMarkers( m_marker =  new DiamondMarker() );	    
	    m_series.setLineColor( colorDefault );
	    m_series.setName( getName() );	
	    
	    
	}
	
	public void close()
	{
		m_model.close();
		m_model = null;
		m_series.cleanup();
		m_series = null;
		m_stroke = null;
		m_marker = null;
	}
	
	public void fireUpdateEvents()
	{
		m_model.fireUpdateEvents();
	}
	
	public final ConnectedSeries getSeries()
	{
		return m_series;	
	}
	
	public final AbstractChartDataModel getModel()
	{
		return m_model;
	}
	
	public final MetricValue getMetric()
	{
		return m_value;
	}	
	
	public void setChartStartTime( long lStartTime )
	{
		m_lChartStartTime = lStartTime;
	}
	
	public void update()
	{
		// A null value leaves the high and low values and the model unchanged.
		Long lValue = m_value.getValue();
		
		if( lValue != null )
		{
			checkHighYValue( lValue );
			checkLowYValue( lValue );
			
			m_model.update();
		}
	}
	
	public String getName()
	{
		return m_value.getMetric();
	}
	
	public Number getHighYValue()
	{
		return m_objHighValue;
	}
	
	public Number getLowYValue()
	{
		return m_objLowValue;
	}

	
	protected void checkHighYValue
		( 
			Number objValue
		)
	{
		// The first value becomes both the high and the low. Because the comparisons are strict,
		// ties keep the earlier Number.
		if
			(
				m_objHighValue == null 
			||
				objValue.doubleValue() > m_objHighValue.doubleValue()
			)
		{
			m_objHighValue = objValue;
		}
	}
	
	protected void checkLowYValue
		( 
			Number objValue
		)
	{
		if
			(
				m_objLowValue == null 
			||
				objValue.doubleValue() < m_objLowValue.doubleValue()
			)
		{
			m_objLowValue = objValue;
		}
	}
	
	
	
	private class MetricsSeriesModel extends AbstractChartDataModel implements ChartDataModel2D, ChartDataModelAnnotations
	{
		
		private MetricsSeriesModel( AxisMapper mapper )
		{
			m_xMapper = mapper;
			
			// A stored value of -1 turns off the point limit that updateRange enforces.
			m_nMaxPoints = PreferenceManager.getInstance().getInt("preferences.metrics", "defaultMaxPlotPoints", 500);
			m_nPollInterval = PreferenceManager.getInstance().getInt("preferences.metrics", "pollFrequencySecs", 30);
		}
		
		public void close()
		{
			m_dataX.clear();
			m_dataX = null;			
			m_dataY.clear();
			m_dataY = null;
			m_dateFormatter = null;
		}		
		
		public void fireUpdateEvents()
		{
			fireModelChanged();
		}
		
		public int getValueCount()
		{		
			return m_dataX.size();
		}
		
		public Object getXValueAt( int nPoint )
		{
			// The x value is the slot index, not the timestamp; timestamps kept in m_dataX are
			// used only for descriptions.
			return new Integer( nPoint );
		}
		
		public Object getYValueAt( int nPoint )
		{
			return m_dataY == null || m_dataY.size() == 0 ? 
				null : m_dataY.get( nPoint );
		}
  	
    	public void update()
		{
			
			int nPollMark = getPollLocation( );
			
			if( nPollMark != -1 )
			{
                addToVector(m_dataX, m_value.getCurrency(), nPollMark);
                addToVector(m_dataY, m_value.getValue(), nPollMark);
				
				updateRange();
				
				fireModelChanged();
			}					
		}
  	    	    	    		
		public String getDescriptionAt( int nPos )
		{
			StringBuffer strDescription = new StringBuffer();
		
			strDescription.append( "Metric: " + m_value.getMetricDescription() + "\r\n" );		
			strDescription.append( "Value: " + m_formatter.format( getYValueAt( nPos ) ) + "\r\n" );
			strDescription.append( "Time: " + m_dateFormatter.format( m_dataX.get( nPos ) ) + "\r\n" );
			// The label says "Poll Interval", but the number printed is the slot index nPos.
			strDescription.append( "Poll Interval: " + nPos );
			
			return strDescription.toString();		
		}
		
		public String getLabelAt( int nPoint )
		{								
			return null;
		}
		
		
		// Pads the vector with nulls up to the index and stores the value only if that slot is still empty
		protected void addToVector( Vector v, Object o, int index )
		{			
			// Example: a vector of size 3 and index 5 gives setSize(5), which nulls slots 3 and 4.
			// get(5) then throws and is caught, leaving objElement null, so add appends the value
			// at index 5.
			if (index > v.size())
			{
				v.setSize(index);
			}
			
			Object objElement = null;			
			
			try
			{
				objElement = v.get(index);				
			}
			catch (ArrayIndexOutOfBoundsException ae)  {  
			}
			
			if (objElement == null)
			{
				v.add(index, o);
			}				
		}
		
		
    	protected void updateRange()
    	{
    		if ( m_dataX.size() > 0)
    		{
    			double dMin = ( ( ScrollableMathAxisMapper ) m_xMapper ).getRange().getMinimum();
    			double dMax = ( ( ScrollableMathAxisMapper ) m_xMapper ).getRange().getMaximum();    	
    			int nCurSize = m_dataX.size();
				
				// Example: with an x range of 0..100 and 101 points, the range becomes 0..101, so
				// the newest point stays visible.
				if ( nCurSize >= dMax )
				{
					( ( ScrollableMathAxisMapper ) m_xMapper ).setRange( dMin, nCurSize);
					dMax = nCurSize;
				}
				
				// Example: with a limit of 500 and 520 points, the range becomes 20..520 and the
				// timestamp at index 20 is nulled. m_dataY is left untouched.
				if ( m_nMaxPoints != -1 &&  m_dataX.size() > m_nMaxPoints )
				{
					
					double dNewMin = m_dataX.size() - m_nMaxPoints; 
										
					( ( ScrollableMathAxisMapper ) m_xMapper ).setRange( dNewMin, dMax);
					
					m_dataX.setElementAt( null, ( new Double(dNewMin) ).intValue() );
				}
    	

    		}
		}

    	
    	// Index of the current sample: elapsed time since chart start divided by the poll interval
    	private int getPollLocation(  )
		{
    		Long startCurrency = new Long( m_lChartStartTime );
    		Long curCurrency = m_value.getCurrency();
			// Timestamps are in milliseconds, since the interval is multiplied by 1000. Example:
			// start 0, current 95000 and a 30-second interval give 95000/30000 = 3.17, which
			// rounds to slot 3. An elapsed time of zero or less maps to slot 0.
			Long change = new Long (curCurrency.longValue() - startCurrency.longValue() );
			
			int nRet = 0;
			
			if ( change > 0 )
			{
				Long intervalTime = new Long ( 1000 * m_nPollInterval );
				
				double dPollInterval = change.doubleValue()/intervalTime.doubleValue();			
				
				Helper.logDebugMessage(new StringBuffer().append( "Poll Increment =" ).append(dPollInterval).toString() );
				
			    nRet = ( new Double ( Math.round ( dPollInterval ) ) ).intValue();
			}
			
			return nRet;
		}
    	
		private SimpleDateFormat m_dateFormatter = new SimpleDateFormat( "h:mm:ss a" );
        private AxisMapper m_xMapper = null;  
        private Vector m_dataX = new Vector();        
		private Vector m_dataY = new Vector();
        private NumberFormat m_formatter = NumberFormat.getInstance(); 
       
    	/**
    	 * These -1 placeholders are replaced by preference values in the constructor.
    	 */
    	private int m_nMaxPoints = -1;	
    	private int m_nPollInterval = -1;
	}
	

	private MetricValue m_value = null;
	
	private ConnectedSeries m_series = null;
		
	private MetricsSeriesModel m_model = null;
	
	private DiamondMarker m_marker = null;
	private BasicStroke m_stroke = null;
	
	private static final float METRIC_LINE_STROKE = 0.75f;
	
	private Number m_objHighValue = null;
	
	private Number m_objLowValue = null;
	
	/**
	 * Set through setChartStartTime; every slot index is measured from this time.
	 */
	protected long m_lChartStartTime = 0;
	
	
	
}
