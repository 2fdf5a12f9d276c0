/*
 * Base for configuration views that can be verified and that say whether they need an image, with
 * an optional validation listener that suppresses focus grabs while validation runs.
 */
package com.calsatro.d20.dm.console.createmap;

import com.calsatro.d20.common.lf.mvc.D20AbstractMVC;
import com.calsatro.d20.dm.console.mapwizard.ValidationListener;
import com.sengent.common.control.Verifiable;

import javax.swing.JComponent;

abstract class ConfigureVC extends D20AbstractMVC implements Verifiable {


	private ValidationListener _listener = null;

	// ABSTRACT METHODS

	abstract boolean requiresImage();

	// CONCRETE METHODS

	void pokeValiditor(ValidationListener listener) {
		this._listener = listener;
	}

	/**
	 * With no listener registered, focus is always requested.
	 */
	protected void requestFocusIfNotValidating(JComponent comp) {
		if (null == _listener || !_listener.isValidating())
			comp.requestFocus();
	}
}
