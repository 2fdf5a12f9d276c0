/*
 * Supplies tooltip text on demand from whatever object implements it.
 */
package com.calsatro.lf.ui;

public interface TooltipProvider
	{
	String provideTooltip();
	}
