package com.bradetec.ma.gui.runtime.metrics.model;

import com.bradetec.ma.gui.runtime.util.IWatcher;
import com.bradetec.mf.common.metrics.IMetricIdentity;

/**
 * A watcher showing the polled values of the metrics added to it.
 */
public interface IMetricWatcher extends IWatcher, IValueListener
{
	/**
	 * Starts watching one metric of the model's component.
	 */
	void addWatch(IMetricIdentity metric, AbstractMetricsModel model);

	/**
	 * Poll frequency in seconds.
	 */
	int getPollFrequency();

	/**
	 * Takes seconds, the same unit getPollFrequency returns.
	 */
	void setPollFrequency(int pollFrequency);
}
