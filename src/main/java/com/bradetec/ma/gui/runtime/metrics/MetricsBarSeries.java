/*
 * Shows one MetricValue as a single 3D bar. Its data model always reports one point, at index 0,
 * with the metric name as the x value. Each refresh runs through Helper.invoke: it inserts the
 * latest value at the front of the list, passes that value to the y-axis mapper, and fires a model
 * change. Older values stay in the list behind index 0 but are never reported.
 */
package com.bradetec.ma.gui.runtime.metrics;

import com.bradetec.ma.gui.util.Helper;

import java.awt.Color;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import lt.monarch.chart.AbstractChartDataModel;
import lt.monarch.chart.AxisMapper;
import lt.monarch.chart.ChartDataModel2D;
import lt.monarch.chart.ChartDataModelAnnotations;
import lt.monarch.chart.chart2D.Axis2D;
import lt.monarch.chart.chart3D.BarSeries3D;
import lt.monarch.chart.mapper.MathAxisMapper;

public class MetricsBarSeries 
{
	/**
	 * yMapper must be a MathAxisMapper, because updateRanges casts it and would throw a
	 * ClassCastException otherwise.
	 */
	public MetricsBarSeries
		( 
			MetricValue objMetric, 
			Axis2D axisX, 
			Axis2D axisY, 
			AxisMapper yMapper, 
			Color colorDefault
		)
	{
		
		m_value = objMetric;							
		m_yMapper = yMapper;
	
		m_model = new MetricsSeriesModel();
		
	    m_series = new BarSeries3D
	    	(
	    		m_model,
	    		axisX,
	    		axisY	    	 		
	    	);
	    
	    m_series.setFillColor( colorDefault );
	    m_series.setName( getName() );	
	    
	    
	}
	
	/**
	 * After close, update and getSeries can no longer be used, since both the model and the series
	 * are null.
	 */
	public void close()
	{
		m_model.close();
		m_model = null;
		m_series.cleanup();
		m_series = null;
	}
	
	public final BarSeries3D getSeries()
	{
		return m_series;	
	}
	
	public String getName()
	{
		return m_value.getMetric();
	}
	
	public MetricValue getMetric()
	{
		return m_value;
	}
	
	public void update()
	{		
		m_model.refresh();
	}
	
	
	private class MetricsSeriesModel extends AbstractChartDataModel implements ChartDataModel2D, ChartDataModelAnnotations
	{
		private SimpleDateFormat m_dateFormatter = new SimpleDateFormat( "h:mm:ss a" );
		private NumberFormat m_formatter = NumberFormat.getInstance();  
		private List m_dataY = Collections.synchronizedList( new ArrayList() );

		public MetricsSeriesModel()
		{
			// Seeds index 0 with zero so the bar has a value before the first refresh.
			m_dataY.add( 0, new Integer( 0 ) );
		}				
		
		public void close()
		{
			m_dateFormatter = null;
			m_dataY.clear();
			m_dataY = null;
		}
				
		public int getValueCount()
		{
			return 1;
		}
		public Object getYValueAt( int nPoint )
		{
			Object objData = null;
			
			if( m_dataY != null )
			{
				objData = m_dataY.get(nPoint);
			}
			
			return objData;
		}		
	    public Object getXValueAt( int nPos )
	    {
			// Each x value is the metric name, so the bar's category is the metric itself.
			return m_value.getMetric();
	    }
		public String getDescriptionAt( int nPoint )
		{
			StringBuffer strDescription = new StringBuffer();
		
			strDescription.append( "Metric: " + m_value.getMetricDescription() + "\r\n" );		
			// The time shown is the metric's current timestamp, not a time stored with the point.
			strDescription.append( "Time: " + m_dateFormatter.format( m_value.getCurrency() ) + "\r\n" );		
			strDescription.append( "Value: " + m_formatter.format( getYValueAt( nPoint ) ) );
			
			return strDescription.toString();		
		}
		public String getLabelAt(int nPoint)
		{
			return null;
		}
		
		public void refresh()
		{
			Helper.invoke
				(
					new Runnable()
					{
						public void run()
						{
							// newest value goes to the front, which is the single displayed point
							m_dataY.add( 0, m_value.getValue() );
				
							updateRanges();
				
							fireModelChanged();
						}				
					}
				);
		}
	
	    public void updateRanges()
	    {
	    	// A null value fails the instanceof test, so no range is updated. Min and max both
	    	// start at the same value, so for a value of 42 the mapper receives updateRange(42)
	    	// twice.
	    	Long lValue = m_value.getValue();
	    	
	    	if( lValue instanceof Number )
	    	{				
				double lMax = ( ( Number ) lValue ).doubleValue();
				double lMin = ( ( Number ) lValue ).doubleValue();
					
				Number objValue = ( Number )lValue;
										
				if( objValue != null )
				{		
					double lValue2 = objValue.doubleValue();
				
					if( lMin > lValue2 )
					{
						lMin = lValue2;	
					}
				
					if( lMax < lValue2 )
					{
						lMax = lValue2;	
					}
				}
				
				( ( MathAxisMapper ) m_yMapper ).updateRange( lMax );
				( ( MathAxisMapper ) m_yMapper ).updateRange( lMin );
	    	}	    				
		}		
	}
	
	private MetricValue m_value = null;
	
	private BarSeries3D m_series = null;
		
	/**
	 * Shared y-axis mapper, widened by updateRanges.
	 */
	private AxisMapper m_yMapper = null;
		
	private MetricsSeriesModel m_model = null;
}
