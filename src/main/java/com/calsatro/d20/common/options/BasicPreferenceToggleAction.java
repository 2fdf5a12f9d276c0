/*
 * Swing action that toggles one boolean preference of the app and keeps its selected state, and
 * any check box built from it, in step with the stored value.
 */
package com.calsatro.d20.common.options;

import com.calsatro.d20.LAF;
import com.calsatro.d20.common.AbstractApp;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JCheckBox;

/**
 * Check box action bound to one boolean preference: each click flips the stored value, then
 * performAdditional runs with the new value. Saving is left to the caller or to the app's exit.
 */
public abstract class BasicPreferenceToggleAction extends AbstractAction {

	private final AbstractApp<?> _app;
	private final String _key;

	protected BasicPreferenceToggleAction(AbstractApp<?> app, String name, String key) {
		super(name);
		_app = app;
		_key = key;
		// Seeds the selected state so that buttons bound to the action start out matching the
		// preference.
		putValue(Action.SELECTED_KEY, Boolean.valueOf(app.accessPreferences().accessBoolean(key)));
	}

	@Override
	public final void actionPerformed(ActionEvent ae) {
		// The flip starts from the stored value, not from the button's state, so the preference
		// stays the one source of truth.
		boolean isOn = !_app.accessPreferences().accessBoolean(_key);
		_app.accessPreferences().assignBoolean(_key, isOn);
		putValue(Action.SELECTED_KEY, Boolean.valueOf(isOn));
		performAdditional(isOn);
	}

	/**
	 * Runs after each toggle with the value just stored.
	 */
	protected void performAdditional(boolean isOn) {
	}

	public JCheckBox wrapInCheck() {
		JCheckBox check = LAF.Check.common(this);
		check.setSelected(_app.accessPreferences().accessBoolean(_key));
		return check;
	}
}
