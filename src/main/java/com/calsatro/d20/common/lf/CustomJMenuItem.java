/*
 * Builds menu items that take their accelerator from a key stroke stored on the action by mark, so
 * a shortcut can travel with the action and be applied when this item is constructed.
 */
package com.calsatro.d20.common.lf;

import javax.swing.Action;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

public class CustomJMenuItem extends JMenuItem {

	private static final String ACCEL_OVERRIDE = "AcceleratorOverride";

	/**
	 * Must be called before the item is constructed, because the constructor reads the stroke only
	 * once.
	 */
	public static void mark(Action action, KeyStroke accelerator) {
		action.putValue(ACCEL_OVERRIDE, accelerator);
	}

	public CustomJMenuItem(Action action) {
		super(action);

		KeyStroke stroke = (KeyStroke) action.getValue(ACCEL_OVERRIDE);
		if (null != stroke) {
			setAccelerator(stroke);
		}
	}

	public CustomJMenuItem(String title) {
		super(title);
	}

}
