/*
 * Stores the ALL disable option into the same dialog's m_option field on each action event,
 * overwriting whatever a sibling listener wrote there.
 */
package com.bradetec.ma.gui.runtime.metrics;

import com.bradetec.ma.gui.runtime.metrics.model.MetricsModel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DisableOption1Listener implements ActionListener
{
	private final JMetricsPanel.DisableDialog dialog;

	DisableOption1Listener(JMetricsPanel.DisableDialog dialog)
	{
		this.dialog = dialog;
	}

	public void actionPerformed(ActionEvent e)
	{
		this.dialog.m_option = MetricsModel.DISABLE_INSTANCE_ALL;
	}
}
