/*
 * Declares one method that yields a component to show.
 */
package com.calsatro.d20.common.lf;

import javax.swing.JComponent;

public interface BuildsContent {
	public JComponent buildContent();
}
