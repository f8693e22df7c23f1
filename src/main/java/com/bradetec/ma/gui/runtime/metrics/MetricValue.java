package com.bradetec.ma.gui.runtime.metrics;

import com.bradetec.mf.common.metrics.IMetricIdentity;

import java.awt.Color;

import javax.management.ObjectName;

/**
 * The latest value of one watched metric of one component, as shown by a row of the watch table
 * and by a series of each watch chart. Rows and series find their value by identity.
 */
public class MetricValue
{
	private ObjectName m_source;
	private IMetricIdentity m_metricId;
	/**
	 * Null until set; MetricsBarChart passes the color to a new bar only at the moment the value
	 * is added.
	 */
	private Color m_colorId = null;
	/**
	 * Null until the first value arrives.
	 */
	private Long m_value = null;
	/**
	 * Time the value was taken; 0 until the first value arrives.
	 */
	private Long m_currency = new Long( 0 );

	public MetricValue( ObjectName source, IMetricIdentity metricId )
	{
		m_source = source;
		m_metricId = metricId;
	}

	public ObjectName getSourceName()
	{
		return m_source;
	}

	/**
	 * The name of the component the metric belongs to.
	 */
	public String getSource()
	{
		return m_source.toString();
	}

	public IMetricIdentity getMetricIdentity()
	{
		return m_metricId;
	}

	/**
	 * The metric's name, e.g. "memory.Used".
	 */
	public String getMetric()
	{
		return m_metricId.getName();
	}

	public String getMetricDescription()
	{
		// For the metric memory.Used this gives memory.Used followed by the source name in square
		// brackets.
		return getMetric() + " [" + getSource() + "]";
	}

	public Color getColorId()
	{
		return m_colorId;
	}

	public void setColorId( Color colorId )
	{
		m_colorId = colorId;
	}

	public Long getValue()
	{
		return m_value;
	}

	/**
	 * getValue stays null until the first call here, and MetricsBarChart shows no bar before then.
	 */
	public void setValue( long value )
	{
		m_value = new Long( value );
	}

	public Long getCurrency()
	{
		return m_currency;
	}

	public void setCurrency( long currency )
	{
		m_currency = new Long( currency );
	}

	public String toDebug()
	{
		return "MetricValue: source=" + getSource() + ", metric=" + getMetric() + ", value=" + m_value + ", currency=" + m_currency;
	}
}
