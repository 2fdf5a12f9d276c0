/*
 * Abstract base for combat command panels. Subclasses must implement intializeCombatCommands.
 * resolveTooltip maps Done, Ready, Delay and Charge to tooltip text and returns "?" for any other
 * name, including null.
 */
package com.calsatro.d20.common.options;

public abstract class D20OptionsControlPanel
{
	public abstract void intializeCombatCommands();

	protected static final String resolveTooltip(String cmd)
	{
		if("Done".equals(cmd))
		{
			return "End the turn for the current creature (SPACE)";
		}
		else if("Ready".equals(cmd))
		{
			return "Ready an action for the current creature";
		}
		else if("Delay".equals(cmd))
		{
			return "Delay the current creature";
		}
		else if("Charge".equals(cmd))
		{
			return "Charge with the current creature";
		}
		else
		{
			return "?";
		}
	}
}
