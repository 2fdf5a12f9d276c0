/*
 * Shared text pieces used to build workflow editor titles and labels.
 */
package com.ralvavia.temp_extraction.feature.library.ui.fx.workflows;

public class WorkflowConstants
{
	public static final String EDITOR_TITLE = "Edit ";
	public static final String FEATURE = "feature: ";
	public static final String EFFECT = "effect.";
	public static final String INSTRUMENTS_LABEL = "Nodes:";

}
