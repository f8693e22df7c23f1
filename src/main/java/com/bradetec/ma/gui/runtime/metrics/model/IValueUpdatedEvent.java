package com.bradetec.ma.gui.runtime.metrics.model;

import com.bradetec.mf.common.metrics.IMetricIdentity;

/**
 * A new value (or set of aggregated values) polled for one metric.
 */
public interface IValueUpdatedEvent
{
	/**
	 * The metric that the new value belongs to.
	 */
	IMetricIdentity getMetricId();

	/**
	 * Time at which the component took the value.
	 */
	long getCurrencyTimestamp();
}
