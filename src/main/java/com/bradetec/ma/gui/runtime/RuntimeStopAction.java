package com.bradetec.ma.gui.runtime;

import com.bradetec.ma.plugin.IRuntimePlugin;
import com.bradetec.mf.common.runtime.IChildContainerState;
import com.bradetec.mf.common.runtime.IComponentState;
import com.bradetec.mf.common.runtime.IContainerState;
import com.bradetec.mf.common.runtime.IState;

public class RuntimeStopAction extends RuntimeAction
{
	public RuntimeStopAction(IRuntimePlugin plugin, String a_name)
	{
		this(plugin, a_name, null);
	}

	public RuntimeStopAction(IRuntimePlugin plugin, String a_name, String normalIcon)
	{
		super(plugin, a_name, "stop", normalIcon);
	}

	/**
	 * Determines if the Action is enabled.
	 * @returns True if the Action is enabled.
	 */
	public boolean isEnabled()
	{
		// Enabled by default. A missing state disables it, and code 1 disables it for container,
		// child container and component states. The checks are independent, and other state types
		// stay enabled.
		boolean retVal = true;
		IState state = m_plugin.getAttributes().getState();
		if (state == null)
		{
			retVal = false;
		}
		else
		{
			if (state instanceof IContainerState)
			{
				// container is already stopped
				int cstate = state.getState();
				if (cstate == 1)
				{
					retVal = false;
				}
			}

			if (state instanceof IChildContainerState)
			{
				// child container is already stopped
				int cstate = state.getState();
				if (cstate == 1)
				{
					retVal = false;
				}
			}
	
			if (state instanceof IComponentState)
			{
				// component is already stopped
				int cstate = state.getState();
				if (cstate == 1)
				{
					retVal = false;
				}
			}
		}

		return retVal;
	}	
}
