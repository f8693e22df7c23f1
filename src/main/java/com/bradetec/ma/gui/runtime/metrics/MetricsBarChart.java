package com.bradetec.ma.gui.runtime.metrics;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import lt.monarch.chart.ChartObject;
import lt.monarch.chart.Grid;
import lt.monarch.chart.chart2D.Axis2DX;
import lt.monarch.chart.chart2D.Axis2DY;
import lt.monarch.chart.chart2D.Chart2D;
import lt.monarch.chart.chart2D.PlaneMapper2D;
import lt.monarch.chart.mapper.LabelAxisMapper;
import lt.monarch.chart.mapper.MathAxisMapper;
import lt.monarch.chart.view.ToolTipManager;

/**
 * The MetricsBarChart shows the latest value of each watched metric as one MetricsBarSeries bar,
 * placed along the X axis under the metric's name.
 */
public class MetricsBarChart extends MetricsChart
{
	private Chart2D				m_chart			= null;
	private Axis2DX				m_axisX			= null;
	private Axis2DY				m_axisY			= null;
	private LabelAxisMapper		m_xMapper		= null;
	private MathAxisMapper		m_yMapper		= null;
	private Grid				m_grid			= null;
	private ToolTipManager		m_tipMgr		= null;
	private boolean				m_bInitialized	= false;
	/**
	 * Synchronized list: a single add is atomic, but every iteration must hold the list's lock, as
	 * the loops below do.
	 */
	private List				m_colSeries		= Collections.synchronizedList( new ArrayList() );
	/**
	 * Used only by the first init and set to null afterwards; it must not be null when init first
	 * runs.
	 */
	private Collection			m_colInitial	= null;
	/**
	 * The currency of the value each series shows last, so that only new values are added to a
	 * series.
	 */
	private Hashtable			m_shownCurrency	= new Hashtable();

	public MetricsBarChart( Collection colInitialSeries )
	{
		super( new Chart2D() );

		// the series are built in init, once the axes exist
		m_colInitial = colInitialSeries;
	}

	public void init()
	{
		// A repeated init only reaches super.init, so the axes and the initial series are never
		// built twice.
		if( !m_bInitialized )
		{
			m_chart = (Chart2D)super.getViewChart();

			// the Y range grows from 0..1 to take in every value shown
			m_yMapper = new MathAxisMapper( 0, 1 );
			m_xMapper = new LabelAxisMapper();

			m_axisX = new Axis2DX( m_xMapper );
			m_axisX.setTitle( "Metric" );
			m_axisY = new Axis2DY( m_yMapper );
			m_axisY.setTitle( "Value" );

			m_grid = new Grid( new PlaneMapper2D(), m_xMapper, m_yMapper );

			// Order matters for drawing: the grid is first so the axes paint over it.
			m_chart.setObjects( new ChartObject[] { m_grid, m_axisX, m_axisY } );
			m_chart.setLeftYAxis( m_axisY );
			m_chart.setXAxis( m_axisX );

			m_tipMgr = new ToolTipManager();
			m_chart.addPlugin( m_tipMgr );

			// The series come after the axes and mappers because add hands them to each new
			// MetricsBarSeries.
			for( Iterator it = m_colInitial.iterator(); it.hasNext(); )
				add( (MetricValue)it.next() );
			m_colInitial = null;

			m_bInitialized = true;
		}

		super.init();
	}

	/**
	 * Shows the metric names at an upward angle, so that many bars (e.g. the four aggregation
	 * types of each metric) keep their labels readable.
	 */
	public void setElevatedAndRotated( boolean bElevatedAndRotated )
	{
		// Only valid after init, which builds m_axisX and m_chart.
		m_axisX.setLabelAngle( bElevatedAndRotated ? 45 : 0 );
		m_chart.invalidate();
	}

	public void close()
	{
		if( m_chart != null )
		{
			// The tooltip plugin is removed while the chart still exists, before super.close
			// cleans it up.
			m_chart.removePlugin( m_tipMgr );
			m_tipMgr = null;
		}

		// The lock keeps update and remove from iterating the list while its series are being
		// closed.
		synchronized( m_colSeries )
		{
			for( Iterator it = m_colSeries.iterator(); it.hasNext(); )
				( (MetricsBarSeries)it.next() ).close();
			m_colSeries.clear();
		}

		m_grid.cleanup();
		m_grid = null;
		m_axisX.cleanup();
		m_axisX = null;
		m_axisY.cleanup();
		m_axisY = null;
		m_xMapper = null;
		m_yMapper = null;

		// cleans up the chart itself
		super.close();
		m_chart = null;
	}

	public void add( MetricValue value )
	{
		MetricsBarSeries series = new MetricsBarSeries( value, m_axisX, m_axisY, m_yMapper, value.getColorId() );
		m_colSeries.add( series );
		m_chart.addObject( series.getSeries() );
		// Labels are rebuilt after the series joins the list so that its name gets an X label.
		updateLabels();

		refresh( series );
	}

	public void remove( MetricValue value )
	{
		synchronized( m_colSeries )
		{
			for( Iterator it = m_colSeries.iterator(); it.hasNext(); )
			{
				MetricsBarSeries series = (MetricsBarSeries)it.next();
				// Matches by identity and removes only the first such series.
				if( series.getMetric() == value )
				{
					it.remove();
					m_chart.removeObject( series.getSeries() );
					series.close();
					break;
				}
			}
		}
		updateLabels();

		// the remaining bars set the Y range anew
		m_yMapper.setRange( 0, 1 );
		m_shownCurrency.clear();
		update();
	}

	/**
	 * Shows the latest value of every metric that has a new one.
	 */
	public void update()
	{
		synchronized( m_colSeries )
		{
			for( Iterator it = m_colSeries.iterator(); it.hasNext(); )
				refresh( (MetricsBarSeries)it.next() );
		}
		m_chart.invalidate();
	}

	/**
	 * A value that has not been polled yet shows no bar.
	 */
	private void refresh( MetricsBarSeries series )
	{
		MetricValue value = series.getMetric();
		// On the first call the map gives null, which never equals a currency, so the bar is
		// drawn. After that a bar shown at currency 1000 redraws only when a poll brings a
		// different currency, such as 2000.
		if( value.getValue() != null && !value.getCurrency().equals( m_shownCurrency.get( series ) ) )
		{
			m_shownCurrency.put( series, value.getCurrency() );
			series.update();
		}
	}

	/**
	 * One X axis label per metric name, in the order the metrics were added; values of the same
	 * metric (e.g. aggregation types) share the label.
	 */
	private void updateLabels()
	{
		ArrayList labels = new ArrayList();
		synchronized( m_colSeries )
		{
			for( Iterator it = m_colSeries.iterator(); it.hasNext(); )
			{
				String name = ( (MetricsBarSeries)it.next() ).getName();
				// Two series named memory.Used produce one label, placed where that name first
				// appears.
				if( !labels.contains( name ) )
					labels.add( name );
			}
		}
		m_xMapper.setLabels( labels.toArray() );
	}
}
