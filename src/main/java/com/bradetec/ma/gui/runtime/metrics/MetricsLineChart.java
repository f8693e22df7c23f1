package com.bradetec.ma.gui.runtime.metrics;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;

import lt.monarch.chart.ChartObject;
import lt.monarch.chart.Grid;
import lt.monarch.chart.chart2D.BoxZoomer;
import lt.monarch.chart.chart2D.Chart2D;
import lt.monarch.chart.chart2D.PlaneMapper2D;
import lt.monarch.chart.chart2D.ScrollableAxis2DX;
import lt.monarch.chart.chart2D.ScrollableAxis2DY;
import lt.monarch.chart.mapper.ScrollableMathAxisMapper;
import lt.monarch.chart.view.ToolTipManager;

/**
 * The MetricsLineChart provides a framework for MetricsChartSeries, which represent a particular
 * MetricSeries trended over time.  
 */
public class MetricsLineChart extends MetricsChart
{
	public static final int MIN_VALUE = -1;
	public static final int MAX_VALUE = 1;
	


	private Chart2D				m_chart 		= null;
	private ScrollableAxis2DX	m_axisX			= null;
	private ScrollableAxis2DY	m_axisYL		= null;
	private ScrollableAxis2DY	m_axisYR		= null;
			
	private ScrollableMathAxisMapper 			m_yMapper 			= null;
	private ScrollableMathAxisMapper 			m_xMapper 			= null;
	
	private Grid 						m_grid = null;
	private boolean						m_bInitialized	= false; 
	private Collection 					m_colSeries = Collections.synchronizedList( new ArrayList() );
	private MarkerSelector 				m_selector 				= null;
	private ToolTipManager 				m_tipMgr 				= null;
	private BoxZoomer 					m_zoomer 				= null;
	private PlaneMapper2D				m_planeMapper			= null;
	
	private long						m_lChartStartTime 		= 0;
	
	private RangeManagerInterface	m_yRangeManager 		= null;
	private RangeManagerInterface	m_xRangeManager 		= null;
	
	public MetricsLineChart( Collection colInitialSeries )
	{
		super( new Chart2D() );
		
		// set up the data, no axis set until initialized
		m_colSeries = colInitialSeries;
	}
	
	public void init()
	{
		try
		{
			// Guards against building the layout and series twice; super.init() still runs on
			// every call.
			if(!m_bInitialized)
			{
				// instantiate the chart
				m_chart = (Chart2D)super.getViewChart();
				
				// create the layout
				createLayout();
				

				//swap so we don't have a CCME when creating the series
				// also this is why the collection is a synchrnozied list
				Collection initialCol = m_colSeries;
				// The initial series are held aside and a fresh list takes their place, because
				// createSeries adds to m_colSeries while the loop walks the original collection;
				// iterating and adding to the same list would throw a
				// ConcurrentModificationException.
				m_colSeries = Collections.synchronizedList( new ArrayList() );

				// Each element of the initial collection must be a MetricValue; any other type
				// fails the cast and lands in the catch below, leaving the chart uninitialized.
				for (Iterator it = initialCol.iterator(); it.hasNext();)
				{
					MetricValue value = (MetricValue) it.next();
					createSeries( value );
				}

				// setup the chart
				setupChart();
				
				// mark this as being initialized
				m_bInitialized = true;
			}
		
		

			super.init();
		}
		catch( Exception e )
		{
			// Failures are only printed, so a partly built chart can remain with m_bInitialized
			// still false.
			e.printStackTrace();
		}
	}
	
	public void close()
	{
		/** de-link everything */
		if(m_chart != null)
		{
			m_chart.removePlugin( m_tipMgr );
			m_chart.removePlugin( m_selector );
			m_chart.removePlugin( m_zoomer );
			m_chart.cleanup();
			m_selector		= null;
			m_tipMgr 		= null;
			m_zoomer 		= null;
			m_chart 		= null;
		}
		
		if(m_colSeries != null)
		{
			// Series are closed under the list's own lock so range managers iterating on another
			// thread never see a half-cleared list.
			synchronized(m_colSeries)
			{
				for(Iterator it = m_colSeries.iterator(); it.hasNext();)
				{
					MetricsChartSeries series = (MetricsChartSeries)it.next();
					series.close();
				}
				
				m_colSeries.clear();
				m_colSeries = null;
			}
		}
		
		// Grid, mappers and axes are released after the series, since each series was built
		// against m_axisX, m_axisYL and m_xMapper.
		removeAll();
		
		// grid
		m_grid.cleanup();
		m_grid = null;
		
		// mappers
		m_yMapper = null;
		m_xMapper = null;
			
		// axis
		m_axisX.cleanup();
		m_axisX = null;
		
		m_axisYL.cleanup();
		m_axisYL = null;
		
		m_axisYR.cleanup();
		m_axisYR = null;
		
		m_xRangeManager = null;
		m_yRangeManager = null;
				
		m_planeMapper = null;
		
		super.close();
	}
	
	/**
	 * Method add.
	 * @param value
	 */
	public void add( MetricValue value )
	{
		// create a chart series for this
		createSeries( value );
		
		/* if the value currency is null, then we won't add a point */
		if(value != null && value.getCurrency().longValue() != 0 && value.getCurrency().longValue() != -1)
			update( value );
	}
	
	public void remove( MetricValue value )
	{
		// remove the chart series for this metric value
		MetricsChartSeries series = getSeries( value );
		
		// Looks up the series by metric equality; if none matches, series is null here.
		m_chart.removeObject( series.getSeries() );
		m_colSeries.remove( series );	
		
		series.close();
		
		// reset y values manually, this will force the axis update and fire
		// an updateValue for each chart to reset their score-keeping variables
		m_yMapper.setRange( MIN_VALUE, 0 );
		m_yRangeManager.update();
	}
	
	public void update( MetricValue value )
	{
		/* if the value currency is null, then we won't add a point */
		if(value != null && value.getCurrency().longValue() != 0 && value.getCurrency().longValue() != -1)
		{
			MetricsChartSeries series = getSeries( value );
			
			if(series == null) return;
			
			/** throw up an update event to notify the x & y range managers */	
			if((m_lChartStartTime == 0) || (m_lChartStartTime > value.getCurrency().longValue()))
				m_lChartStartTime = value.getCurrency().longValue();
				
			series.setChartStartTime( m_lChartStartTime );
			
			/** add the point to the line chart series */
			series.update();	
			
			/** update the x and y ranges */
			m_xRangeManager.update();
			m_yRangeManager.update();
			
			
			/** update the chart. This is only necessary because we want to refresh the rubber band.
			 * 	If we drop the rubber band, this can be removed. */	
			m_chart.invalidate();
		}
	}
	
	private MetricsChartSeries createSeries(MetricValue value)
	{
		// All series share the left Y axis and the one X mapper, so range changes apply to every
		// line at once.
		MetricsChartSeries ser = new MetricsChartSeries( value, m_axisX, m_axisYL, m_xMapper, value.getColorId() );
		m_colSeries.add(ser);
		m_chart.addObject(ser.getSeries());
		return ser;
	}

	private MetricsChartSeries getSeries( MetricValue value )
	{
		MetricsChartSeries searchSeries = null;
		
		synchronized(m_colSeries)
		{
			for (Iterator it = m_colSeries.iterator(); it.hasNext();)
			{
				MetricsChartSeries ser = (MetricsChartSeries) it.next();
				if(ser.getMetric().equals( value ))
				{
					searchSeries = ser;
					break;
				}
			}
		}
		
		return searchSeries;
	}
	/**
	 * Method setupChart.
	 */
	private void setupChart()
	{
		m_chart.setObjects( createChartObjects() );
		m_chart.setLeftYAxis( m_axisYL );
		m_chart.setRightYAxis( m_axisYR );
		m_chart.setXAxis( m_axisX );
		
		m_tipMgr = new ToolTipManager();
		m_chart.addPlugin( m_tipMgr );

		m_selector = new MarkerSelector();
		m_chart.addPlugin( m_selector );
		
		// The zoomer works on the same mappers as the axes, so zooming rescales the whole plot;
		// digitization follows the X axis only.
		m_zoomer = new BoxZoomer( m_xMapper, m_yMapper );
		m_zoomer.enableDigitization(m_axisX, null);
		m_chart.addPlugin( m_zoomer );
	}
	
	/**
	 * Method createLayout.
	 */
	private void createLayout()
	{
		// create mappers
		m_yMapper = new ScrollableMathAxisMapper( MIN_VALUE, MAX_VALUE );
		// X starts at 0..1 and grows as points arrive; Y starts at MIN_VALUE..MAX_VALUE (-1..1).
		m_xMapper = new ScrollableMathAxisMapper( 0, 1 );
		
		m_xMapper.setVisibleRange( 0, 1 );
		
		// create axis	
		m_axisX = new ScrollableAxis2DX( m_xMapper );
		m_axisX.setTitle( "Poll Interval" );
		
		m_axisYL = new ScrollableAxis2DY( m_yMapper );
		m_axisYL.setTitle( "Value" );
		// Both Y axes share m_yMapper, so the right axis always mirrors the left.
		m_axisYR = new ScrollableAxis2DY( m_yMapper );
		m_axisYR.setTitle( "Value" );

		// create grid
		m_planeMapper = new PlaneMapper2D();
		m_grid = new Grid( m_planeMapper, m_xMapper, m_yMapper );
		
		// create the range managers
		m_xRangeManager = new XRangeManager( m_xMapper );
		m_yRangeManager = new YRangeManager( m_yMapper );
	}
	
	/**
	 * Method createChartObjects.
	 * @return ChartObject[]
	 */
	private ChartObject[] createChartObjects()
	{
		// Order matters for drawing: the grid is first so axes paint over it.
		ChartObject[] objs = new ChartObject[ 4 ];
		
		int nIndex = 0;
		objs[ nIndex++ ] = m_grid;
		objs[ nIndex++ ] = m_axisX;
		objs[ nIndex++ ] = m_axisYL;
		objs[ nIndex++ ] = m_axisYR;
		
		return objs;
	}
	
	private interface RangeManagerInterface
	{
		public long getHighValue();
		public long getLowValue();
		
		public void update();
	}
 
	private abstract class AbstractRangeManager implements RangeManagerInterface
	{
		/**
		 * A 5% margin beyond the data extremes, e.g. a high of 200 becomes an axis top of 210.
		 */
		public static final float BUFFER = .05f;
		
		public abstract long getHighValue();
		public abstract long getLowValue();
		
		public void update()
		{
			fireUpdateEvents();
		}


		protected double addBuffer( double dValue )
		{
			double dReturn = dValue;

			// The margin is proportional to the value itself, so for a negative value addBuffer
			// moves it toward zero: -100 becomes -105 via subBuffer but -95 via addBuffer.
			dReturn += dValue * BUFFER;

			return dReturn;
		}

		protected double subBuffer( double dValue )
		{
			double dReturn = dValue;

			dReturn -= dValue * BUFFER;

			return dReturn;
		}


		private void fireUpdateEvents()
		{
			if(m_colSeries != null)
			{
				synchronized(m_colSeries)
				{
					for(Iterator it = m_colSeries.iterator(); it.hasNext();)
					{
						MetricsChartSeries series = (MetricsChartSeries)it.next();
						series.fireUpdateEvents();
					}
				}
			}
		}
	}
	
	private class XRangeManager extends AbstractRangeManager
	{
		private ScrollableMathAxisMapper m_xMapper;
		
		private XRangeManager( ScrollableMathAxisMapper mapper )
		{
			super();
			this.m_xMapper = mapper;
		}

		
		public long getHighValue()
		{
			// The range is truncated to int, so fractional mapper bounds are cut towards zero.
			return (new Double( m_xMapper.getRange().getMaximum() )).intValue();
		}
	
		public long getLowValue()
		{
			return (new Double( m_xMapper.getRange().getMinimum() )).intValue();
		}

		public void update()
		{
			// Reapplies the mapper's current bounds, truncated to int; it doesn't compute new
			// bounds from the data.
			m_xMapper.setRange( getLowValue(), getHighValue() );
			super.update();
		}
	}
	
	private class YRangeManager extends AbstractRangeManager
	{
		private ScrollableMathAxisMapper m_yMapper;

		private YRangeManager( ScrollableMathAxisMapper mapper )
		{
			super();
			this.m_yMapper = mapper;
		}
		
		
		public long getHighValue()
		{
			// get the highest value off the charts
			Number highestChartValue = null;
			// Synchronizes on the list before the null check, so this throws NullPointerException
			// if called after close() has nulled m_colSeries.
			synchronized(m_colSeries)
			{
				if(m_colSeries != null)
				{  
					for(Iterator it = m_colSeries.iterator(); it.hasNext();)
					{
						MetricsChartSeries series = (MetricsChartSeries)it.next();
	
						Number val = series.getHighYValue();
						
						// Comparison uses longValue, so fractional values are truncated; series
						// with no points return null and are skipped.
						if(val != null && (highestChartValue == null || val.longValue() > highestChartValue.longValue()))
							highestChartValue = val;
							
					}
				}
			}
			// With no points at all the high defaults to MAX_VALUE (1).
			return highestChartValue != null ? highestChartValue.longValue() : MetricsLineChart.MAX_VALUE;
		}
	
		public long getLowValue()
		{
			// get the lowest value off the charts
			Number lowestChartValue = null;
			synchronized(m_colSeries)
			{
				if(m_colSeries != null)
				{  
					for(Iterator it = m_colSeries.iterator(); it.hasNext();)
					{
						MetricsChartSeries series = (MetricsChartSeries)it.next();
	
						Number val = series.getLowYValue();
						
						if(val != null && (lowestChartValue == null || val.longValue() < lowestChartValue.longValue()))
							lowestChartValue = val;
							
					}
				}
			}
			// With no points at all the low defaults to MIN_VALUE (-1).
			return lowestChartValue != null ? lowestChartValue.longValue() : MetricsLineChart.MIN_VALUE;
		}
	
		public void update()
		{			
			long highValue = getHighValue();
			long lowValue = getLowValue();
			
			updateYRange( lowValue, highValue );	
			super.update();
		}

		
		private void updateYRange( long lowValue, long highValue )
		{
			// if we're smaller than the lowest point
			double dMax = m_yMapper.getRange().getMaximum();
			double dMin = m_yMapper.getRange().getMinimum();
	
	
			double dHighValue = (double)highValue; 
			double dLowValue= (double)lowValue;
	
	
			// The range only ever widens: the top grows to highValue plus 5% when that exceeds the
			// current top, and is never shrunk here.
			double dVal = addBuffer(dHighValue);
			if( dVal > dMax )
			{
				m_yMapper.setRange( dMin, dVal );
				dMax = dVal;
			}
	
			dVal = subBuffer(dLowValue); 
	
			// A minimum still equal to MIN_VALUE marks a reset range, so the bottom is replaced
			// even if the new low is higher, e.g. a low of 100 yields a bottom of 95.
			if( (dVal < dMin) || (dMin == MIN_VALUE) )
			{
				m_yMapper.setRange( dVal, dMax );
				dMin = dVal;	
			}
		}
	}

}
