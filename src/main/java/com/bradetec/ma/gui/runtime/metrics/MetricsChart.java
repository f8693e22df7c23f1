/*
 * A Swing chart panel that wraps a chart in a LabeledChart so it can show a title. init runs once:
 * it sets the title from the name if one is set and installs a hot-spot map. setName only stores
 * the name, and onChanged pushes it to the title. close removes the child components and cleans up
 * the wrapped chart.
 */
package com.bradetec.ma.gui.runtime.metrics;

import lt.monarch.chart.Chart;
import lt.monarch.chart.SimpleHotSpotMap;
import lt.monarch.chart.swing.JChartPanel;
import lt.monarch.chart.view.LabeledChart;

public class MetricsChart extends JChartPanel
{
	public MetricsChart
		(
			Chart chartMine
		) 
	{
		super( new LabeledChart ( chartMine ) );
		
		// super.chart holds the LabeledChart passed to the superclass constructor, so this cast
		// always holds.
		m_topChart = ( LabeledChart ) super.chart;
		
		m_viewChart = chartMine;
    }
	
	public void init()
	{
		// The flag makes repeated init calls do nothing, so the hot-spot map is installed only
		// once.
		if( m_bInitialized == false )
		{
			if( m_strName != null )
			{
				m_topChart.setTitle( m_strName );
			}
			
			m_hotSpot = new SimpleHotSpotMap();
			
			setHotSpotMap( m_hotSpot );		
			
			m_bInitialized = true;
		}
	}
	
	public final Chart getViewChart()
	{
		return m_viewChart;
	}
	
	public void update()
	{		
	}
	
	public void close()
	{
		removeAll();
				
		m_hotSpot = null;		
				
		m_viewChart.cleanup();	
		
	}	
	
	public void onChanged()
	{
		// Unlike init, this sets the title even when the name is null.
		m_topChart.setTitle( m_strName );
		m_topChart.invalidate();
	}
	
	public final void setName( String strName )
	{
		m_strName = strName;
	}
	
	public final String getName()
	{
		return m_strName;
	}	
	
	public final void setDescription( String strDescription )
	{
		m_strDescription = strDescription;
	}
	
	public final String getDescription()
	{
		return m_strDescription;
	}	
	
	private LabeledChart m_topChart = null;
	
	private Chart m_viewChart = null;
	
	private String m_strName = null;
	
	private String m_strDescription = null;
	
	private boolean m_bInitialized = false;
	
	private SimpleHotSpotMap m_hotSpot = null;
}
