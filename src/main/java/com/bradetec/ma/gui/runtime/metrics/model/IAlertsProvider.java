package com.bradetec.ma.gui.runtime.metrics.model;

/**
 * A metrics tree node that may carry threshold alerts.
 */
public interface IAlertsProvider
{
	/**
	 * When this returns false, getAlertsModel returns null.
	 */
	boolean supportsAlerts();

	/**
	 * The node's alerts, or null when its metric supports no threshold alerts.
	 */
	AlertsModel getAlertsModel();
}
