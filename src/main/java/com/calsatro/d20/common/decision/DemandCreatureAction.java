/*
 * An ActionListener that passes its creature to the app's recognizeDemand when fired, suited to
 * clickable parts of a view, such as a creature's status picture.
 */
package com.calsatro.d20.common.decision;

import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Brings the creature to the user's attention, as when its picture in a decision is clicked.
 */
public class DemandCreatureAction implements ActionListener {
	private final AbstractApp<?> _app;
	private final AbstractCreatureInPlay _creature;

	public DemandCreatureAction(AbstractApp<?> app, AbstractCreatureInPlay creature) {
		_app = app;
		_creature = creature;
	}

	@Override
	public void actionPerformed(ActionEvent ae) {
		// With a null creature, firing the action does nothing.
		if (null != _creature)
			_app.recognizeDemand(_creature);
	}
}
