/*
 * Maps runtime states to display text and colors, first folding a container's component states
 * into one summary state when it has any.
 */
package com.bradetec.ma.gui.util;

import com.bradetec.mf.common.runtime.IComponentState;
import com.bradetec.mf.common.runtime.IContainerState;
import com.bradetec.mf.common.runtime.IState;

import java.awt.Color;

public class StateHelper
{
	/**
	 * Lies outside the values 0 to 4 that getCombinedState counts, so it can mark mixed states
	 * without clashing with a real state.
	 */
	public static final short STATE_COMBINED = 6;
	
	private StateHelper()
	{
	}
	
	public static final String getComponentStateText(short state) 
	{
		if (state == STATE_COMBINED) return "Combined";
		// Any state other than 6 indexes the text table directly, so it must be a valid index
		// there.
		return IComponentState.STATE_TEXT[state];
	}

	public static final Color componentStateToColor( IState state )
	{
		short ss = 0;
		if( state == null)
		{
			ss = 0;
		}
		else
		{
			if(state instanceof IContainerState)
			{
				IComponentState[] css = ((IContainerState)state).getComponentStates();
				// A container with no component states falls back to its own state instead of a
				// combined one.
				if(css.length > 0)
				{
					ss = getCombinedState(css);
				}
				else
				{
					ss = state.getState();
				} 
			}
			else
			{
				ss = state.getState();
			}
		}
		return componentStateToColor(ss);
	}
	
	/**
	 * Returns the state shared by all given states, or STATE_COMBINED if they differ.
	 * States 2 and 4 are counted together and reported as 2.
	 */
	public static final short getCombinedState( IState[] states )
	{
		short state = 0;
		int countRunning=0, countStopped=0, countUnknown=0, countPending=0;
		for(int j=0; j < states.length; ++j )
		{
			switch(states[j].getState())			
			{
				case 0:
					++countUnknown;
					break;
				case 1:
					++countStopped;
					break;
				case 2:
					++countPending;
					break;
				case 3:
					++countRunning;
					break;					
				case 4:
					++countPending;
					break;
			}
		}
		
		// An empty array makes every count equal its length of 0, so it reports 3. For states {3,
		// 3, 1}, no count reaches 3, giving STATE_COMBINED; {2, 4} gives 2. A state outside 0 to 4
		// is counted nowhere and forces STATE_COMBINED.
		if(countRunning==states.length)
		{
			state = 3;
		}
		else if(countStopped==states.length)
		{
			state = 1;
		}
		else if(countUnknown==states.length)
		{
			state = 0;
		}
		else if(countPending==states.length)
		{
			state = 2;
		}
		else
			state = STATE_COMBINED;
		
		return state;
	}
	
	public static final Color componentStateToColor(short state)
	{
		// State 0 and any unlisted state stay blue; 2 and 4 share cyan, matching how
		// getCombinedState groups them.
		Color c = Color.BLUE;
		switch(state)
		{
			case 0:
				break;
			case 1:
				c = Color.RED;
				break;
			case 2:
				c = Color.CYAN;
				break;
			case 3:
				c = Color.GREEN;
				break;
			case 4:
				c = Color.CYAN;
				break;
			case STATE_COMBINED:
				c = Color.YELLOW;
				break;
			default:
				c = Color.BLUE;		
		}
		return c;
	}

	public static final Color errorLevelToColor(int state)
	{
		// Levels 1 to 7 get distinct colors; any other level is blue.
		Color c = Color.BLUE;
		switch(state)
		{
			case 1:
				c = Color.RED;
				break;
			case 2:
				c = Color.ORANGE;
				break;
			case 3:
				c = Color.YELLOW;
				break;
			case 4:
				c = Color.GREEN;
				break;
			case 5:
				c = Color.WHITE;
				break;
			case 6:
				c = Color.CYAN;
				break;
			case 7:
				c = Color.BLACK;
				break;
			default:
				c = Color.BLUE;		
		}
		return c;
	}


}
