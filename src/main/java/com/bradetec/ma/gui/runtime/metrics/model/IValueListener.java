package com.bradetec.ma.gui.runtime.metrics.model;

import java.util.EventListener;

/**
 * Receives the values a metrics model polls for the metrics the listener was added to.
 */
public interface IValueListener extends EventListener
{
	/**
	 * Called once for each polled value of a metric the listener was added to.
	 */
	void valueUpdated(IValueUpdatedEvent event);
}
