/*
 * Asked on each substitution for the component to show.
 */
package com.calsatro.d20.common.lf;

import javax.swing.JComponent;

/**
 * Supplies the body that a {@link CanReplaceBody} shows in place of its own.
 */
public interface BodyReplacer {
	public JComponent provideContent();
}
