package com.calsatro.d20.common.lf;

import javax.swing.JComponent;

/**
 * Identifies the widget that should receive focus when the containing part is focused.
 */
public interface HasFocusRequest
	{
		/**
		 * Returns the widget that should take focus for the containing part.
		 */
		JComponent focusRequester();
	}
